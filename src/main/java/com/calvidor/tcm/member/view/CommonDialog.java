/*
 * A dialog with a title, a divider line, a message and three text buttons, whose setters change
 * the text, listeners, visibility, color and size of each part. The constructor builds and shows a
 * separate inner AlertDialog, fills its window with the custom layout and keeps references to the
 * views. The show, cancel, dismiss and hide overrides act on that inner dialog, so the outer
 * AlertDialog this class extends is not displayed by them. The dialog is therefore already on
 * screen once constructed.
 */
package com.calvidor.tcm.member.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.util.ScreenUtils;

@SuppressLint("NewApi")
public class CommonDialog extends AlertDialog {
    private Context context;
    private TextView title;
    private TextView content;
    private TextView leftButton;
    private TextView centreButton;
    private TextView rightButton;
    /**
     * The dialog that is actually displayed; every view field is looked up in its window.
     */
    private AlertDialog dialog;
    private View line;
    private Window window;

    public CommonDialog(Context context) {
        super(context);
        this.context = context;
        initDialog();
    }

    public void initDialog(){
        dialog = new AlertDialog.Builder(context).create();
        // The content view is set after show because AlertDialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        dialog.show();
        window = dialog.getWindow();
        window.setContentView(R.layout.common_dialog);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // Integer division runs first, giving three quarters of the screen rounded down to a
        // multiple of 6: a screen 1080 px wide gives 135 * 6 = 810.
        int width = (screenWidth /8)*6;
        window.setLayout(width, LayoutParams.WRAP_CONTENT);
        line=window.findViewById(R.id.d_dialog_line);
        // The divider starts hidden and is shown only through setTitleVisibility.
        line.setVisibility(View.GONE);
        title=(TextView)window.findViewById(R.id.id_dialog_title);

        content=(TextView)window.findViewById(R.id.id_dialog_content);
        leftButton=(TextView)window.findViewById(R.id.id_dialog_btn_left);
        centreButton=(TextView)window.findViewById(R.id.id_dialog_btn_centre);
        rightButton=(TextView)window.findViewById(R.id.id_dialog_btn_right);
    }

    /**
     * Overloads rather than overrides AlertDialog.setTitle(CharSequence); only a String argument
     * reaches the custom title view.
     */
    public void setTitle(String titleString){
        title.setText(titleString);
    }

    public void setContent(String message){
        content.setText(message);
    }
    public void setLeftButtonText(String lfText){
        leftButton.setText(lfText);
    }
    public void setCentreButtonText(String ctText){
        centreButton.setText(ctText);
    }
    public void setRightButtonText(String rText){
        rightButton.setText(rText);
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listenter){
        leftButton.setOnClickListener(listenter);
    }
    public void setCentreButtonOnClickListener(View.OnClickListener listenter){
        centreButton.setOnClickListener(listenter);
    }
    public void setRightButtonOnClickListener(View.OnClickListener listenter){
        rightButton.setOnClickListener(listenter);
    }
    /**
     * 设置对话框各部分的显示隐藏，标题与分隔线一起设置
     */
    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
        line.setVisibility(visibility);
    }

    public void setContentVisibility(int visibility) {
        content.setVisibility(visibility);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setCentreButtonVisibility(int visibility) {
        centreButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    /**
     * 设置对话框各部分的字体颜色
     */
    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setContentColor(int color) {
        content.setTextColor(color);
    }

    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setCentreButtonColor(int color) {
        centreButton.setTextColor(color);
    }

    public void setRightButtonColor(int color) {
        rightButton.setTextColor(color);
    }

    /**
     * 设置对话框的字体大小
     */
    public void setTitleSize(Float pix) {
        // TextView.setTextSize(float) reads the value as scaled pixels, not raw pixels; a null
        // Float throws when unboxed.
        title.setTextSize(pix);
    }

    public void setContentSize(Float pix) {
        content.setTextSize(pix);
    }

    public void setLeftButtonTextSize(Float pix) {
        leftButton.setTextSize(pix);
    }

    public void setCentreButtonTextSize(Float pix) {
        centreButton.setTextSize(pix);
    }

    public void setRightButtonTextSize(Float pix) {
        rightButton.setTextSize(pix);
    }

    /**
     * Shows, cancels, dismisses and hides only the inner dialog that is actually on screen.
     */
    @Override
    public void show() {
        // Shows the same inner dialog the constructor already showed, for example after hide or
        // dismiss.
        dialog.show();
    }

    @Override
    public void cancel() {
        dialog.cancel();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void hide() {
        dialog.hide();
    }

    public void setLayout(int width, int height){
        // Replaces the three-quarter width set in initDialog.
        window.setLayout(width, height);
    }
}
