package com.evrilix.spaceflight.customview.ptr;

/**
 * Told by PullRefreshLayout when its content is pulled down past the header (refresh) or pulled
 * up past the footer (load more) and let go.
 */
public interface OnRefreshListener {
	void onPullDownRefresh();

	void onPullUpRefresh();
}
