/*
 * Downloads each child's avatar from Baidu PCS to its local path in the background, then hands the
 * child list to StartActivity. A child is skipped when the version stored in "appConfig" under
 * "yfaceVersion" + elderId + childId is at least the child's current version and the file exists.
 * The stored version is raised only after a download returns 0. When the loop ends, the thread
 * waits until StartActivity.skipSplash becomes true, so the UI update in onPostExecute happens
 * only after the splash is skipped.
 */
package com.belretro.yjxyue.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretro.androidcore.net.FileDownloader;
import com.belretro.androidcore.e.JsonTask;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.activity.StartActivity;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.stat.AppPaths;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**任务描述：下载宝宝头像*/
public final class StartFaceDownloadTask extends JsonTask {

	/**宝宝集合对象**/
	private ArrayList<Child> faceList;

	/**构造方法*/
	public StartFaceDownloadTask(Context context) {
		super(context);
	}
	
	/**
	 * 加载宝宝头像
	 */
	private Void downloadFaces(ArrayList<Child>... list) {
		// Kept so onPostExecute can pass the same list to StartActivity.
		faceList = list[0];
		try {
			for (Child child : list[0]) {
				// 一个宝宝的头像出错不影响其余宝宝
				try {
					//获取应用配置
					SharedPreferences sp = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
					//宝宝头像key
					String faceKey = "yfaceVersion" + AppContext.getElderId() + child.getId();
					//获取宝宝头像版本号
					int version = sp.getInt(faceKey, 0);
					//宝宝头像存储地址
					String childFacePath = child.getFacePicturePath();
					//头像文件
					File facePng = new File(childFacePath);
					// For example, a stored version 3 with a child version 3 and an existing file
					// skips the download; version 4, or a deleted file, downloads it again.
					if (version >= child.getYfaceVersion() && facePng.exists()) {
						continue;
					}
					//对accessToken进行URL编码
					String accessToken = URLEncoder.encode(AppContext.getAccessToken(), "UTF-8");
					//百度云地址
					String url = "https://pcs.baidu.com/rest/2.0/pcs/file?method=download&access_token="+accessToken + "&path=";
					//获取平台类型
					AppContext.getPlatform();
					//对云盘中的头像路径进行URL编码
					url += URLEncoder.encode(AppPaths.getFacePath(AppContext.getElderId(), child.getId()), "UTF-8");
					// The version is saved only on state 0, so a failed download is tried again on
					// the next run.
					int state = FileDownloader.getInstance().downloadSecureFile(url, childFacePath);
					if (0 == state) {
						Logger.info("Login", "downloadFaceFile", "下载成功：childFacePath = " + childFacePath);
						//保存头像版本号
						sp.edit().putInt(faceKey, child.getYfaceVersion()).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Polls every 200 ms, which blocks this background thread until the flag is set.
			while (!StartActivity.skipSplash) {
				Thread.sleep(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	//后台下载头像
	@Override
	protected final Object doInBackground(Object... params) {
		return downloadFaces((ArrayList[]) params);
	}
	//下载完成后刷新引导页
	@Override
	protected final void onPostExecute(Object nothing) {
		super.onPostExecute(nothing);
		// The target is the static activity set by LoginTask, not the context passed to the
		// constructor; -1 is passed as the error code.
		if (UpdateUiState.activity instanceof StartActivity) {
			// 开始显示老人和宝宝的头像，如果没有宝宝头像就显示默认头像
			((StartActivity) UpdateUiState.activity).loadElderAndYoungs(faceList, -1);
		}
	}
}
