/*
 * Generic BaseAdapter over a list the caller owns. getView gets a ViewHolder for the row's layout,
 * reusing the recycled view when the layout matches, and lets the subclass fill it.
 */
package com.calvidor.tcm.member.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器: 子类给出每项的布局(getItemLayoutId)并填充(setView)。
 * 数据列表与调用者共用，调用者修改列表后notifyDataSetChanged即可。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;

	public CommonAdapter(Context context, List<T> mDatas) {
		this.mContext = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				getItemLayoutId(position));
		setView(holder, getItem(position), position);
		return holder.getConvertView();
	}

	/**
	 * 填充一项
	 */
	public abstract void setView(ViewHolder holder, T item, int position);

	/**
	 * @return 该项的布局id
	 */
	public abstract int getItemLayoutId(int position);
}
