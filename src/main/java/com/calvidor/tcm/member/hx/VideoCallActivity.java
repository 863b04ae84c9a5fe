/*
 * Reuses the voice-call screen unchanged and overrides only getLayoutId, so onCreate inflates the
 * video-call layout.
 */
package com.calvidor.tcm.member.hx;

import com.calvidor.tcm.member.R;

/**
 * 视频通话页面：与语音通话相同，使用视频通话布局
 */
public class VideoCallActivity extends VoiceCallActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.em_activity_video_call;
	}
}
