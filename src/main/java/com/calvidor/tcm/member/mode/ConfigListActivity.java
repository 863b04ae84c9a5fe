/*
 * Fetches the hospital list from the current server and lets the user pick one. onCreate reads the
 * server URL from MemberTools and calls getHostList, which sends the request through
 * ObtainHospitalInformation. Its callback stores the list in mListData and posts a message to
 * mHandler, which either fills the list view or shows a failure toast and closes the activity.
 * Picking a row saves that hospital's id and details through ConfigDataManager, then finishes
 * every activity tracked by MyFragmentActivityManager.
 */
package com.calvidor.tcm.member.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calvidor.tcm.member.R;
import com.calvidor.tcm.member.base.BaseActivity;
import com.calvidor.tcm.member.base.CommonAdapter;
import com.calvidor.tcm.member.base.ViewHolder;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.util.MemberTools;

import java.util.List;

/**
 * 版本切换Activity
 *
 **/
public class ConfigListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ConfigListActivity";
    private ListView lv;
    private ConfigDataManager mConfigDataManager;
    private List<HospitalInfo> mListData;
    /**
     * Default only; onCreate replaces it with the URL from MemberTools before any request is sent.
     */
    private String serverUrl = ConfigConstants.OFFICIAL_SERVER_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_list);
        mConfigDataManager = ConfigDataManager.newInstance(getApplicationContext());
        serverUrl = MemberTools.getConnectionUrl(getApplicationContext());
        getHostList();

    }

    public void getHostList() {

        ObtainHospitalInformation ohi = new ObtainHospitalInformation(getApplicationContext());
        ohi.getHospitalInformation(serverUrl, new HospitalInformationListener() {

            @Override
            public void getHospitalInformationListener(List<HospitalInfo> listData) {
                // The callback only stores the list; the handler does the view work on the thread
                // that created it, which is the main thread, since the field is set up while the
                // activity is constructed.
                mListData = listData;
                mHandler.sendEmptyMessage(0);
            }
        });

    }

    private void initListView() {
        // The list view stays as laid out unless there is at least one item.
        // ObtainHospitalInformation already turns an empty list into null, which the handler
        // treats as failure.
        if (mListData != null && mListData.size() > 0) {
            lv = (ListView) this.findViewById(R.id.id_config_list);
            lv.setVisibility(View.VISIBLE);
            MyAdapter adapter = new MyAdapter(getApplicationContext(), mListData);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(ConfigListActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mListData directly because the adapter was built over the same list.
        HospitalInfo configData = mListData.get(position);
        String hospitalId = configData.getHospitalId();
        // Saves the id on its own, then the whole HospitalInfo.
        mConfigDataManager.saveHospitalId(hospitalId);
        mConfigDataManager.saveHospitalInfo(configData);
        Logcat.i(TAG, configData.toString());

        MyFragmentActivityManager.newInstance(getApplicationContext()).finishAllActivity();// 退出此应用
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // null means the request failed, the reply could not be parsed, or it held no
            // hospitals; the activity then closes after a toast.
            if (mListData != null) {
                Logcat.i(TAG, "HospitalInformationListener: listData" + mListData.size());
                initListView();
            } else {
                Toast.makeText(ConfigListActivity.this.getApplicationContext(), "获取列表失败，请重试", Toast.LENGTH_SHORT).show();
                Logcat.i(TAG, "HospitalInformationListener: listData=null");
                ConfigListActivity.this.finish();
            }
        }
    };

    static class MyAdapter extends CommonAdapter<HospitalInfo> {

        public MyAdapter(Context context, List<HospitalInfo> mDatas) {
            super(context, mDatas);
        }

        @Override
        public void setView(ViewHolder holder, HospitalInfo item, int position) {
            // A null item, or one with an empty name, still gets a row, labelled with a fixed
            // placeholder text.
            if (item != null && !TextUtils.isEmpty(item.getHospitalName())) {
                holder.setText(R.id.id_item_list_config_text, item.getHospitalName());
                System.out.println("setView:：" + item.getHospitalName());
            } else {
                holder.setText(R.id.id_item_list_config_text, "项目");
                System.out.println("setView::setView");
            }
        }

        @Override
        public int getItemLayoutId(int position) {
            return R.layout.item_text;
        }

    }
}
