/*
 * Stand-in for the MVC list-refresh helper (com.shizhefei.mvc): the adapter side of the helper.
 * The helper hands each loaded page to notifyDataChanged (isRefresh true for a refresh, false for
 * a page appended by load-more) and asks isEmpty to choose between the empty/fail views and a
 * short tip. getData gives the adapter's current data.
 */
package com.shizhefei.mvc;

public interface IDataAdapter<DATA> {

    void notifyDataChanged(DATA data, boolean isRefresh);

    DATA getData();

    boolean isEmpty();
}
