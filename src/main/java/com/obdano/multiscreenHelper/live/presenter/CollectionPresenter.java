/*
 * Loads the saved channels for the currently selected channel source and shows them in a list
 * view, and removes single entries on request. queryCollection must run before onItemDelete,
 * because it sets both the store and the cached list that the delete path reads. A delete changes
 * the cached list and the store, then redraws the view from the same list.
 */
package com.obdano.multiscreenHelper.live.presenter;

import android.content.Context;

import com.obdano.multiscreenHelper.MyApplication;
import com.obdano.multiscreenHelper.live.data.Channel;
import com.obdano.multiscreenHelper.live.factory.LiveFactory;
import com.obdano.multiscreenHelper.live.storage.ChannelDao;
import com.obdano.multiscreenHelper.live.view.ChannelListView;

import java.util.List;

public class CollectionPresenter {

    private ChannelListView view;
    private ChannelDao channelStore;
    private List<Channel> channels;
    private Context context;

    public CollectionPresenter(ChannelListView view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void queryCollection() {
        // The store is fetched again on every query, keyed by MyApplication.selectedChannel, so
        // changing the source before a query changes which table is read.
        channelStore = LiveFactory.getCollectionManager(context, MyApplication.selectedChannel);
        channels = channelStore.query();
        if (channels == null || channels.isEmpty()) {
            view.showNoData();
        } else {
            view.showSuccess(channels);
        }
    }

    /**
     * position indexes the list from the last query. When the removal leaves it empty, showSuccess
     * still receives the empty list rather than showNoData being called.
     */
    public void onItemDelete(int position) {
        Channel channel = channels.get(position);
        if (channel != null) {
            channels.remove(channel);
            channelStore.delete(channel);
            view.showSuccess(channels);
        }
    }

}
