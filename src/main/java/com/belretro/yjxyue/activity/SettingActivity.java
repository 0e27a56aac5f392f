package com.belretro.yjxyue.activity;

import com.belretro.androidcore.activity.BaseActivity;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
}
