/*
 * Shows a four-page swipeable guide and keeps a row of four dot images in step with the visible
 * page. The adapter builds one GuideFragment per index. The activity listens for page changes and
 * recolours the dots, using mCurrentPosition as the index of the previously selected page.
 */
package com.calvidor.tcm.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;

import com.calvidor.tcm.member.base.AbstractPagerAdapter;
import com.calvidor.tcm.member.base.BaseActivity;

public class GuidePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
	private static final String TAG="GuidePageActivity";
	private GuidePagerAdapter mGuidePagerAdapter;
	/**
	 * Dot indicators for pages 0 to 3; getImageView picks one by index modulo PAGE_SIZE.
	 */
	private ImageView point1;
	private ImageView point2;
	private ImageView point3;
	private ImageView point4;
	
	private ViewPager mViewPager;

	/**
	 * Sets both the adapter's page count and every modulo here, so another page also needs another
	 * dot field and switch case.
	 */
	private static final int PAGE_SIZE=4;
	/**当前引导页位置**/
	private int mCurrentPosition=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_page);
		
		point1=(ImageView) findViewById(R.id.id_guide_point1);
		point2=(ImageView) findViewById(R.id.id_guide_point2);
		point3=(ImageView) findViewById(R.id.id_guide_point3);
		point4=(ImageView) findViewById(R.id.id_guide_point4);
		
		mViewPager=(ViewPager) findViewById(R.id.id_guide_vp);
		mGuidePagerAdapter=new GuidePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mGuidePagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(0);//设置当前
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}

	@Override
	public void onPageSelected(int position)
	{
		//点切换
		Log.i(TAG, String.valueOf(position));
		// The old dot must be whitened before mCurrentPosition is overwritten: swiping from page 0
		// to 1 calls setImage(0, 1), turning point1 white and point2 red, then stores 1.
		setImage(mCurrentPosition,position);
		mCurrentPosition =position%PAGE_SIZE;
	}
	
	class GuidePagerAdapter extends AbstractPagerAdapter 
	{

		public GuidePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		protected int getDataCount() 
		{
			return PAGE_SIZE;
		}
		
		@Override
		protected Fragment getItemFragment(int position)
		{
			// Keeps the fragment index within 0..3 whatever position the base adapter passes in.
			int pageIndex=position%PAGE_SIZE;
			// 当前索引

			return GuideFragment.newInstatnce(pageIndex);
		}
	}
	
	private void setImage(int oldPosition,int position)
	{
		getImageView(oldPosition).setBackgroundResource(R.drawable.white_point);
		getImageView(position).setBackgroundResource(R.drawable.red_point);
	}
	
	private ImageView getImageView(int i)
	{
		ImageView iv=null;
		// Any non-negative index lands on one of the four dots; default is reached only for a
		// negative i, whose remainder is negative, and falls back to point1.
		switch (i%PAGE_SIZE) 
		{
			case 0:
				iv=point1;
				break;

			case 1:
				iv=point2;
				break;
				
			case 2:
				iv=point3;
				break;
				
			case 3:
				iv=point4;
				break;
				
			default:
				iv=point1;
				break;
		}
		return iv;
	}
}
