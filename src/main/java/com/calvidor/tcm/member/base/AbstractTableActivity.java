/*
 * Base screen that links a row of tab views to a ViewPager of fragments. initView asks the
 * subclass to build the tabs, routes each tab's clicks to onClick, then creates a TableAdapter
 * whose pages come from the AdapterItemListener and whose page count is the tab list size. Tab
 * clicks and page swipes both end in selectedView(old, new), and mCurrentPosition carries the
 * previous index between those calls.
 */
package com.calvidor.tcm.member.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 表格类的基础类
 * <br/>
 * 此类会调用两个需要外部实现的方法：initTableView()和getTableList()，这两个方法都是用来获取表格的，
 * 其中，前者初始化表格标签，而后者则返回初始化了的表格标签List。
 *
 */
public abstract class AbstractTableActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	protected ViewPager mViewPager;
	protected TableAdapter mTableAdapter;
	protected int mCurrentPosition; // 记录ViewPager当前的索引

	private AdapterItemListener mAdapterItemListener;
	private List<View> mViews;		// 保存ViewPager外部添加的一些View

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化界面
	 */
	protected void initView() {
		// Runs before getTableList, which returns the tabs built here; nothing in this class calls
		// initView, so subclasses must call it after their layout is set.
		initTableView();
		mViews = getTableList();
		
		// The list kept in mViews is the one onClick searches, so a tab's list index is also its
		// page index.
		for (int i = 0; i < mViews.size(); i++) {
			View view = mViews.get(i);
			view.setOnClickListener(this);
		}
		initViewPager();
	}
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		// Must be assigned before the adapter is created, because TableAdapter.getItemFragment
		// reads this field.
		mAdapterItemListener = getAdapterItemListener();
		mViewPager = (ViewPager) findViewById(getViewPagerId());
		mTableAdapter = new TableAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mTableAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);
		// Highlights tab 0, passing 0 as both the old and the new index because nothing was
		// selected before.
		selectedView(0, 0);
	}

	class TableAdapter extends AbstractPagerAdapter {

		public TableAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		protected Fragment getItemFragment(int position) {
			return mAdapterItemListener.getItemFragment(position);
		}

		@Override
		protected int getDataCount() {
			// Calls getTableList again rather than using mViews, so it must return a list of the
			// same size each time for the page and tab counts to match.
			return getTableList().size();
		}
	}

	/**
	 * 初始化标签
	 */
	protected abstract void initTableView();

	/**
	 * 获取ViewPager适配器对应的Item监听器
	 * @return ViewPager适配器对应的Item监听器
	 */
	protected abstract AdapterItemListener getAdapterItemListener();
	/**
	 * 获取需要外部显示的表格标签List
	 * @return 需要外部显示的表格标签List
	 */
	protected abstract List<View> getTableList();
	/**
	 * 获取ViewPager的ID
	 * @return ViewPager的ID
	 */
	protected abstract int getViewPagerId();
	/**
	 * 改变标签的选中和非选中状态的方法
	 * @param lastPosition 之前选中的位置
	 * @param selectedPosition 新选中的位置
	 */
	protected abstract void selectedView(int lastPosition, int selectedPosition);
	
	/**
	 * The scroll callbacks are left empty; only page selection and tab clicks change the tab
	 * state.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The old index is passed before mCurrentPosition changes. The list must not be empty,
		// because the remainder below divides by its size; for example, with 3 tabs, position 4
		// stores 1.
		selectedView(mCurrentPosition, position);
		// 对标签个数取余，使索引不超出标签List的范围
		mCurrentPosition = position % getTableList().size();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mViews.size(); i++) {
			View view = mViews.get(i);
			// The loop does not break, so if the same view appears twice, the last index wins.
			if (view.equals(v)) {
				mViewPager.setCurrentItem(i);
				selectedView(mCurrentPosition, i);
				mCurrentPosition = i;
			}
		}
	}

}
