package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvidor.tcm.member.R;

/**
 * Stand-in for the chat UI library's title bar: back button on the left, title, image button on the right.
 */
public class EaseTitleBar extends RelativeLayout {
	private final View leftLayout, rightLayout;
	private final ImageView leftImage, rightImage;
	private final TextView titleView;

	public EaseTitleBar(Context context, AttributeSet attrs) {
		// XML attributes go only to the superclass here; the library's title bar also reads its
		// title, images and background from them.
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
		leftLayout = findViewById(R.id.left_layout);
		leftImage = (ImageView) findViewById(R.id.left_image);
		rightLayout = findViewById(R.id.right_layout);
		rightImage = (ImageView) findViewById(R.id.right_image);
		titleView = (TextView) findViewById(R.id.title);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setTitleTextColor(int color) {
		titleView.setTextColor(color);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
		rightLayout.setVisibility(VISIBLE);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}

	public View getRightLayout() {
		return rightLayout;
	}
}
