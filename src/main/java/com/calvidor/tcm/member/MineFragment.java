/*
 * Builds the "mine" page: cached user information for the stored user id fills the avatar and
 * nickname, and a server request runs instead when nothing is cached. The three item rows open the
 * prescription or health pages in a web view or start MoreActivity, and the quit text calls
 * parent.quitApp. Opening the personal info page sets a flag, so the next onResume fetches account
 * information again. The reply clears that flag, redraws avatar and nickname and saves the
 * information locally for the next start.
 */
package com.calvidor.tcm.member;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvidor.tcm.member.bean.UserInformation;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.manager.UserInformationManager;
import com.calvidor.tcm.member.net.ObtainAccountInfo;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.view.CircleImageView;

/**
 * Description: 我的页面
 */
public class MineFragment extends Fragment implements View.OnClickListener, ObtainAccountInfo.ObtainAccountInfoListener {

    /**
     * Assigned in initData and used by the click handlers and network helpers.
     */
    private MainActivity parent;

    //我的处方

    private ImageView myRLImageView;

    private TextView myRLTextView;

    //健康档案

    private ImageView myPrescriptionRLImageView;

    private TextView myPrescriptionRLTextView;

    //更多

    private ImageView moreRLImageView;

    private TextView moreRLTextView;

    private TextView title,quit;

    private RelativeLayout myRL,myPrescriptionRL,moreRL;

    private static final String TAG = "MineFragment";

    private  String userId;

    private ImageView myBackground;

    private TextView mNickName;

    private CircleImageView mPortraitImageView;

    /**
     * Null when neither the local store nor the server has supplied information; then avatar and
     * nickname stay as the layout defines them.
     */
    private UserInformation userInformation;

