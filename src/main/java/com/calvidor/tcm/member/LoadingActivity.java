/*
 * Runs the loading screen, which fetches server configuration, stores it locally, checks for an
 * app upgrade and then opens the guide or login screen. onCreate first reapplies the saved token
 * and upgrade URLs, then asks ObtainServerConfig for fresh settings, whose callbacks save
 * hospital, upgrade and web API config. Whenever both upgrade URLs are present, START_CHECK is
 * posted to mHandler, which starts the inherited upgrade check once. updateVersion reports the
 * outcome as UPDATE_CODE or NO_UPDATE_CODE; an update opens UpgradeDialog, and both paths end in
 * goIntoNextPage. Upgrade config that is absent or lacks a URL ends in a dialog that quits the
 * app.
 */
package com.calvidor.tcm.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.tcm.member.base.CheckUpgradeActivity;
import com.calvidor.tcm.member.bean.HospitalInfo;
import com.calvidor.tcm.member.bean.UpgradeConfig;
import com.calvidor.tcm.member.bean.WebApiConfig;
import com.calvidor.tcm.member.log.Logcat;
import com.calvidor.tcm.member.manager.ConfigDataManager;
import com.calvidor.tcm.member.manager.MyFragmentActivityManager;
import com.calvidor.tcm.member.manager.TokenManager;
import com.calvidor.tcm.member.manager.UpdateDataManager;
import com.calvidor.tcm.member.net.ObtainServerConfig;
import com.calvidor.tcm.member.util.MemberTools;
import com.calvidor.tcm.member.util.SharedPreferencesDocUtils;
import com.calvidor.tcm.member.util.SharedPreferencesUtils;
import com.calvidor.tcm.member.view.DialogBox;

import java.util.List;

/**
 * 检查升级并且获取配置相关信息
 *
 *
 */
public class LoadingActivity extends CheckUpgradeActivity implements ObtainServerConfig.ObtainServerConfigListener
{
    /**
     * onActivityResult does not compare against this code; any returning result moves on.
     */
    private static final int REQUEST_CODE = 1;
	private static final String TAG ="LoadingActivity";

	private ImageView mImageView;//加载界面图片

	private static final int UPDATE_CODE = 10000;//有更新消息
	private static final int NO_UPDATE_CODE=10001;//无更新消息

	private static final int DOWNLOAD_CONFIG_FINISH = 10002;//下载配置完成
    private static final int START_CHECK = 10003;//开始检测升级
    private static final int QUIT_CODE = 10004;//下载地址为空，关闭APP

	/**医院ID**/
	private int hospitalId = -1;

    /**
     * Set by initUpdateUrl and copied into the UpgradeData by getUpgradeData only when non-empty.
     */
    private String checkUrl;//检测更新url
    private String downloadUrl;//下载url

    /**
     * START_CHECK can be posted up to three times: once from saved config in initData, then twice
     * from obtainUpdateConfig. This flag lets only the first one start the check.
     */
    private  volatile boolean startUpgrade = false;

	/**
	 *用于接收APP在网络检测与升级的返回信息
	 */
	private Handler mHandler = new Handler()
	{
		// The no-argument Handler binds to the Looper of the thread that built the activity, so
		// these cases run there rather than on whichever thread posted the message.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case UPDATE_CODE:
				{
					//有可用版本,弹框提示
					Intent intent = new Intent(getApplicationContext(), UpgradeDialog.class);
					startActivityForResult(intent, REQUEST_CODE);
				}
			 break;
								
				case NO_UPDATE_CODE:
			//无新版本
					goIntoNextPage();
			 break;
				
				case START_CHECK://开始检测升级
					if (!startUpgrade)
                    {
                        startUpgrade();
                        startUpgrade = true;
                    }

					
				break;

                case QUIT_CODE:
                    MemberTools.quitApp(getApplicationContext());
                break;

				default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		
		MyFragmentActivityManager fragmentManager = MyFragmentActivityManager.newInstance(LoadingActivity.this);
		fragmentManager.pushOneActivity(LoadingActivity.this);

		initView();

		// Runs before initConfig, so the check may already start with stored URLs before the
		// server answers.
		initData();

		// 3,重新读网络配置文件，下载配置信息,用来判断网络情况
		initConfig();
		
	}

