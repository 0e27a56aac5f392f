/*
 * Shows one share of the selected child at a time in a five-page ScrollLayout that showShare
 * rebuilds around the current share. ShareBrowser supplies the shares and their neighbours under
 * the active filter. A finished swipe reaches onSharePageChanged, which sets swiping and posts a
 * ChatShareMoveRunnable for that page's share after the swipe time. Service callbacks refresh the
 * browser and rebuild the pages unless a swipe is running. Collect toggles and first opens go to
 * MainService as storage messages, and most clicks are recorded as TrackEvents.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.androidcore.view.ScrollLayout;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.activity.popup.CodePopup;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.ShareBrowser;
import com.belretro.yjxyue.model.ShareMessage;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.sound.SoundManager;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.view.MoreDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页：一次显示一个晚辈的一条分享，左右滑动看较新（上一条）或较早（下一条）的分享。
 * ScrollLayout的五页依次为：上一条的上一条、上一条、当前、下一条、下一条的下一条；没有分享的页不带tag，滑不过去。
 */
public final class ChatPageActivity extends BaseActivity {
	/**
	 * 当前的晚辈；ChatPageLoadRunnable和ChatPageRefreshRunnable按它创建二维码弹出框
	 */
	Child child;

	/**
	 * Null until set from outside this class; closed with dismissAll before the child changes and
	 * in onDestroy.
	 */
	CodePopup codePopup;

	/**
	 * Rebuilt for each child by loadChild; refresh(type) reloads it under a filter and returns the
	 * share to show first.
	 */
	private ShareBrowser browser;

	/**
	 * 0 全部，1 文字，2 图片，3 音频，4 视频，7 收藏
	 */
	private int shareType = 0;

	/**
	 * 正在看的分享，没有分享时为null
	 */
	private ShareMessage current;

	/**
	 * 滑动结束前为true
	 */
	boolean swiping = false;

	/**
	 * 有对话框时页面失去焦点
	 */
	private boolean focused = true;

	ScrollLayout scrollLayout;

