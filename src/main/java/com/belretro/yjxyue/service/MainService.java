/*
 * Runs a long-lived Android service that takes numbered tasks from a shared message pool and turns
 * them into server requests or local work, and keeps cloud files, event logs and settings in step
 * with the server. Tasks are added through handleStorageMessage with code 1 from notifications,
 * the event logger, message sending and cloud file listing, and dispatchMessage maps each task
 * code to an endpoint, a worker pool or a database update. Cloud listings, from incremental diffs
 * or per-folder paging, are sorted into typed PutyFile records by folder and extension, saved once
 * each, and queued as tasks. Static fields (the activity clock, pending logs, the upload throttle)
 * are shared with every caller of the static methods. onCreate must run first, because it restores
 * saved logs, queues unfinished files, starts a MessageLoopThread and schedules the periodic
 * refresh.
 */
package com.belretro.yjxyue.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.belretro.androidcore.AppManager;
import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.net.BasicHttpClient;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.FileUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.open.cloud.CloudApi;
import com.belretro.open.cloud.CloudApiFactory;
import com.belretro.open.cloud.CloudFileInfo;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.SlidesActivity;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.MessagePool;
import com.belretro.yjxyue.model.PutyFile;
import com.belretro.yjxyue.model.Setting;
import com.belretro.yjxyue.model.ShareMessage;
import com.belretro.yjxyue.model.TimedId;
import com.belretro.yjxyue.network.RequestDispatcher;
import com.belretro.yjxyue.network.ResultForwarder;
import com.belretro.yjxyue.network.UrlBuilder;
import com.belretro.yjxyue.push.PushPrefs;
import com.belretro.yjxyue.sound.SoundManager;
import com.belretro.yjxyue.stat.AppPaths;
import com.belretro.yjxyue.stat.TrackEvent;
import com.belretro.yjxyue.task.AutoLoginTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live service sits in the static instance field, so the static helpers and logoffWhenEnd can
 * tell whether a newer instance has replaced this one.
 */
public class MainService extends Service {

	/** 实例 */
	static MainService instance = null;
	
	/**
	 * The user-activity clock in wall-clock milliseconds. recordEvent sets it, and so does
	 * showSlidesIfIdle while a sound plays. showSlidesIfIdle reads it to measure idle time.
	 */
	public static long lastActiveTime = System.currentTimeMillis();
	
	private static TimedId currentLogEntry;
	/**
	 * A raw list of TimedId entries that recordEvent fills. It is saved to the private file
	 * "handleLogs" in onDestroy and read back in onCreate.
	 */
	private static ArrayList pendingLogs = new ArrayList();
	/**
	 * Added to each local event time in recordEvent before the time is logged. It is 0 unless
	 * other code changes it.
	 */
	public static long timeOffset = 0L;
	/**
	 * The time of the last upload trigger from processPutyFile, used to allow at most one trigger
	 * per 60 seconds.
	 */
	private static long lastUploadTime = 0L;

	/**
	 * Set back to 0 on each onCreate.
	 */
	static int startAttempts = 0;
	
	/** ui循环 */
	public static Handler uiHandler = new ServiceHandler();
	
	/**
	 * true - 主服务正在运行
	 * false - 退出主服务
	 */
	boolean running = true;
	ExecutorService uploadExecutor = Executors.newFixedThreadPool(3);
	/** 用于发送留言的线程池 */
	ExecutorService messageExecutor = Executors.newFixedThreadPool(3);
	/**
	 * Created only once, by onStartFailed. It stays null while push works, and onDestroy shuts it
	 * down only if it exists.
	 */
	ScheduledThreadPoolExecutor pollScheduler = null;
	/** 用于运行 pushTestThread */
	ExecutorService pushTestExecutor = Executors.newFixedThreadPool(1);
	/** 定时刷新的调度线程池 */
	ScheduledThreadPoolExecutor refreshScheduler = null;
	/**
	 * This runs on the single-thread pushTestExecutor, submitted in onCreate.
	 */
	Thread pushTestThread = new PushTestThread(this);
	/**
	 * 在同步块中存入(1)或取出(2)消息
	 * 
	 * @param what
	 * @param msg
	 * @return
	 */
	public synchronized static Message handleStorageMessage(int what, Message msg) {
		Message re = null;
		// Code 1 hands msg to the pool and returns null. Code 2 returns the next pooled message,
		// or null when the pool is empty. Any other code does nothing and returns null. The lock
		// is the class lock that recordEvent also holds, so callers of both methods run one at a
		// time.
		switch (what) {
			case 1: 
				MessagePool.recycle(msg);
				break;
			case 2:
				re = MessagePool.obtain();
				break;
		}
		return re;
	}
	