	/**
	 * 3,重新读网络配置文件，下载配置信息
	 */
	private void initConfig()
	{
		String serverUrl = MemberTools.getConnectionUrl(getApplicationContext());//获取连接地址

		int memberKind = 2;

		//医院ID
		int hospitalId = 20;
		// The stored ID only matters in test mode: a stored "35" gives 35 plus a toast with test
		// mode on, but 20 with it off. A non-numeric string makes parseInt throw.
		String id =  ConfigDataManager.newInstance(getApplicationContext()).getHospitalId();
		if( !TextUtils.isEmpty(id) )
		{
			hospitalId = Integer.parseInt(id);
		}

		Boolean testMode = (Boolean) SharedPreferencesDocUtils.get(this, "test_mod", false);
		{
			if( testMode )
			{
				Toast.makeText(this, "医院ID：" + hospitalId, Toast.LENGTH_SHORT).show();
			}else
			{
				//非测试模式使用默认医院ID
				hospitalId = 20;
			}
		}

		ObtainServerConfig config = new ObtainServerConfig(getApplicationContext());
		// This activity is the listener, so results arrive through obtainHospitalInfo,
		// obtainUpdateConfig and obtainWebApiConfig.
		config.obtain(serverUrl, memberKind, hospitalId, this);
	}
	
	protected void initView() 
	{
		mImageView = (ImageView)findViewById(R.id.id_tcm_loading);
		
		String path = "drawable://"+ R.drawable.tcm_loading;
		ImageLoader.getInstance().displayImage(path, mImageView);
	}

	@Override
	protected UpgradeData getUpgradeData()
	{
		//获取升级参数
		UpgradeData upgradeData = new UpgradeData();
		upgradeData.setFilePath("TCM_Member_Update");	//下载路径
		upgradeData.setUpgradeClientType(String.valueOf(2));//升级端类型
		upgradeData.setBusinessCode("1-0-7-zh_CN");//业务码
		upgradeData.setBusinessName("中医问诊天下");//业务名称
		upgradeData.setBusinessType(String.valueOf(10));//业务类型
		upgradeData.setCurrentVersion(MemberTools.getVersionName(this));//获取当前版本name
		upgradeData.setProjectcode("tcm");//工程码

		// An empty URL is simply not set, leaving whatever UpgradeData holds by default.
		if( !TextUtils.isEmpty(downloadUrl) )
		{
			upgradeData.setDownloadUrl(downloadUrl);//下载链接
		}

        if( !TextUtils.isEmpty(checkUrl) )
        {
            upgradeData.setCheckUrl(checkUrl);//检测更新链接
        }

		return upgradeData;
	}

