package com.evrilix.spaceflight.customview.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list, each row inflated from one layout. A subclass fills a row in
 * convert(holder, item, position), or in convert(holder, item) when it does not need the
 * position (the three-argument form calls the two-argument one). Taps and long taps on a row go
 * to the OnItemClickListener.
 */
public class MyAdapter<T> extends RecyclerView.Adapter<MyViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

		boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
	}

	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mDatas;
	private OnItemClickListener mOnItemClickListener;

	public MyAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		final MyViewHolder holder = new MyViewHolder(itemView);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
					mOnItemClickListener.onItemClick(v, holder, position);
				}
			}
		});
		itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				int position = holder.getAdapterPosition();
				if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
					return mOnItemClickListener.onItemLongClick(v, holder, position);
				}
				return false;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		convert(holder, mDatas.get(position), position);
	}

	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	/** Fills a row; by default hands over to convert(holder, t). */
	public void convert(MyViewHolder holder, T t, int position) {
		convert(holder, t);
	}

	/** Fills a row when the position is not needed; does nothing by default. */
	public void convert(MyViewHolder holder, T t) {
	}
}
