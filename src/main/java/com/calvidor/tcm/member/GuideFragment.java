/*
 * One page of the first-run guide pager. newInstatnce stores the page index in the arguments and
 * onCreateView reads it back; onViewCreated then picks the matching guide drawable and has
 * Universal Image Loader display it. The fourth page, index 3, also shows a text view that marks
 * the guide as seen and opens the login screen.
 */
package com.calvidor.tcm.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;

public class GuideFragment extends Fragment {
	private static final String TAG = "GuideFragment";
	
	private static final String POSITION = "position";
	
	private int mCurrentPosition;
	private ImageView mImageView;
	private TextView tv;
	public static GuideFragment newInstatnce(int position){
		// Keeping the index in the arguments bundle lets it survive fragment recreation, which a
		// constructor field would not.
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		GuideFragment fragment = new GuideFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCurrentPosition = getArguments().getInt(POSITION);
		return inflater.inflate(R.layout.item_guide, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mImageView = (ImageView) view.findViewById(R.id.id_item_gurid_image);
		tv = (TextView) view.findViewById(R.id.id_item_gurid_tv);
		String uri="";
		switch(mCurrentPosition){
		case 0:
			uri="drawable://"+R.drawable.guid_01;
			break;
		case 1:
			uri = "drawable://"+R.drawable.guid_02;
			break;
		case 2:
			uri = "drawable://"+R.drawable.guid_03;
			break;
		case 3:
			uri = "drawable://"+R.drawable.guid_04;
			initEndPage();
			break;
		}
		Logcat.i(TAG,uri);
		ImageLoader.getInstance().displayImage(uri, mImageView, getDisplayImageOptions());
	}

	private void initEndPage(){
		//将末尾页tv设置可见
		tv.setVisibility(View.VISIBLE);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores useTag=true in the app_config preferences before leaving, then finishes
				// the host activity so that back does not return to the guide.
				SharedPreferencesUtils.saveBoolean(getActivity(), "app_config", "useTag",true);
				Toast.makeText(getActivity(), "点中了,进入登陆界面", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
	}

	private DisplayImageOptions getDisplayImageOptions(){
		// Images are cached in memory, stretched to the view size and decoded as RGB_565, which
		// takes 2 bytes per pixel instead of 4 for ARGB_8888. The old image is not cleared while
		// loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false)
				.build();
		return options;
	}
}
