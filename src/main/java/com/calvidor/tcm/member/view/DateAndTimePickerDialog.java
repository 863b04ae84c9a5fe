/*
 * A date-and-time picker popup that builds and shows a separate inner AlertDialog in its
 * constructor and fills that dialog's window with the picker layout. The outer object only
 * forwards to it: getThePickerString reads the picker, setButtonOnClickListener wires the save
 * view, and cancel closes the inner dialog.
 */
package com.calvidor.tcm.member.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvidor.tcm.member.R;

public class DateAndTimePickerDialog extends AlertDialog {
	private CustomDateAndTimePicker mPicker;
	private TextView saveButton;
	private AlertDialog dialog;

	public DateAndTimePickerDialog(Context context, String date) {
		super(context);
		dialog = new AlertDialog.Builder(context).create();
		initInstance(date);
	}

	@SuppressLint("NewApi")
	public DateAndTimePickerDialog(Context context, int theme, String date) {
		super(context, theme);
		dialog = new AlertDialog.Builder(context, theme).create();
		initInstance(date);
	}

	private void initInstance(String date) {
		// The window gets its content only after show, so the inner dialog is shown first.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_picker);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mPicker = (CustomDateAndTimePicker) window.findViewById(R.id.id_main_picker);
		saveButton = (TextView) window.findViewById(R.id.id_dialog_save);
		// A null or empty date leaves the picker at its own default.
		if (date != null&&!date.equals("")) {
			mPicker.setDate(date);
		}
	}

	public String getThePickerString() {
		return mPicker.getPickerString();
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		saveButton.setOnClickListener(listener);
	}

	public void cancel() {
		dialog.cancel();
	}
}
