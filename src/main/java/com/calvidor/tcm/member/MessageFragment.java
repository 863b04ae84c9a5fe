/*
 * Shows the current user's consultation messages: stored messages are read from the local database
 * first, and each resume asks the server for the list and replaces what is shown with its reply.
 * List rebuilds, header updates from push broadcasts and server requests all go through mHandler,
 * so they run one at a time on the handler's thread. A receiver for "push_msg_action" and an
 * EventBus String subscription feed updates in, and onPause posts a save of the shown list to the
 * database. The host must be a MainActivity that implements MessageFragmentCallBack, because both
 * casts are unchecked.
 */
package com.calvidor.tcm.member;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.calvidor.tcm.member.adapter.DoctorMessageAdapter;
import com.calvidor.tcm.member.bean.DoctorMessage;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.DoctorMessageManager;
import com.calvidor.tcm.member.manager.NewMsgTagManger;
import com.calvidor.tcm.member.manager.UrlManager;
import com.calvidor.tcm.member.net.ObtainDoctorMessage;
import com.calvidor.tcm.member.util.CommUtils;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.MyToast;
import com.calvidor.tcm.member.view.MsgHeaderView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 消息
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, ObtainDoctorMessage.ObtainDoctorMessageListener {
    private ListView lv;

    private MsgHeaderView hView;

    private MainActivity parent;

    /**
     * Backing list handed to every new adapter; callers clear and refill this same instance, so
     * after notifyDataSetChanged the adapter shows the new contents.
     */
    private List<DoctorMessage> mMessageList = new ArrayList<DoctorMessage>();

    /**
     * Null until initLocalData runs, and stays null if the database returns null.
     */
    private List<DoctorMessage> mLocalMessageList;  //当前账号的本地数据

    private View headerView;

    private DoctorMessageAdapter adapter;

    private TextView titlte;

    private final static String TAG = "MessageFragment";

    private PushMsgBroadcastReceiver msgBroadcastReceiver;

    private String msgUrl = "";

    private String   userId;

    private MessageFragmentCallBack mMessageFragmentCallBack;

    //定义关注消息刷新

    private static final int REFRESH_LIST_MSG = 100;

    //定义消息列表头刷新

    private static final int REFRESH_HEAD_VIEW_CODE = 1000;

    //获取服务器数据
    private static final int REFRESH_WEB_DATA = 1001;

    /**
     * Posted rather than called so the database read and first list build run after onViewCreated
     * has finished, by which time initView has set lv.
     */
    private Runnable initDataRunnable = new Runnable() {
        @Override
        public void run() {
            initData();
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Saves the list on screen (server data included), so the next start shows it at once.
            saveDoctorMessageData(mMessageList);
        }
    };

    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST_MSG:
                    refreshListView();
                    break;
                case REFRESH_HEAD_VIEW_CODE:
                    // The array is built by PushMsgBroadcastReceiver as {type, title}; either
                    // entry is null when the broadcast lacks that extra.
                    String[] strs = ( String[]) msg.obj;
                    String msgType = strs[0];
                    String msgTitle = strs[1];
                    hView.refreshHeadView(msgType,msgTitle);
                    break;
                case REFRESH_WEB_DATA:
                    getWebData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so events arrive only while attached.
        EventBus.getDefault().register(this);
        // Throws ClassCastException if the activity does not implement MessageFragmentCallBack.
        mMessageFragmentCallBack = (MessageFragmentCallBack) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        parent = (MainActivity) getActivity();
        // onResume runs before the posted initData, and looks the consultation tag up by user
        initUserId();
        // Queued work runs after this method returns, so initView below has assigned lv before
        // refreshListView uses it without a null check.
        mHandler.post(initDataRunnable);
        //注册广播接收器
        registerPushMsgBroadcastReceiver();
        initView(view);
    }

    private void initData(){
        try {
            initUserId();
            initLocalData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Sent even when the read failed, so the list is built from whatever mMessageList already
        // holds, which is empty on first start.
        mHandler.sendEmptyMessage(REFRESH_LIST_MSG);
    }

    private void getWebData(){
        // 访问网络，获取消息
        ObtainDoctorMessage doctorMessage = new ObtainDoctorMessage(parent);
        msgUrl = UrlManager.newInstance(parent).getTCMIMAPI();
        // This fragment is the listener; the reply comes back through responseMsg.
        doctorMessage.obtain(msgUrl,userId,this);
    }

    private void initUserId(){
        ConfigDataManager manager = ConfigDataManager.newInstance(parent);
        userId = manager.getUserId();
    }

    private void initLocalData() throws SQLException {
        //获取数据库中的消息
        DoctorMessageManager dmManager = DoctorMessageManager.newInstance(MemberApplication.applicationContext);
        mLocalMessageList = dmManager.getAllDoctorMessageData(parent,userId);
        // A null result leaves mMessageList as it was; otherwise its contents are replaced by the
        // stored messages.
        if(mLocalMessageList!=null){
            if(mMessageList==null){
                mMessageList = new ArrayList<DoctorMessage>();
            }
            mMessageList.clear();
            mMessageList.addAll(mLocalMessageList);
        }
    }

    private void initView(View view) {
        initTitlte(view);
        initListView(view);
    }

    private void initListView(View view) {
        //通过 id 获取 ListView
        lv = (ListView) view.findViewById(R.id.id_main_message_list);
        //设置  Item 点击监听
        lv.setOnItemClickListener(this);
    }


    private void refreshListView() {

        // 设置listview的headerview
        if(lv!=null){
            if(headerView!=null){
                // Without removing the old header, each rebuild would add one more copy of it
                // above the list.
                lv.removeHeaderView(headerView);
            }
        }
        // 设置头标view的资源等
        if(hView==null||headerView==null){
            // Created once and reused; later rebuilds re-add the same header view.
            hView = new MsgHeaderView(parent);
            headerView = hView.getMsgHeaderView(parent,mMessageFragmentCallBack);
        }
        //消息时间降序排列
        List<DoctorMessage> newList = CommUtils.listDescByTime(mMessageList);
        // Copies the sorted order back into the same list object rather than swapping references,
        // so mMessageList stays the list the adapter and later updates share.
        mMessageList.clear();
        mMessageList.addAll(newList);
        adapter = new DoctorMessageAdapter(parent, mMessageList);
        // The header is added before setAdapter because older platform ListViews reject
        // addHeaderView after an adapter is set; false makes the header unselectable.
        lv.addHeaderView(headerView, null, false);
        lv.setAdapter(adapter);
    }
    private void initTitlte(View view) throws Resources.NotFoundException {
        titlte = (TextView)view.findViewById(R.id.id_Title);
        titlte.setText(getResources().getString(R.string.msg_Fragment_title));
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position counts the header as row 0, so tapping the first message gives position 1 and
        // adapter item 0.
        DoctorMessage doctorMessage = adapter.getItem(position-1);
        String hx_UserName = doctorMessage.getHX_UserName();
        if(hx_UserName==null|| TextUtils.isEmpty(hx_UserName)){
            LoginActivity.DisplayToast(parent,"环信账号为空",false);
        }else{
            MemberTools.goToChatActivity(parent, doctorMessage);
        }
    }
    private void toastMsg(String msg) {
        MyToast.showToast(parent, msg);
    }

    /**
     * The save is posted, not run inline, so it happens on the handler after onPause returns.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 缓存数据
        mHandler.post(updateRunnable);
    }

    @Override
    public void responseMsg(final List<DoctorMessage> data) {
        // Reported for every reply, null included, so the host learns the request ended even when
        // it failed.
        mMessageFragmentCallBack.initFinish(MessageFragmentCallBack.DOWNLOAD_FINISH);

        if(data!=null){
            Log.e("dev", "getWebData responseMsg:"+data.toString());
            // The list change is posted so it happens on the handler's thread, the same one that
            // rebuilds the adapter; the server list wholly replaces the local one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(mMessageList == null){
                        mMessageList = new ArrayList<DoctorMessage>();
                    }else{
                        mMessageList.clear();
                    }
                    mMessageList.addAll(data);
                    mHandler.sendEmptyMessage(REFRESH_LIST_MSG);
                }
            });


        }else{
            // On a null reply the list on screen is kept unchanged.
            Log.e("dev","getWebData responseMsg null");
        }
    }

    private void filterNewMsg(List<DoctorMessage> data){
        if(data!=null){
            for(int i=0;i<data.size();i++){
                //判读是否在本地数据库存在
                if(MemberTools.isContain(data.get(i),mLocalMessageList)){
                    data.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * A SQLException is only printed; the list on screen is unaffected.
     */
    private void saveDoctorMessageData(List<DoctorMessage> data){
        // 缓存数据
        try {
            DoctorMessageManager dataManager = DoctorMessageManager.newInstance(parent);
            dataManager.saveAllDoctorMessage(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("dev","MessageFragment onResume");
        // Asks the server on every resume; the request itself runs when the handler processes this
        // message.
        mHandler.sendEmptyMessage(REFRESH_WEB_DATA);
        // On the first resume the adapter is still null because initData has not run yet; once
        // refreshListView has run, both adapter and hView exist.
        if (adapter != null) {
            // 刷新头标
            hView.refreshHeadView();
            // 刷新listview
            adapter.notifyDataSetChanged();
        }
        refreshConsulationMsg();
    }

    private void refreshConsulationMsg(){

        NewMsgTagManger manger = NewMsgTagManger.newInstance(parent);
        // A tag stored for this user holds a consultation id.
        String consultId = manger.getMsgTag(userId);

        if(!TextUtils.isEmpty(consultId)){
            //在本地数据库中搜索是否有当前的会话信息
            DoctorMessageManager dManager = DoctorMessageManager.newInstance(parent);
            DoctorMessage dMessage = dManager.getDoctorMessageByConsultId(consultId,userId);
            // Fetches from the server only when that consultation is not in the local database
            // yet.
            if(dMessage==null){
                getWebData();
            }
            // The tag is deleted whether or not a fetch was started, so each tag is acted on once.
            manger.deleteMsgTag(userId);
        }
    }
    public void unregisterPushMsgBroadcastReceiver(){
        // The null guard makes repeated calls harmless.
        if(msgBroadcastReceiver!=null){
            parent.unregisterReceiver(msgBroadcastReceiver);
            msgBroadcastReceiver = null;
        }
    }
    /**
     * 监听msgBroadcastReceiver
     */
    private void  registerPushMsgBroadcastReceiver(){
        msgBroadcastReceiver = new PushMsgBroadcastReceiver();
        IntentFilter filter = new IntentFilter("push_msg_action");
        // Registered on the activity's context, so it must be unregistered through parent as well,
        // which onDestroy does.
        parent.registerReceiver(msgBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterPushMsgBroadcastReceiver();
        // Drops every queued message and runnable so none runs against the fragment after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * eventbus 监听方法
     */
    public void onEventMainThread(String event){

        if(!TextUtils.isEmpty(event)){

            // Only this event string reruns onResume, which repeats the server request and the
            // consultation tag check; other strings are ignored.
            if(TextUtils.equals(event,"eventbus_refresh_msg")){
                onResume();
            }
        }
    }

    class PushMsgBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msgType = intent.getStringExtra("push_msg_type");
            String msgTitle = intent.getStringExtra("push_msg_title");
            String[] msgs = {msgType,msgTitle};
            // The header update is handed to the handler rather than made inside onReceive.
            mHandler.obtainMessage(REFRESH_HEAD_VIEW_CODE, msgs).sendToTarget();
            Logcat.i(TAG, "收到一条新信息：" + msgTitle);
        }

    }
    /**
     * 判读是否请求服务端更新数据
     */
    private boolean isRefreshWebData(List<DoctorMessage> datas, EMMessage message){
        // Returns true only when the list is non-empty, the message is non-null and no entry's
        // username matches the sender, ignoring case; for example, an entry "Doc01" and sender
        // "doc01" give false.
        if(datas!=null&&datas.size()>=1){
            if(message!=null){
                String userName = message.getUserName();
                Logcat.i(TAG,"用户:"+userName);
                DoctorMessage doctorMessage;
                for(int i=0;i<datas.size();i++){
                    doctorMessage=datas.get(i);
                    //忽略大小写
                    String hx_UserName = doctorMessage.getHX_UserName();
                    if(hx_UserName.equalsIgnoreCase(userName))
                        return false;
                }
                Logcat.i(TAG,"有新的会话没有下载回本地————id："+userName);
                return true;
            }
        }
        return false;
    }
    /**
     * Public entry points that start a server request; the reply replaces the list through
     * responseMsg.
     */
    public void refreshUI() {
        getWebData();
    }

    /**
     * 刷新消息列表
     */
    public void refreshListData(EMMessage message){
        getWebData();
    }
}
