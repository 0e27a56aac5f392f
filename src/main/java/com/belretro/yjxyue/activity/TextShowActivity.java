/*
 * Shows a block of text from the launch intent in a text view sized by the user's font setting,
 * with a back control. A missing intent shows an error toast and finishes.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.ToastUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;

/**
 * 文本显示类
 */
public class TextShowActivity extends BaseActivity {

	// 图片详情文本框
	private TextView noteTextView;

	// 返回按钮
	private RelativeLayout gobackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_show);

		noteTextView = (TextView) findViewById(R.id.activity_text_show_notetext);
		// getDimension returns pixels, and dividing by density gives the sp value setTextSize
		// expects. For example, 24dp at density 2.0 is 48px, and 48/2 gives 24.
		noteTextView.setTextSize(getResources().getDimension(
				AppContext.getSetting().getFontSize().getDimenResId())
				/ getResources().getDisplayMetrics().density);

		gobackLayout = (RelativeLayout) findViewById(R.id.activity_text_show_goback_rl);
		gobackLayout.setOnClickListener(new TextCloseClickListener(this));

		Intent intent = getIntent();
		if (intent == null) {
			ToastUtil.showToast(this, R.string.data_wrong, Toast.LENGTH_LONG);

			finish();
		} else {

			String content = intent.getStringExtra("content");
			if (!CommonUtil.isBlank(content)) {

				noteTextView.setText(content);
			}

		}
	}
}
