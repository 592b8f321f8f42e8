/*
 * Callback with no arguments, run to fetch more items.
 */
package com.SolsaLia.components;

public interface OnLoadMoreListener {
    void onLoadMore();
}
