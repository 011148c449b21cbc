/*
 * Pull gestures are tracked in onTouchEvent from the raw y of successive events, damped by
 * OFFSET_RADIO, and stored as the header container's height or the footer content's bottom margin.
 * On release, a pull past its threshold starts a refresh or load-more, and the pulled view snaps
 * back through the one Scroller, which computeScroll applies frame by frame. The list's own
 * OnScrollListener slot holds this view, so onScroll can record the item count that decides when
 * the footer is reached; the caller's listener is kept aside and forwarded to.
 */
package com.evrilix.spaceflight.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.evrilix.spaceflight.R;

/**
 * A ListView with pull-to-refresh and load-more. It always holds exactly one header row (the
 * refresh header, xlistview_header), so the adapter's rows start at position 1 and click listeners
 * read position-1. The load-more footer (xlistview_footer) is added with the first adapter and
 * shown only while load-more is enabled. Neither row can be clicked as an item.
 * A refresh starts when the header is pulled down past its own height and released; a load-more
 * starts when the footer is pulled up far enough and released, or when the footer is tapped.
 * stopAnim() ends both, once the caller's request has finished.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Calls back when the user asks for a refresh or for the next page. */
	public interface IXListViewListener {
		/**
		 * Called from startRefresh after the header shows its loading state; the header stays open
		 * at its own height until stopAnim.
		 */
		void onRefresh();

		/**
		 * Called at most once per load, since startLoadMore refuses while mPullLoading is set, and
		 * only stopAnim or setPullLoadEnable clears it.
		 */
		void onLoadMore();
	}

	/**
	 * Shared by header and footer: NORMAL is idle, READY means a release now would start work,
	 * LOADING waits for stopAnim.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Values of mScrollBack, telling computeScroll whether the Scroller's y is the header height
	 * or the footer margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	/**
	 * Length of a snap-back animation, in milliseconds.
	 */
	private static final int SCROLL_DURATION = 400;
	// finger movement is damped by this factor while a header or footer is pulled
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw (screen) y of the previous event, so resizing the header under the finger does not
	 * change the deltas; -1 means the next event seeds it.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;
	/**
	 * The caller's listener; setOnScrollListener stores it here instead of replacing this view as
	 * the real listener.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * Read from the layout params, so the header content needs a fixed height in its layout; it is
	 * both the refresh threshold and the height a running refresh rests at.
	 */
	private int mHeaderViewHeight;
	/**
	 * Cached so setHeaderState does nothing when the state is unchanged.
	 */
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * 50dp: at density 2.0 this is 100px, and the footer margin must exceed it on release to start
	 * a load-more.
	 */
	private int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	/**
	 * Comes from onScroll and counts the header and footer rows too, so the footer is visible when
	 * the last visible position equals this minus one.
	 */
	private int mTotalItemCount;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// Through super, because this class's own setOnScrollListener only stores the caller's
		// listener.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_container);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mPullLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		// Hidden until setPullLoadEnable(true), so a new list shows no footer.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter, so that it stays the last row
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** Turns pull-to-refresh on or off; off hides the header's content. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** Turns load-more on or off; off hides the footer. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Either way a load still pending is forgotten, so the next tap or pull may start a
			// new one.
			mPullLoading = false;
			setFooterBottomMargin(0);
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends a running refresh and a running load-more. */
	public void stopAnim() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Runs after the flag is cleared, so the header animates all the way to 0 instead of
			// to its resting height.
			resetHeaderHeight();
		}
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A footer tap during a load would otherwise call onLoadMore a second time.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText("松开刷新数据");
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText("松开载入更多");
		} else if (state == STATE_LOADING) {
			mFooterHint.setText("正在加载...");
		} else {
			mFooterHint.setText("查看更多");
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// setHeaderVisibleHeight clamps at 0, so an upward drag can close the header but never
		// make it negative.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// While refreshing the state is left alone, so the loading text stays during a further
			// pull.
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at its top, so a growing header pushes the rows down instead of scrolling
		// them away.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// while refreshing, a header pulled further only goes back to its own height
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example: refreshing with the header pulled to 300px and a 150px own height, the scroll
		// runs from 300 by -150 to 150; when not refreshing it runs to 0.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScrollBack = SCROLL_BACK_HEADER;
		// The Scroller only computes positions; computeScroll writes them into the layout on each
		// frame.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The delta is positive for an upward drag, since the caller passes -deltaY.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture may reach this view without an ACTION_DOWN, so the first event seen seeds the
		// last y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Only at the top row, and either the header is already open or the drag is downward,
			// so an upward drag first closes an open header before the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a 90px drag down grows the header by 50px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			// Every other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					// Called before resetHeaderHeight, so the reset sees mPullRefreshing and stops
					// at the header's own height.
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				if (mEnablePullLoad && !mPullLoading
						&& getFooterBottomMargin() > mPullLoadMoreDelta) {
					// Same order as the header: start first, then the margin snaps back to 0.
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			// Asks for another frame, so computeScroll runs again until the Scroller is finished.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding; onTouchEvent compares the last visible position against it.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
