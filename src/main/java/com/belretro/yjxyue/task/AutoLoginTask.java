/*
 * Logs in again in the background with the account and password stored in the elderInfo
 * preferences. The server's response fills the global AppContext state (elder id, token, platform,
 * cursor, children and settings) and is saved back to preferences. MainService.timeOffset is also
 * set from the server time. Only when login returns true does onPostExecute hand the saved Message
 * to MainService.handleStorageMessage.
 */
package com.belretro.yjxyue.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.open.model.PlatformType;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.Child;
import com.belretro.yjxyue.model.FontSize;
import com.belretro.yjxyue.model.Setting;
import com.belretro.yjxyue.service.MainService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动登陆的异步任务
 *
 */
public final class AutoLoginTask extends AsyncTask
{
    private Context context;
    
    /**
     * Saved by login so onPostExecute can pass it on after a successful login.
     */
    private Message message;
    
    public AutoLoginTask(Context c)
    {
        this.context = c;
    }
    
    private Boolean login(Message... param)
    {
        message = param[0];
        
        boolean success = false;
        // The child cache is cleared before any check, so every early return leaves it empty or
        // partly filled.
        try {
            // 清空缓存
        	AppContext.clearChildren();
            
            // 先读取本地保存的账号和密码
            SharedPreferences sp = context.getSharedPreferences(
                    "elderInfo", Context.MODE_PRIVATE);
            String account = sp.getString("account", null);
            if (CommonUtil.isBlank(account))
                return false;
            
            String password = sp.getString("password", null);
            if (CommonUtil.isBlank(password))
                return false;
            
            // 进行登陆验证
            Bundle b = new Bundle();
            b.putString("account", account);
            b.putString("password", password);
            b.putString("loginType", String.valueOf(3));  //自动登陆类型
            String responseJson = AppContext.getInstance(context).requestLogin(b);
            
            // A non-JSON reply throws and is caught below, giving false.
            JSONObject result = new JSONObject(responseJson);
            
            // 获取服务器返回信号
            int errorCode = result.optInt("errorCode", 0);
            if (0 != errorCode)
            {
                return false;
            }
            
            // 如果格式正确则获取具体的信息
            String elderId = result.optString("elderId", null);
            if (null == elderId)
                return false;
            
            String eAccount = result.optString("accountNumber", null);
            if (null == eAccount)
                return false;
            
            String accessToken = result.optString("accessToken", null);
            if (null == accessToken)
            	return false;
            
            // -1 marks a missing platform or userType, since optInt returns it only when the key
            // is absent or not a number.
            int platform = result.optInt("platform", -1);
            if (-1 == platform)
            	return false;
            
            int type = result.optInt("userType", -1);
            if (-1 == type)
                return false;
            
            // 百度PCS独有的key
            String ecursor = null;
            // The cursor is read, applied and saved only for the BAIDU_PCS platform.
            if (platform == PlatformType.BAIDU_PCS.getValue())
            {
                ecursor = result.optString("ecursor", null);
                Logger.debug("AutoLoginTask", "LoginTask.onPostExecute", "cursor = " + ecursor);
            }
            
            // 获取关联子女的信息
            JSONArray elderAndYoungs = result.optJSONArray("elderAndYoungs");
            // A missing array means no children; a malformed item ends the login, and children
            // added before it stay in the cache.
            for (int i = 0; null != elderAndYoungs && i < elderAndYoungs.length(); ++i)
            {
            	JSONObject item = elderAndYoungs.optJSONObject(i);
            	if (null == item)
            		return false;
            	String childId = item.optString("userId", null);
            	if (null == childId)
            		return false;
            	String jCall = item.optString("ynickname", null);
            	if (null == jCall)
            		return false;
                int yfaceVersion = item.optInt("yfaceVersion", 0);
            	
            	Child child = new Child();
            	child.setId(childId);
            	child.setJuniorCall(jCall);
                child.setYfaceVersion(yfaceVersion);
            	AppContext.addChild(child);
            }
            
            // Global ids are set only after every child entry has been validated.
            AppContext.setElderId(elderId);
            AppContext.setAccessToken(accessToken);
            AppContext.setPlatform(platform);
            if (platform == PlatformType.BAIDU_PCS.getValue())
                AppContext.setCursor(ecursor);
            
            // success becomes true before the preference and settings writes, so an exception in
            // those later steps still returns true.
            success = true;
            
            // 保存登陆信息
            SharedPreferences.Editor editor = context.getSharedPreferences("elderInfo", Context.MODE_PRIVATE).edit();
            editor.putString("elderId", elderId);
            editor.putInt("platform", platform);
            editor.putString("accessToken", accessToken);
            if (null != elderAndYoungs)
                editor.putString("elderAndYoungs", elderAndYoungs.toString());
            if (platform == PlatformType.BAIDU_PCS.getValue())
                editor.putString("cursor", ecursor);
            editor.putInt("userType", type);
            if (null != elderAndYoungs)
                editor.putString("children", elderAndYoungs.toString());
            editor.putString("accessToken", accessToken);
            editor.putString("elderId", elderId);
            editor.putInt("platform", platform);
            editor.commit();
            
            // 获取服务器存储的设置
            JSONObject settingDto = result.optJSONObject("eldersettingDTO");
            // Server settings are optional; missing fields fall back to NORMAL font, slide open,
            // GREGORIAN calendar and a sound maximum of 7.
            if (null != settingDto)
            {
            	Setting setting = new Setting();
            	int fontSizeIndex = settingDto.optInt("fontSize", FontSize.NORMAL.getValue());
            	setting.setFontSize(FontSize.fromValue(fontSizeIndex));
            	int isOpenSlide = settingDto.optInt("isOpenSlide", 1);
            	// Any positive isOpenSlide counts as open; 0 or a negative value closes it.
            	setting.setOpen(isOpenSlide > 0);
            	int showTime = settingDto.optInt("showTime", CalendarType.GREGORIAN.getValue());
            	setting.setCalendar(CalendarType.fromValue(showTime));
            	int maxSoundSize = settingDto.optInt("soundMax", 7);
            	setting.setMaxSoundSize(maxSoundSize);
            	Logger.debug("AutoLoginTask", "AutoLoginTask.onPostExecute", "setting = " + setting);
            	
            	// 应用并保存到本地
            	AppContext.setSetting(setting);
            	setting.save(context);
            	
                // 保存版本号到本地
                int v = settingDto.optInt("setVersion", 0);
                SharedPreferences sp2 = context.getSharedPreferences("elderInfo", Context.MODE_PRIVATE);
                sp2.edit().putInt("setVersion", v).commit();
            }
            
            // 服务器现在的时间
            MainService.timeOffset = result.optLong("serverTime", System.currentTimeMillis()) - System.currentTimeMillis();
            Logger.info("AutoLoginTask", "AutoLoginTask.onPostExecute", "MainService.intervalBetweenServerAndLocal = " + MainService.timeOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return success;
    }
    
    @Override
    protected Object doInBackground(Object... params) {
        return login((Message[]) params);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        // login always returns a Boolean, so this unboxing cannot meet null.
        if ((Boolean) result)
        {
            MainService.handleStorageMessage(1, message);
        }
        super.onPostExecute(result);
    }
}
