package com.evrilix.spaceflight.customview.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RecyclerView that can show an empty view while its adapter has no items. setEmptyView(layout)
 * inflates the layout into this view's parent, just after this view (in a RelativeLayout, in this
 * view's place); from then on, whenever the adapter's data change, either the list or the empty
 * view is shown.
 */
public class MyRecyclerView extends RecyclerView {

	private View mEmptyView;

	private final AdapterDataObserver mObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}
	};

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(Adapter adapter) {
		Adapter old = getAdapter();
		if (old != null) {
			old.unregisterAdapterDataObserver(mObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mObserver);
		}
		checkIfEmpty();
	}

	/** Shows the given layout instead of the list while the adapter is empty. */
	public void setEmptyView(int layoutRes) {
		ViewGroup parent = (ViewGroup) getParent();
		if (mEmptyView != null) {
			parent.removeView(mEmptyView);
		}
		mEmptyView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		int index = parent.indexOfChild(this) + 1;
		if (parent instanceof RelativeLayout) {
			parent.addView(mEmptyView, index,
					new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) getLayoutParams()));
		} else {
			parent.addView(mEmptyView, index);
		}
		checkIfEmpty();
	}

	private void checkIfEmpty() {
		if (mEmptyView == null) {
			return;
		}
		boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
