/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): a data source that loads
 * asynchronously. refresh loads the first page, loadMore the next one; each starts a request,
 * returns its handle (or null) and answers later through the sender. hasMore is asked after each
 * answer to know whether load-more may run again.
 */
package com.shizhefei.mvc;

public interface IAsyncDataSource<DATA> {

    RequestHandle refresh(ResponseSender<DATA> sender) throws Exception;

    RequestHandle loadMore(ResponseSender<DATA> sender) throws Exception;

    boolean hasMore();
}
