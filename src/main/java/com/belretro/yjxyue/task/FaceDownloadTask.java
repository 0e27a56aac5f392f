/*
 * Downloads each child's face picture when it is missing locally or older than the version the
 * server reports, tracking versions per elder and child in appConfig. It then opens
 * ChatPageActivity from UpdateUiState.activity and finishes the login screen.
 * UpdateUiState.activity must be set before the task runs.
 */
package com.belretro.yjxyue.task;

import android.content.Context;
import android.content.Intent;

import com.belretro.androidcore.net.FileDownloader;
import com.belretro.androidcore.e.DialogTask;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.activity.ChatPageActivity;
import com.belretro.yjxyue.activity.LoginActivity;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.stat.AppPaths;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

final class FaceDownloadTask extends DialogTask 
{
	FaceDownloadTask()
	{
	}
	
	@Override
	protected Object doInBackground(Object... params)
    {
        // params[0] is an ArrayList of Child objects.
        return downloadFaces((ArrayList[]) params);
    }
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
        // 进入聊天页
        Intent intent = new Intent(UpdateUiState.activity, ChatPageActivity.class);
        UpdateUiState.activity.startActivity(intent);
        
        // Only a login screen is finished; other activities stay on the back stack.
        if (UpdateUiState.activity instanceof LoginActivity)
        {
            ((LoginActivity)UpdateUiState.activity).finish();
        }
	}
	
	private Void downloadFaces(ArrayList... arg)
	{
        
        // An exception for one child is caught inside the loop, so the remaining children are
        // still processed.
        for (Child each : (ArrayList<Child>)arg[0])
        {
            try
            {
                // One version key for each elder and child pair, so switching accounts does not
                // reuse another elder's record.
                String key = "yfaceVersion" + AppContext.getElderId() + each.getId();
                int version = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE)
                        .getInt(key, 0);
                String childFacePath = each.getFacePicturePath();
                File file = new File(childFacePath);
                // A stored version of 2 with a server version of 3 triggers a download, as does a
                // missing file at any version.
                if (version < each.getYfaceVersion() || !file.exists())
                {
                    // 下载文件
                    String accessToken = AppContext.getAccessToken();
                    // Token and path are URL-encoded because they are placed into query
                    // parameters.
                    accessToken = URLEncoder.encode(accessToken, "UTF-8");
                    AppContext.getPlatform();
                    String path = AppPaths.getFacePath(AppContext.getElderId(), each.getId());
                    // 百度接口
                    path = URLEncoder.encode(path, "UTF-8");
                    String url = "https://pcs.baidu.com/rest/2.0/pcs/file?method=download&access_token="
                            + accessToken + "&path=" + path;
                    FileDownloader instance = FileDownloader.getInstance();
                    // 执行下载
                    int result = instance.downloadSecureFile(url, childFacePath);
                    // The version is saved only on result 0, so a failed download is tried again
                    // on the next run.
                    if (0 == result)
                    {
                        Logger.debug("Login", "downloadFaceFile", "下载成功：childFacePath = " + childFacePath);
                        // 保存版本号
                        context.getSharedPreferences("appConfig", Context.MODE_PRIVATE)
                                .edit()
                                .putInt(key, each.getYfaceVersion())
                                .commit();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
		return null;
	}
}
