/*
 * Stand-in for the MVC list-refresh helper's asynchronous data source, under the name the
 * decompiler gave it (com.shizhefei.a.a, with a_2 extending it; = com.shizhefei.mvc
 * .IAsyncDataSource, with the decompiler names of the sender and the handle in its methods).
 * com.shizhefei.a.g.setDataSource takes one and drives it like an IAsyncDataSource.
 */
package com.shizhefei.a;

public interface a<DATA> {

    m refresh(n<DATA> sender) throws Exception;

    m loadMore(n<DATA> sender) throws Exception;

    boolean hasMore();
}
