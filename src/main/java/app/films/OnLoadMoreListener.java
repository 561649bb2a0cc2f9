/*
 * Callback the adapter fires when scrolling nears the list's end.
 */
package app.films;

public interface OnLoadMoreListener {

    void onLoadMore();
}
