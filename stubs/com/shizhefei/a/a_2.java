/*
 * Stand-in for the MVC list-refresh helper's asynchronous data source, under the second name the
 * decompiler gave it (com.shizhefei.a.a_2 = com.shizhefei.a.a = com.shizhefei.mvc
 * .IAsyncDataSource): refresh(n), loadMore(n), hasMore(), inherited from a.
 */
package com.shizhefei.a;

public interface a_2<DATA> extends a<DATA> {
}