    /**
     * Set by goPersonalInfo and cleared by every account info reply.
     */
    private boolean isRefreshUserInformation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first because the view setup reads userInformation and parent.
        initData();
        initView(view);
    }

    private void initData(){
        parent = (MainActivity) getActivity();
        ConfigDataManager configDataManager = ConfigDataManager.newInstance(getActivity());
        userId = configDataManager.getUserId();
        UserInformationManager informationManager = UserInformationManager.newInstance(getActivity());
        userInformation = informationManager.getUserInformationByUserId(userId);
    }

    protected void initView(View view) throws Resources.NotFoundException {

        initTitle(view);
        initBackground(view);//背景View
        initPortraitImageView(view);//头像
        initNickName(view);//昵称
        initMy(view);//我的处方
        initPrescriptionItem(view);//健康档案
        initMore(view);//更多
        initQuitBtn(view);//退出登陆

    }

    private void initBackground(View view){

        myBackground = (ImageView) view.findViewById(R.id.id_fragment_mine_background);

    }

    private void initPortraitImageView(View view){
        mPortraitImageView =(CircleImageView) view.findViewById(R.id.id_fragment_mine_image);
        mPortraitImageView.setOnClickListener(this);

        // With no cached information the server is asked, and the reply fills the views later
        // through ObtainAccountInfoResponse.
        if(userInformation!=null){
            loadImageView();
        }else{
            getUserInformationFromWeb();
        }
    }

    /**
     * Needs userInformation to be non-null, which each caller checks; a null or empty picture path
     * leaves the avatar untouched.
     */
    private void loadImageView(){
        String pictureUrl = userInformation.getPicturePath();
        if(pictureUrl!=null&&!TextUtils.isEmpty(pictureUrl)){
            ImageLoader.getInstance().displayImage(pictureUrl,mPortraitImageView, MemberApplication.getDisplayImageOptions());
        }
    }

    private void getUserInformationFromWeb(){
        ObtainAccountInfo obtainAccountInfo = new ObtainAccountInfo(parent);
        UrlManager urlManager = UrlManager.newInstance(parent);
        String url = urlManager.getTCMIMAPI();
        // The reply arrives through ObtainAccountInfoResponse, with this fragment as listener.
        obtainAccountInfo.obtainInfo(userId,url,this);
    }

    private void initMy(View view) throws Resources.NotFoundException{

        myRL = (RelativeLayout) view.findViewById(R.id.id_fragment_mine_item_1);
        myRL.setOnClickListener(this);
        // All three rows use the same child ids, so lookups are scoped to each row's layout
        // instead of the whole view.
        myRLImageView = (ImageView) myRL.findViewById(R.id.id_item_fargment_mine_image);
        myRLTextView = (TextView) myRL.findViewById(R.id.id_item_fargment_mine_title);
        // Row 1 gets the prescription title and the health icon, and its click opens the
        // prescription page.
        myRLTextView.setText(getResources().getString(R.string.my_prescription));
        myRLImageView.setImageResource(R.drawable.ic_mine_health);
    }

    private void initMore(View view) throws Resources.NotFoundException {

        moreRL = (RelativeLayout) view.findViewById(R.id.id_fragment_mine_item_3);
        moreRL.setOnClickListener(this);
        moreRLImageView = (ImageView) moreRL.findViewById(R.id.id_item_fargment_mine_image);
        moreRLImageView.setImageResource(R.drawable.ic_mine_more);
        moreRLTextView = (TextView) moreRL.findViewById(R.id.id_item_fargment_mine_title);
        moreRLTextView.setText(getResources().getString(R.string.more));
    }

    private void initPrescriptionItem(View view) throws Resources.NotFoundException {

        myPrescriptionRL = (RelativeLayout) view.findViewById(R.id.id_fragment_mine_item_2);
        myPrescriptionRL.setOnClickListener(this);
        myPrescriptionRLImageView = (ImageView) myPrescriptionRL.findViewById(R.id.id_item_fargment_mine_image);
        myPrescriptionRLTextView = (TextView) myPrescriptionRL.findViewById(R.id.id_item_fargment_mine_title);
        myPrescriptionRLTextView.setText(getResources().getString(R.string.health_record));
        myPrescriptionRLImageView.setImageResource(R.drawable.ic_mine_prescription);
    }

    private void initQuitBtn(View view) {
        quit = (TextView) view.findViewById(R.id.id_quit);
        quit.setOnClickListener(this);
    }

    private void initNickName(View view){
        mNickName = (TextView) view.findViewById(R.id.id_fragment_mine_nickName);
        mNickName.setOnClickListener(this);
        setNickName();
    }

    /**
     * Without user information the nickname text is left as it is; a null nickname shows the hint
     * string, while an empty one is shown as empty text.
     */
    private void setNickName(){
        if(userInformation!=null){
            String nickName = userInformation.getNickName();
            if(nickName!=null){
                mNickName.setText(nickName);
            }else{
                mNickName.setText(getString(R.string.nickname_tips));
            }
        }
    }

    private void initTitle(View view) throws Resources.NotFoundException {
        title = (TextView) view.findViewById(R.id.id_Title);
        title.setText(getResources().getString(R.string.my_Fragment_title));
    }

    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume, so a server request here follows only a visit to the personal
        // info page.
        if(isRefreshUserInformation){
            getUserInformationFromWeb();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Tapping the avatar or the nickname opens the same personal info page.
            case R.id.id_fragment_mine_image:
            case R.id.id_fragment_mine_nickName:
                goPersonalInfo();
                break;
            case R.id.id_fragment_mine_item_1:
                // Page URLs are the member base URL with a fixed path appended.
                String prescriptionUrl = UrlManager.newInstance(parent).getTCMMemberUrl()+"/myinfo/MyInfo/PrescriptionInfo";
                MemberTools.goToWebViewActivity(parent,prescriptionUrl);
                break;
            case R.id.id_fragment_mine_item_2:
                String heathUrl = UrlManager.newInstance(parent).getTCMMemberUrl()+"/myinfo/MyInfo/HeathIndex";
                MemberTools.goToWebViewActivity(parent,heathUrl);
                break;
            case R.id.id_fragment_mine_item_3:
                Intent intent = new Intent(parent,MoreActivity.class);
                parent.startActivity(intent);
                break;
            case R.id.id_quit:
                parent.quitApp();
                break;
        }
    }

    public void goPersonalInfo(){
        String psUrl = UrlManager.newInstance(parent).getTCMMemberUrl()+"/MyInfo/MyInfo/PersonalInfo";
        MemberTools.goToWebViewActivity(parent,psUrl);
        // Set after starting the web page, so returning to this fragment triggers a fresh request
        // in onResume.
        isRefreshUserInformation = true;
    }

    @Override
    public void ObtainAccountInfoResponse(UserInformation information) {
        // Cleared even on a null reply, so a failed request is not retried until the personal info
        // page is opened again.
        isRefreshUserInformation = false;
        if(information!=null){
            userInformation = information;
            refreshInformation();
            // Saved so the next initData finds this information without a server request.
            updateInformation();
        }
    }

    private void updateInformation(){
        UserInformationManager informationManager = UserInformationManager.newInstance(parent);
        informationManager.saveUserInformation(userInformation);
    }

    private void refreshInformation(){
        loadImageView();
        setNickName();
    }
}