	private Serializable readSerializedFile(String fileName) {
		// Returns null when the file is missing or cannot be read. The caller must treat null as
		// "nothing saved".
		File logFile = getFileStreamPath(fileName);
		if (!logFile.exists()) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable toRead = null;
		try {
			fis = openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			toRead = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
			
		} catch (Exception e) {
			e.printStackTrace();
			// A class version mismatch can never be read back, so the file is deleted and the next
			// write starts fresh. Other read errors leave the file in place.
			if (e instanceof InvalidClassException) {
				// 如果写入时对应的类的版本跟当前版本不一致
				// 则反序列化时会发生此异常
				// 此时删除该文件，以后覆盖
				getFileStreamPath(fileName).delete();
			}
		} finally {
			// Each close has its own try, so a stream that was never opened (still null) cannot
			// stop the other from closing or replace the return value.
			try {
				ois.close();
			} catch (Exception e2) {
			}
			try {
				fis.close();
			} catch (Exception e2) {
				
			}
		}
		return toRead;
	}
	
	private boolean writeSerializedFile(Serializable toWrite, String fileName) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier file of the same name, so each save stores only
			// the list passed in. Any failure returns false after the streams are closed.
			fos = openFileOutput(fileName, MODE_PRIVATE);
			
			oos = new ObjectOutputStream(fos);
			oos.writeObject(toWrite);
			oos.flush();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e2) {
			}
			try {
				fos.close();
			} catch (Exception e2) {
				
			}
		}
		return true;
	}
	
	/**
	 * 按 appConfig 中的 refreshRate（秒）定时执行刷新任务
	 */
	static void scheduleRefresh(MainService service) {
		// refreshRate is stored in seconds and defaults to 60. For example, 30 gives 30 × 1000 =
		// 30000 ms between runs.
		long period = service.getApplicationContext().getSharedPreferences("appConfig", Context.MODE_PRIVATE).getInt("refreshRate", 60) * 1000;
		if (service.refreshScheduler == null) {
			service.refreshScheduler = new ScheduledThreadPoolExecutor(3);
		}
		// With a fixed delay, each wait starts when the previous RefreshTask ends, so slow runs
		// never overlap. The first run comes after 100 ms. Each call adds another repeating task
		// to the same pool.
		service.refreshScheduler.scheduleWithFixedDelay(new RefreshTask(service), 100L, period, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 幻灯片已开启、3分钟无操作、当前在聊天页且未在忙碌或播放声音时，启动幻灯片
	 */
	static void showSlidesIfIdle(MainService service) {
		boolean shouldShow;
		// Every check must pass. The slide feature is on, the last activity is at least 180000 ms
		// (3 minutes) old, the front activity is a ChatPageActivity that is not busy, and no sound
		// is playing.
		if (!AppContext.getSetting().isOpen()) {
			shouldShow = false;
		} else if (lastActiveTime + 180000L > System.currentTimeMillis()) {
			shouldShow = false;
		} else {
			// getCurrentActivity may return null. null matches neither instanceof test, so no
			// slides are shown.
			BaseActivity activity = (BaseActivity) AppManager.getInstance().getCurrentActivity();
			if (activity instanceof SlidesActivity) {
				shouldShow = false;
			} else if (!(activity instanceof ChatPageActivity)) {
				shouldShow = false;
			} else if (activity instanceof ChatPageActivity && activity.isBusy()) {
				shouldShow = false;
			} else if (SoundManager.getInstance().isPlaying()) {
				// A playing sound counts as activity, so the 3-minute wait starts again once
				// playback stops.
				lastActiveTime = System.currentTimeMillis();
				shouldShow = false;
			} else {
				shouldShow = true;
			}
		}
		if (shouldShow) {
			ArrayList<String> filePaths = new ArrayList<String>();
			// If the elder has no stored local paths (null or an empty list), the method returns
			// quietly without a warning.
			ArrayList paths = PutyFileDao.create(service).getLocalPaths(AppContext.getElderId());
			if (paths != null && paths.size() != 0) {
				for (String path : (ArrayList<String>) paths) {
					try {
						if (new File(path).exists()) {
							filePaths.add(path);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Only paths of files that still exist on disk are kept. If none are left, a
				// warning is logged and no activity starts.
				if (filePaths.size() == 0) {
					Logger.warn("MainService", "slides", "经过是否存在该图片的筛选后，没有幻灯片所要展示的图片");
					return;
				}
				Intent intent = new Intent(service, SlidesActivity.class);
				intent.putExtra("filePaths", filePaths);
				// The start comes from a Service context, not an Activity, so the new-task flag is
				// needed to open an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				service.startActivity(intent);
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Logger.debug("MainService", "onBind", "onBind");
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Each service start saves a new random UUID through PushPrefs before the push test thread
		// is submitted.
		PushPrefs.setPushMsg(this, CommonUtil.randomUuid());
		startAttempts = 0;
		pushTestExecutor.submit(pushTestThread);
		Logger.info("MainService", "loadMemory", "加载内存...");
		// pendingLogs is static and can outlive the service within the same process. The saved
		// file is read only when memory holds no entries, so newer in-memory logs are never
		// replaced by older ones from disk.
		if (null == pendingLogs || 0 == pendingLogs.size()) {
			Serializable toRead = readSerializedFile("handleLogs");
			if (null != toRead) {
				pendingLogs = (ArrayList) toRead;
			}
			if (null == pendingLogs) {
				pendingLogs = new ArrayList();
			}
		}
		// 加载未完成的文件
		loadUnfinishedFiles();
		// Runs after loadUnfinishedFiles, so the loop thread already exists when the first refresh
		// runs 100 ms later.
		scheduleRefresh(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 从通知打开应用时，加入通知携带的任务
		Message task = intent == null ? null : (Message) intent.getParcelableExtra("task");
		// After the system restarts the service the intent can be null. Only a parcelable "task"
		// extra is queued, as pool code 1.
		if (task != null) {
			handleStorageMessage(1, task);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 推送测试三次都失败，推送不可靠：按刷新周期拉取未读消息
	 */
	final void onStartFailed() {
		// The null check means a repeated push failure never creates a second poller. The period
		// is read the same way as in scheduleRefresh, refreshRate seconds × 1000.
		if (pollScheduler == null) {
			long period = getApplicationContext().getSharedPreferences("appConfig", Context.MODE_PRIVATE).getInt("refreshRate", 60) * 1000;
			pollScheduler = new ScheduledThreadPoolExecutor(1);
			pollScheduler.scheduleWithFixedDelay(new PollTask(null), 100L, period, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * 服务结束（退出登录）且没有新启动的服务时，丢弃该老人尚未处理的消息
	 */
	final void logoffWhenEnd() {
		if (!running && instance == this) {
			// Drains the pool until obtain returns null. This happens only if this instance has
			// stopped and no newer instance has taken over the static instance field.
			while (MessagePool.obtain() != null) {
			}
		}
	}
	
	private void loadUnfinishedFiles() {
		try {
			// 依次处理未完成的文件
			PutyFileDao dao = PutyFileDao.create(this);
			// Each PutyFile the DAO returns for the current elder is queued with third argument 2.
			// saveFileInfoList uses 1 for new files.
			List<PutyFile> unfinishedFiles = dao.getFinishedFiles(AppContext.getElderId());
			Logger.debug("MainService", "onCreate", "未下载完的文件：putyFiles = " + unfinishedFiles);
			for (PutyFile putyFile : unfinishedFiles) {
				handleStorageMessage(1, MessagePool.obtain(1, putyFile, 2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Started outside the try, so a database failure above still leaves the loop thread
		// running.
		new MessageLoopThread(this).start();
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("MainService", "onDestroy", "onDestroy");
		// Clearing running signals the worker loops to stop. Pending logs are written to disk, an
		// empty list too, so logs already uploaded are not loaded again at the next start.
		running = false;
		// With the executor's default policy, shutdown cancels later periodic runs but lets a run
		// already in progress finish.
		if (refreshScheduler != null) {
			refreshScheduler.shutdown();
		}
		if (pollScheduler != null) {
			pollScheduler.shutdown();
		}
		// 保存日志
		Logger.info("MainService", "loadMemory", "保存内存...");
		if (null != pendingLogs) {
			writeSerializedFile(pendingLogs, "handleLogs");
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Logger.debug("MainService", "onUnbind", "onUnbind");
		return super.onUnbind(intent);
	}
	
	public static void reportSoundSize(Context ctx){
		int maxSoundSize = -1;
		
		try {
			if (AppContext.getSetting() != null) {
				maxSoundSize = AppContext.getSetting().getMaxSoundSize();
			}
			// Values outside 0..10, including the -1 used when no setting exists, fall back to 7.
			// For example, a stored 12 becomes 7.
			if (maxSoundSize < 0 || maxSoundSize > 10){
				maxSoundSize = 7;// 默认
			}
			System.out.println("soundSize = " + maxSoundSize);
			SoundManager.getInstance().init(ctx,
					maxSoundSize,
					new PlaybackListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void recordEvent(Context context, TrackEvent e) {
		// The activity clock is updated before the filter, so stop and resume events still count
		// as user activity for the slide timer, even though they are never logged.
		lastActiveTime = System.currentTimeMillis();
		if ((e == TrackEvent.ON_STOP_STATE) || (e == TrackEvent.ON_RESUME_STATE)) {
			return;
		}
		// Timestamps are the local time plus timeOffset. For example, with an offset of 5000 ms an
		// event at local time T is logged as T + 5000.
		long time = lastActiveTime + timeOffset;
		currentLogEntry = new TimedId(e.getCode(), time);
		pendingLogs.add(currentLogEntry);
		StatService.onEvent(context, String.valueOf(e.getCode()), "pass");
		
		// At 100 entries the whole batch becomes JSON of the form
		// {"logs":[{"eventId":…,"opetime":…},…]} and is queued as task 3, which dispatchMessage
		// posts to the elderOpeLog endpoint.
		if (pendingLogs.size() >= 100) {
			JSONObject jsonRoot = new JSONObject();
			JSONArray array = new JSONArray();
			String eventLog = "";
			try {
				for (TimedId entry : (List<TimedId>) pendingLogs) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("eventId", entry.getId());
					jsonObject.put("opetime", entry.getTimestamp());
					array.put(jsonObject);
				}
				jsonRoot.put("logs", array);
				eventLog = jsonRoot.toString();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("logs", eventLog);
			bundle.putString("platform", "android");
			
			handleStorageMessage(1, MessagePool.obtain(3, bundle, 3));
			
			// A new list replaces the old one instead of clearing it, so the entries already
			// packed into the queued bundle are not touched.
			pendingLogs = new ArrayList();
		}
	}
	
	/**
	 * 发送留言给亲友，并上报发送状态
	 * @param msg：obj 为含 source 和 content 的 Bundle
	 * @param localMsgId：本地消息 ID
	 */
	protected final void sendLeaveMessage(Message msg, String localMsgId) {
		// Status 2 means failure and 1 means success. It starts at 2, so an offline device, an API
		// failure, a nonzero err_code or any exception is reported as a failure.
		int status = 2;
		try {
			if(!BasicHttpClient.isNetworkAvailable(this)){
				//断网或网络不可用
				uiHandler.sendMessage(MessagePool.obtain(2, "留言发送失败，网络暂不可用", 0));
				status = 2;
			}else{
				Bundle bundle = (Bundle)msg.obj;
				
				String source = bundle.getString("source", null);
				
				String target = bundle.getString("content", null);
				
				CloudApi capi =  CloudApiFactory.create(AppContext.getPlatform(), AppContext.getAccessToken());
				Map<String,String> paramMap = new HashMap<String, String>();
	
				paramMap.put("source", source);
				paramMap.put("target", target);
				Map<String,Object> resultMap = capi.copy(paramMap);
				// The cloud copy call returns null on failure. Otherwise err_code must parse to 0
				// for the send to count as successful.
				if(resultMap == null){
					uiHandler.sendMessage(MessagePool.obtain(2, "留言发送失败，请检查是否联网正常", 0));
					status = 2;
				}else if(Integer.parseInt(resultMap.get("err_code").toString()) != 0){
					uiHandler.sendMessage(MessagePool.obtain(2, "留言发送失败，请检查是否联网正常", 0));
					status = 2;
				}else{
					status = 1;
					uiHandler.sendMessage(MessagePool.obtain(2, "留言已发出，等待亲友接收", 0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// This runs in finally, so every call queues exactly one task 12 with msgId and
			// status, which dispatchMessage posts to eldermsgStatus.
			Bundle bundle = new Bundle();
			bundle.putString("msgId", localMsgId);
			bundle.putInt("status", status);
			handleStorageMessage(1, MessagePool.obtain(12, bundle, 5));
		}
	}
		
	/**
	 * 处理下载后的 PutyFile，按类型更新数据库并通知界面
	 */
	protected final void processPutyFile(PutyFile putyFile) {

		PutyFileDao dao = PutyFileDao.create(this);
		int type = putyFile.getType();
		
		switch(type)
		{
		case 1:
			// Text files are finished only when their text can be loaded. A blank file leaves the
			// record unsaved and not done, so it can be handled again later.
			if(CommonUtil.isBlank(putyFile.getText())){
				String msgContent = FileUtil.readFile(putyFile.getLocalPath());
				if (!CommonUtil.isBlank(msgContent)) {
					putyFile.setText(msgContent);
					putyFile.markDone();
					dao.save(putyFile);
				}
			}
			break;// 文本消息
		case 2:
            putyFile.markDone();
            long id = dao.save(putyFile);
			Logger.log("MainService", "result = " + id);
			break;
		case 3:
			putyFile.markDone();
			dao.save(putyFile);
			break;
		case 4:
			putyFile.markDone();
			dao.save(putyFile);
			break;
		case 5:			
			// Type 5 is a description file. Its content is copied into the matching record, and
			// only when at least one row was updated are its own record and local file removed.
			int count = dao.updateDescri(putyFile, FileUtil.readFile(putyFile.getLocalPath()));
			if(count>0)
			{
				//描述txt下载完成
				dao.delete(putyFile);
				//删除本地文件
				File file = new File(putyFile.getLocalPath());
				if(file.exists())
				{
					file.delete();
				}
				
			}
			
			break;
		case 6:
			dao = PutyFileDao.create(this);
			
			// Type 6 has its path stored as a description path. Its record is deleted only when a
			// row was updated, and its local file is kept.
			count = dao.updateDescriPath(putyFile);
			if(count > 0)
			{
				dao.delete(putyFile);
			}
			break;
		}
		
		//activity 显示
		uiHandler.sendMessage(MessagePool.obtain(6, null, 0));
		 // Only types 1 to 4 from a transfer type other than 1 can start an upload, and at most
		 // once per 60 seconds. For example, two pictures finished 20 s apart send one upload
		 // trigger, for the first picture only.
		 boolean shouldUpload = 
				 (putyFile.getTransferType() != 1) &&
				 ((putyFile.getType() == 1) || 
						 (putyFile.getType() == 2)||
						 (putyFile.getType() == 3)||
						 (putyFile.getType() == 4)) &&
				 ((System.currentTimeMillis() - lastUploadTime) > 60*1000);
		 
		 
		 // The timestamp is set before the UI message is sent, so the next 60-second window starts
		 // from this trigger.
		 if (shouldUpload) {
			 lastUploadTime = System.currentTimeMillis();
			 uiHandler.sendMessage(MessagePool.obtain(1, null, 0));
		 }
	}
	
	protected final void dispatchMessage(Message msg) throws JSONException{
		 Bundle bundle;
		 // Codes 1, 2 and 8 do their work here or on messageExecutor. The other listed codes
		 // become GET or POST requests to the named endpoint with the given callback. Unknown
		 // codes are ignored.
		 switch (msg.what) {
	        case 3:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "elderOpeLog"), msg, null);
	            break;
	        case 10:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "logout"), 
	                    msg, new ResultForwarder());
	            break;
	        case 5:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "updatepcsoauth"),
	                    msg, null);
	            break;
	        case 9:
	        	RequestDispatcher.getRequest(this, UrlBuilder.buildUrl(this, "eldermsgGet"),
	                    msg, new ReceiveMessageCallback(this));
	        	break;		
	        case 1:
	        	messageExecutor.submit(new TranslateTask(this, msg));
	        	break;
	        case 11:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "eldermsgSend"),
	        			msg, new SendMessageCallback(this));
	        	break;
	        case 12:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "eldermsgStatus"),
	        			msg, null);
	            break;
	        case 14:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "eldermsgRead"),
	        			msg, null);
	            break;
	        case 16:
	        	RequestDispatcher.getRequest(this, UrlBuilder.buildUrl(this, "eldermsgListUnRead"),
	                    msg, new PullMessagesCallback(this));
	            break;
	        case 17:
	        	RequestDispatcher.getRequest(this, UrlBuilder.buildUrl(this, "eldermsgListRead"),
	        			msg, new SyncMessagesCallback(this));
	        	break;
	        case 4:
	        	RequestDispatcher.postRequest(this, UrlBuilder.buildUrl(this, "msgCollect"), 
	            		msg, new CollectCallback(this));
	        	break;
	        case 8:
	        	// The shared message is marked in the database and the UI is told before the read
	        	// report is built.
	        	PutyFileDao.create(this).updateIsDir((ShareMessage) msg.obj);
	        	uiHandler.sendMessage(MessagePool.obtain(5, null, 0));
	        	bundle = new Bundle();
	        	ShareMessage shareMessage = (ShareMessage) msg.obj;
	        	if (!CommonUtil.isBlank(shareMessage.getMsgId())) {
	        		bundle.putString("msgId", shareMessage.getMsgId());
	        	} else {
	        		// The read report uses msgId when present, otherwise netPath. If both are
	        		// blank, nothing is reported.
	        		if (CommonUtil.isBlank(shareMessage.getNetPath())) {
	        			break;
	        		}
	        		bundle.putString("netPath", shareMessage.getNetPath());
	        	}
	        	handleStorageMessage(1, MessagePool.obtain(14, bundle, 5));
	        	break;
	        case 2:
	        	Setting setting = (Setting) msg.obj;
	        	bundle = new Bundle();
	        	bundle.putInt("fontSize", setting.getFontSize().getValue());
	        	bundle.putInt("soundMax", setting.getMaxSoundSize());
	        	bundle.putInt("showTime", setting.getCalendar().getValue());
	        	bundle.putInt("isOpenSlide", setting.isOpen() ? 1 : 0);

	        	String url = UrlBuilder.buildUrl(this, "updateESet");
	        	AppContext ac = AppContext.getInstance(this);
	        	// The post runs on the calling thread. A response that is not valid JSON throws
	        	// JSONException to the caller.
	        	String response = ac.post(url, bundle);
	        	JSONObject json = new JSONObject(response);
	        	int errorCode = json.optInt("errorCode", 0);
	        	// Code 0 saves the settings locally. Code 110 passes the same message to
	        	// AutoLoginTask. Any other code drops the change without saving it.
	        	switch (errorCode) {
	        		case 0:setting.save(this);return;
	        		case 110:new AutoLoginTask(this).execute(new Message[]{msg});return;
	        		default:return;
	        	}
	            
	        default:
	            break;
	        }	
	}
	
	void pullPcsFileList() throws JSONException{
		String url;
		int errorCode ;
		// Pages through each media folder of each child. The read position is kept separately for
		// each folder, elder and child.
		for(Child child : (ArrayList<Child>) AppContext.getChildren()){
			AppContext.getPlatform();
			String userDirPath = AppPaths.getUserDirPath(AppContext.getElderId(), child.getId());
			for(String path : AppPaths.MEDIA_DIRS){
				String index = path+AppContext.getElderId()+child.getId();
				// The key joins the folder, the elder id and the child id. A new combination
				// starts at offset 0.
				int offset = getApplicationContext().getSharedPreferences("appConfig", Context.MODE_PRIVATE).getInt(index, 0);
				String filePath = userDirPath + path;
				String response = null;
				JSONObject json = null;
					// The range asks for entries offset to offset+100, sorted by time from oldest
					// to newest.
					url = "https://" + "pcs.baidu.com" + "/rest/2.0/pcs/file?method=list&by=time&order=asc"+"&access_token="+AppContext.getAccessToken()+"&path="+filePath+"&limit="+offset+"-"+(offset+100);
					Logger.debug("MainService", "pcsBigCloudDisk", "path = "+filePath+", limit = "+offset+"-"+(offset+100));
					response = BasicHttpClient.fetchSecurePage(url);
					// A blank response is given error code 31066, so the parse below is skipped
					// and the offset stays the same.
					if(CommonUtil.isBlank(response)){
						errorCode = 31066;
					}else{
						json = new JSONObject(response);
						errorCode = json.optInt("error_code", 0);
					}
				
				if(errorCode == 0){
					JSONArray jsonArray = json.optJSONArray("list");
					List<CloudFileInfo> dfs = new ArrayList<CloudFileInfo>();
					for(int i = 0 ; i < jsonArray.length() ; i++){
						JSONObject jobj = jsonArray.optJSONObject(i);
						CloudFileInfo df = new CloudFileInfo();
						df.isDeleted = false;
						df.path = jobj.optString("path");
						df.ctime = jobj.optLong("ctime");
						df.mtime = jobj.optLong("mtime");
						df.size = jobj.optLong("size");
						df.isDir = (jobj.optInt("isdir") == 0)? false : true;
						dfs.add(df);
					}
				
					// The offset grows by the number of entries received and is saved with commit
					// before they are stored. For example, offset 0 and 37 entries means the next
					// call starts at 37.
					if(dfs.size() > 0){
						offset += dfs.size();
						getApplicationContext().getSharedPreferences("appConfig", Context.MODE_PRIVATE).edit().putInt(index, offset).commit();
						saveFileInfoList(dfs);
					}
				}
					
			}
		}

	}

	private void saveFileInfoList(List<CloudFileInfo> dfs) {
		for(CloudFileInfo df : dfs){
			// Directories are skipped. For files, type stays -1 unless the path names a known
			// child and a known folder with a matching extension.
			if(!df.isDir){
				Child child = new Child();
				int type = -1;
				String filePath = df.path;
				if(!CommonUtil.isBlank(filePath)){
					Child matched = null;
					// The first child whose id appears anywhere in the path is used. A path that
					// names no child keeps type -1.
					for(Child c : (ArrayList<Child>) AppContext.getChildren()){
						if(filePath.contains(c.getId())){
							matched = c;
							break;
						}
					}
					if(matched != null){
						child.setId(matched.getId());
						// The .msg check is case-sensitive. Picture, audio and video extensions
						// are compared in lower case, but .descri is not. For example,
						// "…/pic/a.JPG" becomes type 2, while "…/pic/a.DESCRI" stays -1.
						if(filePath.contains("/msg/")){
							if(filePath.endsWith(".msg")){
								type = 1;	
							}else{
								type = -1;
							}
						}else{
						Locale locale = Locale.getDefault();
						// In the picture folder, mp3 and amr files become type 6. In the audio
						// folder, the same extensions become type 3.
						if(filePath.contains("/pic/")){
							if(filePath.toLowerCase(locale).endsWith(".png")
									|| filePath.toLowerCase(locale).endsWith(".jpg")
									|| filePath.toLowerCase(locale).endsWith(".jpeg")){
								type = 2; 
							}
							else if(filePath.endsWith(".descri")){
								type = 5;
							}						
							else if(filePath.toLowerCase(locale).endsWith(".mp3")
									|| filePath.toLowerCase(locale).endsWith(".amr")){
								type = 6;
							}else{
								type = -1;
							}
						}else if(filePath.contains("/audio/")){
							if(filePath.toLowerCase(locale).endsWith(".mp3")
									|| filePath.toLowerCase(locale).endsWith(".amr")
									|| filePath.toLowerCase(locale).endsWith(".wav")){
								type = 3;
							}
							else if(filePath.endsWith(".descri")){
								type = 5;
							}
							else{
								type = -1;
							}
						}else if(filePath.contains("/video/")){
							if(filePath.toLowerCase(locale).endsWith(".mp4")
									|| filePath.toLowerCase(locale).endsWith(".3gp")
									|| filePath.toLowerCase(locale).endsWith(".3g2")){
								type = 4;
							}
							else if(filePath.endsWith(".descri")){
								type = 5;
							}
							else{
								type = -1;
							}
						}
						}
					}
				}
				// Files already in the database are skipped, so repeated listings never queue the
				// same file twice. A new file is queued only if the save returns a positive id.
				if(-1 != type){
					PutyFile putyFile = PutyFile.fromOpenFile(df, AppContext.getElderId(), child.getId());
					putyFile.setType(type);
					PutyFileDao dao = PutyFileDao.create(this);
                    if (dao.exists(putyFile)) {
                        continue;
                    }
                    long id = dao.save(putyFile);
                    if(id >0) {
                        putyFile.setId(id);
                        handleStorageMessage(1, MessagePool.obtain(1, putyFile, 1));
                    }
				}else{
					Logger.debug("MainService", "saveFileInfoToDatabase", "type == -1");
				}
			}
		}
	}

	/**
	 * 从网盘拉取已上传的文件列表
	 */
	protected final void syncDiffFiles() {
		CloudApi capi =  CloudApiFactory.create(AppContext.getPlatform(), AppContext.getAccessToken());
		Map<String,Object> resultMap;
		Map<String,String> paramMap = new HashMap<String, String>();
		// A blank cursor becomes null, so the first diff request carries no cursor.
		if(CommonUtil.isBlank( AppContext.getCursor())){
			AppContext.setCursor(null);
		}
		String cursorBeforeSync = AppContext.getCursor();
		boolean hasChanges = false;
		boolean hasMore = true;
		List<CloudFileInfo> commonFileInfos = new ArrayList<CloudFileInfo>();
		List<CloudFileInfo> temp = null;
		// Pages are requested until diff_has_more is false or the response has an err_code. The
		// cursor moves forward after each page that returns a nonblank one.
		while(hasMore){
			paramMap.put("diff_cursor", AppContext.getCursor());
			resultMap = capi.diff(paramMap);
			Object errCode = resultMap.get("err_code");
			if(errCode == null){
				hasMore = (Boolean) resultMap.get("diff_has_more");
				// The cursor is stored in AppContext right away, before any file is saved, so the
				// next diff starts from this position.
				if(!CommonUtil.isBlank((String)resultMap.get("diff_cursor"))){
					AppContext.setCursor((String)resultMap.get("diff_cursor"));
				}
				temp =(List<CloudFileInfo>) resultMap.get("list");
				if(temp != null && temp.size() > 0){
					commonFileInfos.addAll(temp);
					temp = null;
					hasChanges = true;
				}
				Logger.debug("MainService", "onCreate_run", "commonFileInfos = "+temp);
			}else{
				hasMore = false;
			}
		}

		System.out.println("before sort: "+commonFileInfos);
		// All pages are sorted together by TimeComparator before saving, so tasks are queued in
		// that order.
		Collections.sort(commonFileInfos, new TimeComparator(this));
		System.out.println("after sort: "+commonFileInfos);
		saveFileInfoList(commonFileInfos);
		//保存完文件，更新cursor
		if(hasChanges){
			if(!CommonUtil.isBlank( AppContext.getCursor())){
				// The new cursor is reported as task 5 (updatepcsoauth) only if some page returned
				// files and the cursor actually changed during this sync.
				if(AppContext.getCursor().equals(cursorBeforeSync)){

				}else{
					//将新的 cursor 上报服务器
					Bundle bundle = new Bundle();
					bundle.putString("cursor", AppContext.getCursor());	
					handleStorageMessage(1, MessagePool.obtain(5, bundle, 5));
				}
			}
		}
	
	}
}
