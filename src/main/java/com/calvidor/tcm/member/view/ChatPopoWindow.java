/*
 * Shows a small drop-down popup with two entries that each open a web page for a doctor chat: the
 * doctor's profile with the current medical record, or the prescription info page. The constructor
 * inflates the popup and builds both URLs once from a base address. setMedicalId may change the
 * record id at any time before a click, and showPopoWindow anchors the popup under a view. Each
 * click closes the popup and passes the chosen URL to MemberTools.goToWebViewActivity.
 */
package com.calvidor.tcm.member.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.util.MemberTools;

public class ChatPopoWindow implements OnClickListener {
    private final static String TAG = "ChatPopoWindow";
    private TextView doctorInfo;
    private TextView prescriptionInfo;
    private String doctorUrl;
    private String prescriptionUrl;
    private PopupWindow popupWindow;
    private Context mContext;
    private String html5Url;
    /**
     * Stays "0" until setMedicalId is called, and is read only when the profile entry is clicked.
     */
    private String medicalId = "0";
    private String dId;

    private final static String PT_POSTFIXT = "/medical/medical/doctorinfo?id=%s&MedicalRecordId=%s";
    private final static String PP_POSTFIXT = "/myinfo/MyInfo/PrescriptionInfo";

    public ChatPopoWindow(Context context,String doctorId) {
        mContext = context;
        // Removes every "doc_" occurrence, so "doc_42" becomes "42".
        dId = doctorId.replace("doc_", "");
        intiPop(context);
        // Must run before the two URLs are built, since both start with html5Url.
        initHtmlUrl();
        // Still holds two %s slots for the doctor id and record id; they are filled on click, so a
        // later setMedicalId is picked up.
        doctorUrl = html5Url + PT_POSTFIXT;
        prescriptionUrl = html5Url+ PP_POSTFIXT;
    }

    private void initHtmlUrl() {
        UrlManager manager = UrlManager.newInstance(mContext);
        html5Url = manager.getTCMMemberUrl();
    }

    public void setMedicalId(String id){
        medicalId = id;
    }

    private void intiPop(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.popowindow_chat, null, false);
        doctorInfo = (TextView) contentView.findViewById(R.id.id_chat_pop_presentation);
        doctorInfo.setOnClickListener(this);
        prescriptionInfo = (TextView) contentView.findViewById(R.id.id_chat_pop_prescription);
        prescriptionInfo.setOnClickListener(this);

        contentView.setFocusable(true);
        // The true argument makes the popup focusable, so it takes key and touch focus while
        // shown.
        popupWindow = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(R.color.bgcolor));
        // On older platform versions a popup without a background does not close on an outside
        // touch.
        popupWindow.setBackgroundDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        // Dismisses first, so the popup is gone before the web page opens.
        popupWindow.dismiss();
        if(v.getId()==R.id.id_chat_pop_presentation){
            // With dId "42" and medicalId "7", this gives the base URL +
            // "/medical/medical/doctorinfo?id=42&MedicalRecordId=7".
            String url = String.format(doctorUrl, dId, medicalId);
            MemberTools.goToWebViewActivity(mContext, url);
        } else{
            // Any other clicked view opens the prescription page; only the two entries register
            // this listener.
            MemberTools.goToWebViewActivity(mContext, prescriptionUrl);
        }
    }

    private void toastMsg(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showPopoWindow(View parent) {
        int[] xy = new int[2];
        parent.getLocationOnScreen(xy);
        // The overload with a gravity argument exists only from KitKat; it lines the popup up with
        // the anchor's end edge. Both anchor with no x offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(parent, 0, 0, Gravity.END);
        } else {
            popupWindow.showAsDropDown(parent);
        }
    }
}
