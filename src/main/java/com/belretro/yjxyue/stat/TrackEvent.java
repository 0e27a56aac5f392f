package com.belretro.yjxyue.stat;

/** 行为统计事件枚举对象*/
public enum TrackEvent {
	/**事件模块：登陆*/
	LOGIN_NORMAL(101),
	/**事件模块：登陆*/
	LOGIN_TDC(102),
	//------------------引导页--------------------------------	
	/** 事件模块：引导页 */
	CLICK_CHILD_FACE_TO_CHAT(201),  //点击头像进入聊天界面
	OTHER_JUNIOR_SELECT(202),  //切换宝宝
	OTHER_JUNIOR_CLOSE(203),  //关闭宝小
	OTHER_JUNIOR_POINTS_SELECT(204),  //切换宝小
	OTHER_JUNIOR_CHANGE_PAGE(205),    //翻页切换宝宝
	
//====================== chatpage =====================	
	/** 事件模块：聊天页 */
	CLICK_CHAT_PAGE_BACK(301),          //退出
	CLICK_CHAT_PAGE_LEAVE_WORDS(302),    //留言
	CLICK_CHAT_PAGE_SORT_ALL(303),  //分类浏览 
	CLICK_CHAT_PAGE_SORT_TEXT(304), 
	CLICK_CHAT_PAGE_SORT_IMAGE(305),
	CLICK_CHAT_PAGE_SORT_AUDIO(306),
	CLICK_CHAT_PAGE_SORT_VIDEO(307),
	CLICK_CHAT_PAGE_VIEWCOLLECTED(308),	// 查看收藏
	CLICK_CHAT_PAGE_SETTING(309),     // 进入设置界面
	CHAT_PAGE_SHARE_SLIDE_TO_PREVIOUS(310), // 滑动到上一个shareHistory
	CHAT_PAGE_SHARE_SLIDE_TO_NEXT(311), // 滑动到下一个shareHistory
	CHAT_PAGE_FACE_SLIDE(312),          // 滑动屏幕创建新页面
	/**
	 * 313 and 320 are not used; the codes are fixed numbers and do not depend on declaration
	 * order.
	 */
	CLICK_CHAT_PAGE_COLLECTED(314),      // 收藏
	CLICK_CHAT_PAGE_UNCOLLECTED(315),    // 取消收藏
	CLICK_CHAT_PAGE_VIEW_IMAGE(316),     // 查看图片
	CLICK_CHAT_PAGE_PLAY_AUDIO_BTN(317), // 播放音频
	CLICK_CHAT_PAGE_PLAY_VIDEO(318),     // 播放视频
	CLICK_CHAT_PAGE_OTHER_JUNIORS(319),  // 查看其他幼儿
	CLICK_CHAT_PAGE_MORE(321),           // 查看更多的frameLayout
	
//====================== viewimage ======================
	/** 事件模块：查看图片界面 */
	VIEW_IMAGE_CLICK_BACK(401),    //退出
	VIEW_IMAGE_CLICK_ZOOMIN(402),  //放大
	/**
	 * Codes are grouped by hundreds per page, so a new event belongs in its page's range.
	 */
	VIEW_IMAGE_CLICK_RESTORE(403),
	
//====================== playvideo =====================
	/** 事件模块：播放视频界面 */
	PLAY_VIDEO_CLICK_BACK(501),  //返回
	PLAY_VIDEO_CLICK_PLAY(502),   //播放
	PLAY_VIDEO_CLICK_PAUSE(503),  //暂停
	
//======================  settingpage ======================
	/**事件模块：设置页面 */
	SETTING_BACK(601),    //返回
	SETTING_FONTSIZE(602),   //字体大小
	SETTING_TOAST_SOUND_SIZE(603),//提示音量
	SETTING_TIME_SHOW(604),        //时间显示
	SETTING_BGIMGAE(605),         //背景图片
	SETTING_SLIDES(606),         //滑动屏幕创建
	SETTING_VIEW_CLOUD_DISK(607), //查看云盘
	SETTING_ABOUT(608),          //关于
	SETTING_LOGOUT(609),          //注销
	
//===================== LEAVE_WORDS ======================
	/**事件模块：留言模块 */
	LEAVE_WORDS_CLOSE(701),     //关闭
	LEAVE_WORDS_CANCEL(702),     //取消
	LEAVE_WORDS_SEND(703),            //发送
	
//===================== SLIDE_PAGE ========================
	/**事件模块：滑动页面 */
	SLIDES_EXIT(901),           //退出
	
//===================== LOG_HELPER ================
	ON_STOP_STATE(100001),
	/**
	 * Lifecycle states use six-digit codes, outside the per-page hundreds.
	 */
	ON_RESUME_STATE(100002);
	
	/**事件模块变量	 */
	private int code;
	
	/**返回模块变量对象	 */
	public final int getCode() {
		// This is the fixed code, not ordinal(), so reordering constants does not change what is
		// reported.
		return code;
	}
	
	private TrackEvent(int code) {
		this.code = code;
	}
}
