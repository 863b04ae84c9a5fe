/*
 * Caches a row's child views. Each holder inflates one layout, stores itself in the root view's
 * tag, and finds each child by id once. The static get reuses a recycled row's holder only when
 * its layout id matches. Setters return the holder so calls in CommonAdapter.setView can be
 * chained.
 */
package com.calvidor.tcm.member.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表项的View缓存: 每个convertView一个ViewHolder(保存在tag中)，按id缓存子View
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mLayoutId;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mLayoutId = layoutId;
		// Inflated with the parent for its layout params but not attached, as adapter rows
		// require.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 取得convertView对应的ViewHolder; convertView为空或布局不同时新建
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// The layout-id check stops a row inflated for one layout from being filled as another
		// when an adapter mixes layouts.
		if (convertView != null && convertView.getTag() instanceof ViewHolder
				&& ((ViewHolder) convertView.getTag()).mLayoutId == layoutId) {
			return (ViewHolder) convertView.getTag();
		}
		return new ViewHolder(context, parent, layoutId);
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// A missing id stores null, so it is searched for again on every call.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so a wrong target type fails with ClassCastException at the
		// caller's assignment.
		return (T) view;
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		getView(viewId).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * 用ImageLoader按显示参数加载网络图片
	 */
	public ViewHolder setImageViewWithDisplayImageOptionsByStringURL(int viewId, String url,
			DisplayImageOptions options) {
		ImageView view = getView(viewId);
		// Needs ImageLoader to be initialised first, which MemberApplication does at startup.
		ImageLoader.getInstance().displayImage(url, view, options);
		return this;
	}

	public ViewHolder setOnCommonListetener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