	@Override
	protected void updateVersion(boolean status, UpgradeEntity upgradeEntity) 
	{
		// status true means a newer version is available.
		if(status)
		{
			//提供给对话框需要的数据,在更新界面显示的信息
			Logcat.i(TAG, upgradeEntity.toString());
			mHandler.sendEmptyMessage(UPDATE_CODE);
		}else 
		{
			//无新版本
			mHandler.sendEmptyMessage(NO_UPDATE_CODE);
		}

		/**如果获取到升级信息则保存当前版本最新信息**/
		if(null != upgradeEntity)
		{
			{
				try
				{
					// Blocks the calling thread for half a second before saving. An interrupt is
					// only printed, and the save still happens.
					Thread.sleep(500);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			
			UpdateDataManager.saveUpdateData(getApplicationContext(), upgradeEntity);
		}
	}

	@Override
	protected void saveUpgradeInformation(List<UpgradeEntity> upgradeEntities)
	{
	}

	/**
	 *  进入下一页
	 */
	protected void goIntoNextPage()
	{
			{
				// When useTag is not set to true, the guide page opens; otherwise the login screen
				// opens.
				boolean used = SharedPreferencesUtils.getBoolean(getApplicationContext(), "app_config", "useTag");
				//首次使用进入引导页，否则进入登陆界面
				Intent intent = new Intent(getApplicationContext(), used ? LoginActivity.class : GuidePageActivity.class);
				startActivity(intent);
			}
	}

	/**
	 * 查询网络配置信息成功后回调
	 */
	@Override
	public void obtainHospitalInfo(HospitalInfo hospitalInfo)
	{
		// A null result is ignored and the previously stored hospital info stays.
		if(hospitalInfo != null)
		{
			Logcat.i(TAG, "医院列表信息：" + hospitalInfo.toString());
			//把配置信息本地化
			ConfigDataManager manager = ConfigDataManager.newInstance(getApplicationContext());
			manager.saveHospitalInfo(hospitalInfo);
		}
	}

	@Override
	public void obtainUpdateConfig(UpgradeConfig upgradeConfig)
	{
		if(upgradeConfig != null)
		{
			Logcat.i(TAG, "升级配置信息:" + upgradeConfig.toString());
            //把配置信息本地化
			initUpdateUrl(upgradeConfig);
			ConfigDataManager manager = ConfigDataManager.newInstance(getApplicationContext());
			manager.saveUpgradeConfig(upgradeConfig);
			mHandler.sendEmptyMessage(START_CHECK);
			
		}else
		{
			//无配置信息，查看本地数据是否完整

            ConfigDataManager manager = ConfigDataManager.newInstance(getApplicationContext());
            // Without fresh config the stored copy decides. If it is valid, nothing more happens
            // here, because initData already posted START_CHECK from it.
            UpgradeConfig config = manager.getUpgradeConfig();//获取本地的配置信息
			if(null == config)
			{
				showCloseDialog();
				return;
			}

            String dUrl = config.getDownloadUrl();//下载链接
            String uUrl = config.getUpdateUrl();//检测链接
            // Both URLs are required; lacking either one, the app cannot check or download and is
            // closed.
            if( TextUtils.isEmpty(uUrl) || TextUtils.isEmpty(dUrl) )
			{
				//本地数据无效，关闭APP
				showCloseDialog();
			}
			

		}
	}

    /**
     * 初始化更新链接
     * @param upgradeConfig
     */
	private void initUpdateUrl(UpgradeConfig upgradeConfig) 
	{
		if ( null != upgradeConfig )
		{
            checkUrl = upgradeConfig.getUpdateUrl();//检测链接
            downloadUrl = upgradeConfig.getDownloadUrl();//下载链接
			{
                // A check needs both URLs, so one empty URL posts nothing.
                if( !TextUtils.isEmpty(checkUrl) && !TextUtils.isEmpty(downloadUrl) )
                {
                    mHandler.sendEmptyMessage(START_CHECK);
                }
			}
		}
	}

	@Override
	public void obtainWebApiConfig(WebApiConfig webApiConfig) 
	{
		if(webApiConfig != null)
		{
			Logcat.i(TAG, "web配置信息:" + webApiConfig.toString());
			//把配置信息本地化
			ConfigDataManager manager = ConfigDataManager.newInstance(getApplicationContext());
			WebApiConfig config = manager.getWebApiConfig();//获取本地的配置信息
			{
				// The token URL is saved whenever it is non-empty, even when the config as a whole
				// is unchanged.
				String tokenUrl = webApiConfig.getTCMOAuthAPI();//web api链接
				if (null != tokenUrl && !TextUtils.isEmpty(tokenUrl)) 
				{
					Logcat.i(TAG, tokenUrl);
					//存配置的tokenurl
					TokenManager.saveTokenUrl(getApplicationContext(), tokenUrl);
				}
			}
			// The fetched config is written only when it differs from the stored one.
			if(!config.equals(webApiConfig))
			{
				manager.saveWebApiConfig(webApiConfig);
			}
		}
	}
	
	/**
	 * 关闭提示对话框
	 */
	private void showCloseDialog()
	{
		DialogBox dialog = new DialogBox(this, DialogBox.TYPE_DEFAILT);
		// The dialog cannot be cancelled and the negative and neutral buttons are hidden, so its only
		// outcome is quitting the app.
		dialog.setCancelable(false);
		dialog.setTitle(getResources().getString(R.string.prompt));// 标题
		dialog.setMessage(getString(R.string.quit_tips1));// 内容
		dialog.getClickedState(new DialogBox.OnStateListener()
		{
			@Override
			public void OnClick(String btn)
			{
				// Every button quits, whichever one was pressed.
				MemberTools.quitApp(getApplicationContext());
			}
		});
		dialog.setBtnVisible(DialogBox.INDEX_NEUTRAL, View.GONE);
		dialog.setBtnVisible(DialogBox.INDEX_NEGATIVE, View.GONE);
		dialog.show();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Proceeds regardless of requestCode or resultCode, so closing the upgrade dialog in any
        // way continues to the next page.
        goIntoNextPage();
    }

    private void initData()
    {
        ConfigDataManager manager = ConfigDataManager.newInstance(getApplicationContext());
        initTokenUrl(manager);
        initLocalUpdateUrl(manager);
    }

    /**
     * 初始化接口链接
     * @param manager
     */
    private void initTokenUrl(ConfigDataManager manager)
    {
        WebApiConfig WebApiConfig = manager.getWebApiConfig();//以前保存的配置
        // Restores the token URL saved from an earlier run, so token requests can proceed before
        // the server config returns.
        String saveTokenUrl = WebApiConfig.getTCMOAuthAPI();
        if (null != saveTokenUrl && !TextUtils.isEmpty(saveTokenUrl))
        {
            //存配置的tokenurl
            TokenManager.saveTokenUrl(getApplicationContext(), saveTokenUrl);
        }
    }

    /**
     * 初始化版本后台链接
     * @param manager
     */
    private void initLocalUpdateUrl(ConfigDataManager manager)
    {
        UpgradeConfig upgradeConfig = manager.getUpgradeConfig();
        // Reuses initUpdateUrl, so stored URLs set the fields and may post the first START_CHECK.
        initUpdateUrl(upgradeConfig);
    }
	
}