	private TextView childNameView;

	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_page);

		findViewById(R.id.chat_main_back).setOnClickListener(new ChatBackClickListener(this));
		findViewById(R.id.chat_main_more).setOnClickListener(new ChatMoreClickListener(this));
		findViewById(R.id.chat_main_leave_words).setOnClickListener(new ChatLeaveWordsClickListener(this));
		findViewById(R.id.chat_main_other_juniors).setOnClickListener(new OtherJuniorsClickListener(this));
		childNameView = (TextView) findViewById(R.id.chat_main_child_name);
		emptyView = (TextView) findViewById(R.id.chat_main_empty);
		scrollLayout = (ScrollLayout) findViewById(R.id.chat_main_scroll);
		scrollLayout.setLooping(false);
		scrollLayout.setPageChangeListener(new ChatSharePageListener(this));

		// 孩子列表点击头像时带来该晚辈，否则为老人的第一个晚辈
		child = (Child) getIntent().getSerializableExtra("child");
		// With no extra and no children, child stays null, and loadChild shows an empty name and
		// builds a browser with no child id.
		if (child == null) {
			List children = AppContext.getChildren();
			if (children != null && children.size() > 0) {
				child = (Child) children.get(0);
			}
		}
		loadChild();
		// 弹出框要等窗口加入后才能显示，View.post在页面显示后才运行
		scrollLayout.post(new ChatPageLoadRunnable(this));
	}

	/**
	 * 为当前晚辈重新载入分享
	 */
	private void loadChild() {
		childNameView.setText(child == null ? "" : child.getJuniorCall());
		browser = new ShareBrowser(this, child == null ? null : child.getId());
		// Keeps the current filter, so switching child does not reset it.
		showShare(browser.refresh(shareType));
	}

	/**
	 * 以share为当前分享重建五页，并停在中间一页
	 */
	final void showShare(ShareMessage share) {
		// Set before the null check, so with no shares current becomes null and the next refresh
		// falls back to the first share.
		current = share;
		// Old pages are dropped each time and all five are created anew.
		scrollLayout.removeAllViews();
		if (share == null) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		emptyView.setVisibility(View.GONE);
		ArrayList previous = browser.getPrevious(share);
		ArrayList next = browser.getNext(share);
		// previous.get(0) is the nearest previous share and sits right beside the middle page. A
		// short list leaves an untagged empty page, so a single previous share gives an empty page
		// 0.
		scrollLayout.addView(createPage(previous.size() > 1 ? (ShareMessage) previous.get(1) : null));
		scrollLayout.addView(createPage(previous.size() > 0 ? (ShareMessage) previous.get(0) : null));
		scrollLayout.addView(createPage(share));
		scrollLayout.addView(createPage(next.size() > 0 ? (ShareMessage) next.get(0) : null));
		scrollLayout.addView(createPage(next.size() > 1 ? (ShareMessage) next.get(1) : null));
		scrollLayout.scrollToInitialPage();
	}

	/**
	 * 一条分享的页面：类型、发送时间、内容、描述和收藏按钮；share为null时是一个空页
	 */
	private View createPage(ShareMessage share) {
		if (share == null) {
			// A bare View carries no tag, which onSharePageChanged treats as nothing to move to.
			return new View(this);
		}
		View page = View.inflate(this, R.layout.chat_share_page, null);
		// Read back by onSharePageChanged to learn which share a page holds.
		page.setTag(share);
		((TextView) page.findViewById(R.id.chat_share_type)).setText(ShareMessage.typeNames[share.getType()]);
		boolean lunar = AppContext.getSetting().getCalendar() == CalendarType.LUNAR;
		((TextView) page.findViewById(R.id.chat_share_time)).setText(CommonUtil.formatRelativeTime(lunar, share.getSendTime()));
		if (!CommonUtil.isBlank(share.getDescri())) {
			((TextView) page.findViewById(R.id.chat_share_descri)).setText(share.getDescri());
		}
		Button collectButton = (Button) page.findViewById(R.id.chat_share_collect);
		// Read back by ChatCollectClickListener to learn which share to toggle.
		collectButton.setTag(share);
		showCollected(collectButton, share.isCollected());
		collectButton.setOnClickListener(new ChatCollectClickListener(this));

		View content;
		// Type 1 shows text, 2 a decoded image, 3 the play button labelled for voice, and every
		// other type the play button labelled for video.
		switch (share.getType()) {
			case 1:
				TextView textView = (TextView) page.findViewById(R.id.chat_share_text);
				textView.setText(share.getText());
				content = textView;
				break;
			case 2:
				ImageView imageView = (ImageView) page.findViewById(R.id.chat_share_image);
				int size = getResources().getDimensionPixelSize(R.dimen.chat_share_image_size);
				// Decoded down to the square thumbnail dimension; a missing or unreadable file
				// falls back to the library's default image.
				Bitmap bitmap = BitmapUtil.decodeBitmap(share.getImagePath(), size, size);
				if (bitmap == null) {
					bitmap = BitmapUtil.decodeDefaultBitmap(this, size, size);
				}
				imageView.setImageBitmap(bitmap);
				content = imageView;
				break;
			case 3:
				content = page.findViewById(R.id.chat_share_play);
				((Button) content).setText(R.string.chat_share_play_voice);
				break;
			default:
				content = page.findViewById(R.id.chat_share_play);
				((Button) content).setText(R.string.chat_share_play_video);
				break;
		}
		content.setVisibility(View.VISIBLE);
		// Tagged so ChatShareOpenListener can find the share to open.
		content.setTag(share);
		content.setOnClickListener(new ChatShareOpenListener(this));
		return page;
	}

	final void showCollected(Button collectButton, boolean collected) {
		collectButton.setSelected(collected);
		// Selected state and label change together, so the button reflects collected.
		collectButton.setText(collected ? R.string.chat_share_uncollect : R.string.chat_share_collect);
	}

	/**
	 * 打开分享：图片、视频按屏幕方向打开全屏页，文字打开文字页，语音直接播放；并标记为已读
	 */
	final void openShare(ShareMessage share, View view) {
		// The orientation at open time picks the portrait or landscape viewer for images and
		// video.
		boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		Intent intent = null;
		switch (share.getType()) {
			case 1:
				intent = new Intent(this, TextShowActivity.class);
				intent.putExtra("content", share.getText());
				break;
			case 2:
				MainService.recordEvent(this, TrackEvent.CLICK_CHAT_PAGE_VIEW_IMAGE);
				intent = new Intent(this, portrait ? ImageShowPortraitActivity.class : ImageShowActivity.class);
				intent.putExtra("imagePath", share.getImagePath());
				// 全屏图片至少和聊天页上显示的一样大
				intent.putExtra("minWidth", view.getWidth());
				intent.putExtra("minHeight", view.getHeight());
				break;
			case 3:
				MainService.recordEvent(this, TrackEvent.CLICK_CHAT_PAGE_PLAY_AUDIO_BTN);
				// Voice plays in place through SoundManager; intent stays null, so no page opens.
				SoundManager.getInstance().play(share.getFilePath());
				break;
			case 4:
				MainService.recordEvent(this, TrackEvent.CLICK_CHAT_PAGE_PLAY_VIDEO);
				intent = new Intent(this, portrait ? VideoShowPortraitActivity.class : VideoShowActivity.class);
				intent.putExtra("videoPath", share.getFilePath());
				break;
			default:
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		// Marked read locally first, so only the first open sends the storage message, whatever
		// the share type.
		if (!share.isRead()) {
			share.setRead(true);
			MainService.handleStorageMessage(1, MessagePool.obtain(8, share, 5));
		}
	}

	/**
	 * 收藏或取消收藏，结果由CollectCallback存入数据库
	 */
	final void toggleCollect(ShareMessage share, Button collectButton) {
		boolean collect = !share.isCollected();
		MainService.recordEvent(this, collect ? TrackEvent.CLICK_CHAT_PAGE_COLLECTED : TrackEvent.CLICK_CHAT_PAGE_UNCOLLECTED);
		Bundle data = new Bundle();
		data.putLong("id", share.getId());
		data.putInt("isCollect", collect ? 1 : 0);
		// msgId goes in only when not blank, while netPath is added even if null.
		if (!CommonUtil.isBlank(share.getMsgId())) {
			data.putString("msgId", share.getMsgId());
		}
		data.putString("netPath", share.getNetPath());
		MainService.handleStorageMessage(1, MessagePool.obtain(4, data, 5));
		// The local flag and button change right after the message is handed off, without waiting
		// for the stored result.
		share.setCollected(collect);
		showCollected(collectButton, collect);
	}

	/**
	 * 滑到了page页：滑动结束后以该页的分享为当前分享
	 */
	final void onSharePageChanged(int page) {
		ShareMessage share = (ShareMessage) scrollLayout.getChildAt(page).getTag();
		// An empty page, or a swipe back to the shown share, changes nothing.
		if (share == null || share == current) {
			return;
		}
		// Pages 0 and 1 hold previous shares; pages 3 and 4 hold next ones.
		MainService.recordEvent(this, page < 2 ? TrackEvent.CHAT_PAGE_SHARE_SLIDE_TO_PREVIOUS : TrackEvent.CHAT_PAGE_SHARE_SLIDE_TO_NEXT);
		// While set, onNewMessageReceived skips rebuilding and isBusy reports true. The post below
		// waits one millisecond per pixel of width, so a 1080-pixel layout waits 1080 ms.
		swiping = true;
		// ScrollLayout滑一页最多用页宽那么多毫秒
		handler.postDelayed(new ChatShareMoveRunnable(this, share), scrollLayout.getWidth());
	}

	/**
	 * MoreDialog的筛选：0 全部，1 文字，2 图片，3 音频，4 视频，7 收藏
	 */
	static void applyFilter(ChatPageActivity activity, int type) {
		// Stores the filter first so later refreshes from onNewMessageReceived keep it; the view
		// jumps to the first share under the new filter.
		activity.shareType = type;
		activity.showShare(activity.browser.refresh(type));
	}

	/**
	 * 切换到另一个晚辈
	 */
	final void switchChild(Child newChild) {
		if (codePopup != null) {
			// Popups built for the old child are closed before child changes.
			codePopup.dismissAll();
		}
		child = newChild;
		loadChild();
		// Runs on the activity's handler after this call returns, with child already set to the
		// new one.
		handler.post(new ChatPageRefreshRunnable(this));
	}

	/**
	 * 有新消息（ServiceHandler 5）：重新读取，仍停在正在看的分享上（取其刷新后的一份）
	 */
	public final void onNewMessageReceived() {
		ShareMessage first = browser.refresh(shareType);
		// When current is null or find returns null, the first share of the refresh is shown
		// instead.
		ShareMessage shown = current == null ? null : browser.find(current);
		// 滑动中时，滑动结束会以新分享重建页面
		if (!swiping) {
			showShare(shown != null ? shown : first);
		}
	}

	/**
	 * 有文件下载完成（ServiceHandler 6）：同新消息
	 */
	public final void onMessageSent() {
		onNewMessageReceived();
	}

	@Override
	public boolean isBusy() {
		// Busy while a dialog holds focus, a swipe is settling, or a sound is playing.
		return !focused || swiping || SoundManager.getInstance().isPlaying();
	}

	/**
	 * 退出登录（消息10）有了结果，MoreDialog锁定后RestartLoginTask即转到登录页
	 */
	@Override
	public void handleCmdResult(int cmd, JSONObject result) {
		if (cmd == 10) {
			MoreDialog.lock();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		focused = hasFocus;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainService.recordEvent(this, TrackEvent.ON_RESUME_STATE);
	}

	@Override
	protected void onStop() {
		MainService.recordEvent(this, TrackEvent.ON_STOP_STATE);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Open code popups are closed while the activity's window still exists.
		if (codePopup != null) {
			codePopup.dismissAll();
		}
		super.onDestroy();
	}
}
