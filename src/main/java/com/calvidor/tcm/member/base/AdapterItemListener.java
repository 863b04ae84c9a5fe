package com.calvidor.tcm.member.base;

import android.support.v4.app.Fragment;

/**
 * ViewPager适配器中的Item监听
 */
public interface AdapterItemListener {
	/**
	 * ViewPager中获取相应索引对应的Item，必须保证相应的索引，也即position能够对得上
	 * @param position 某一个Item的索引
	 * @return 某一个Item对应的Fragment
	 */
	Fragment getItemFragment(int position);
}
