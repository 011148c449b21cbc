package com.evrilix.spaceflight.customview.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.evrilix.spaceflight.R;

/**
 * Holds one content view (given in XML, e.g. a ScrollView) between a header
 * (layout_pull_down_refreshing) above it and a footer (layout_pull_up_loading) below it, both out
 * of sight. When the content is at its top and is pulled down past the header's height and let
 * go, the header stays in sight and onPullDownRefresh is called; likewise at its bottom, pulled
 * up past the footer, onPullUpRefresh. onRefreshComplete() hides them again.
 * The mode says which pulls are allowed: MODE_BOTH (0), MODE_PULL_DOWN (1), MODE_PULL_UP (2);
 * any other value allows none.
 */
public class PullRefreshLayout extends ViewGroup {

	public static final int MODE_BOTH = 0;
	public static final int MODE_PULL_DOWN = 1;
	public static final int MODE_PULL_UP = 2;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private static final int SCROLL_DURATION = 300;
	// finger movement is damped by this factor while pulling
	private static final float OFFSET_RADIO = 2f;

	private View mHeader;
	private View mFooter;
	private View mContent;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private int mMode = MODE_BOTH;
	private int mState = STATE_IDLE;
	private OnRefreshListener mListener;
	private float mDownY;
	private float mLastY;

	public PullRefreshLayout(Context context) {
		this(context, null);
	}

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.layout_pull_down_refreshing, this, false);
		mHeaderText = (TextView) mHeader.findViewById(R.id.pull_down_text);
		mHeaderProgress = (ProgressBar) mHeader.findViewById(R.id.pull_down_progress);
		mFooter = inflater.inflate(R.layout.layout_pull_up_loading, this, false);
		mFooterText = (TextView) mFooter.findViewById(R.id.pull_up_text);
		mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.pull_up_progress);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mContent = getChildAt(0);
		}
		addView(mHeader, 0);
		addView(mFooter);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Ends a refresh or load: the header or footer slides out of sight. */
	public void onRefreshComplete() {
		mState = STATE_IDLE;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
		smoothScrollTo(0);
	}

	private boolean canPullDown() {
		return (mMode == MODE_BOTH || mMode == MODE_PULL_DOWN)
				&& (mContent == null || !mContent.canScrollVertically(-1));
	}

	private boolean canPullUp() {
		return (mMode == MODE_BOTH || mMode == MODE_PULL_UP)
				&& (mContent == null || !mContent.canScrollVertically(1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && ((dy > 0 && canPullDown()) || (dy < 0 && canPullUp()))) {
				mLastY = ev.getY();
				mState = STATE_PULLING;
				mScroller.forceFinished(true);
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownY = ev.getY();
			mLastY = mDownY;
			return true;
		case MotionEvent.ACTION_MOVE:
			float delta = (mLastY - ev.getY()) / OFFSET_RADIO;
			mLastY = ev.getY();
			int y = (int) (getScrollY() + delta);
			// a pull stays on the side it started from
			if (y < 0 && !canPullDown() || y > 0 && !canPullUp()) {
				y = 0;
			}
			scrollTo(0, y);
			mState = STATE_PULLING;
			if (y < 0) {
				mHeaderText.setText(-y > mHeader.getHeight() ? "释放立即刷新" : "下拉刷新");
			} else if (y > 0) {
				mFooterText.setText(y > mFooter.getHeight() ? "释放立即加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return true;
		}
	}

	private void release() {
		int y = getScrollY();
		if (y < 0 && -y > mHeader.getHeight()) {
			mState = STATE_REFRESHING;
			mHeaderText.setText("正在刷新...");
			mHeaderProgress.setVisibility(View.VISIBLE);
			smoothScrollTo(-mHeader.getHeight());
			if (mListener != null) {
				mListener.onPullDownRefresh();
			}
		} else if (y > 0 && y > mFooter.getHeight()) {
			mState = STATE_REFRESHING;
			mFooterText.setText("正在加载...");
			mFooterProgress.setVisibility(View.VISIBLE);
			smoothScrollTo(mFooter.getHeight());
			if (mListener != null) {
				mListener.onPullUpRefresh();
			}
		} else {
			mState = STATE_IDLE;
			smoothScrollTo(0);
		}
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int contentHeight = 0;
		int innerWidthSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		if (mContent != null) {
			measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
			contentHeight = mContent.getMeasuredHeight();
		}
		for (View edge : new View[] { mHeader, mFooter }) {
			LayoutParams lp = edge.getLayoutParams();
			edge.measure(innerWidthSpec, lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = b - t - getPaddingBottom();
		mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
		if (mContent != null) {
			mContent.layout(left, top, left + mContent.getMeasuredWidth(), top + mContent.getMeasuredHeight());
		}
		mFooter.layout(left, bottom, left + mFooter.getMeasuredWidth(), bottom + mFooter.getMeasuredHeight());
	}
}
