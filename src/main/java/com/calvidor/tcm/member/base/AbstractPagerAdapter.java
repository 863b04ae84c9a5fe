/*
 * Connects a fragment-backed, state-saving ViewPager adapter to two subclass hooks:
 * getItemFragment supplies the page for an index and getDataCount supplies the page count, and
 * getItem and getCount simply forward to them.
 */
package com.calvidor.tcm.member.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

/**
 * ViewPager适配器基础类
 * <br/>
 * 此类主要用于构造ViewPager的Adapter，在实例化ViewPager的时候只需要将此类的对象传入即可。此类需要外边实现它的两个抽象方法
 * ，getItemFragment()用于定制每个页的Fragment对象，getDataCount()用于确定此ViewPager共有多少页。
 * <br/>
 * getItemPosition()始终返回POSITION_NONE，数据刷新时所有页面都会重新创建。
 */
public abstract class AbstractPagerAdapter extends FragmentStatePagerAdapter {

	public AbstractPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The state adapter calls this only when it holds no fragment for the position, so each
		// call is expected to build a fresh page.
		return getItemFragment(position);
	}

	@Override
	public int getCount() {
		return getDataCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Delegates unchanged to FragmentStatePagerAdapter, which reuses a fragment it already
		// holds for this position and otherwise calls getItem.
		return super.instantiateItem(container, position);
	}
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	/**
	 * 获取某一项数据对应的Fragment
	 * @param position 此Fragment对应数据的索引
	 * @return 此索引对应的Fragment
	 */
	protected abstract Fragment getItemFragment(int position);
	/**
	 * 获取数据的个数
	 * @return 数据的个数
	 */
	protected abstract int getDataCount();
	
	
}
