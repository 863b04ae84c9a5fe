/*
 * Draws a 2-pixel underline along the bottom of the field after the normal text drawing. The line
 * uses a focus colour while focused and light gray otherwise.
 */
package com.calvidor.tcm.member.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带下划线的输入框，获得焦点时下划线变色
 */
public class LineEditText extends EditText {

	private final Paint mPaint = new Paint();

	public LineEditText(Context context) {
		this(context, null);
	}

	public LineEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public LineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(isFocused() ? 0xff2f9a6a : Color.LTGRAY);
		// The canvas in onDraw is shifted by the scroll offset, so adding getScrollX and
		// getScrollY keeps the line on the visible bottom edge while the text scrolls.
		float y = getHeight() - 1 + getScrollY();
		canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
	}
}
