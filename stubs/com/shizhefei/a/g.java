/*
 * Stand-in for the MVC list-refresh helper under the name the decompiler gave it
 * (com.shizhefei.a.g = com.shizhefei.mvc.MVCHelper, which it extends and which does the work:
 * refresh, loadMore, setAdapter, destory, the static setLoadViewFractory). It adds
 * setDataSource for data sources of the decompiler kind (com.shizhefei.a.a / a_2), driven like an
 * IAsyncDataSource.
 */
package com.shizhefei.a;

import com.shizhefei.mvc.IAsyncDataSource;
import com.shizhefei.mvc.IRefreshView;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.RequestHandle;
import com.shizhefei.mvc.ResponseSender;

public class g<DATA> extends MVCHelper<DATA> {

    protected g(IRefreshView refreshView) {
        super(refreshView);
    }

    public void setDataSource(final a<DATA> source) {
        setDataSource(new IAsyncDataSource<DATA>() {
            @Override
            public RequestHandle refresh(ResponseSender<DATA> sender) throws Exception {
                return handle(source.refresh(sender(sender)));
            }

            @Override
            public RequestHandle loadMore(ResponseSender<DATA> sender) throws Exception {
                return handle(source.loadMore(sender(sender)));
            }

            @Override
            public boolean hasMore() {
                return source.hasMore();
            }
        });
    }

    private static <T> n<T> sender(final ResponseSender<T> sender) {
        return new n<T>() {
            @Override
            public void sendData(T data) {
                sender.sendData(data);
            }

            @Override
            public void sendError(Exception exception) {
                sender.sendError(exception);
            }
        };
    }

    private static RequestHandle handle(final m handle) {
        if (handle == null || handle instanceof RequestHandle) {
            return (RequestHandle) handle;
        }
        return new RequestHandle() {
            @Override
            public void cancle() {
                handle.cancle();
            }

            @Override
            public boolean isRunning() {
                return handle.isRunning();
            }
        };
    }
}
