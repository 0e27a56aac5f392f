/*
 * Plays a full-screen slideshow of the image paths passed in the launch intent, flipping every 30
 * seconds, with clicks on the flipper sent to an exit listener. onCreate adds up to five empty
 * container pages, fills the first two with image views and starts a progress task that is given
 * this activity. An empty path list finishes the activity.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 幻灯片
 */
public class SlidesActivity extends BaseActivity {

	ViewFlipper flipper;
	private int screenWidth;
	private int screenHeight;

	// 每两页之间的时间间隔
	int flipInterval = 30000;

	/**
	 * loadedIndex stays -1 here, while currentIndex and lastIndex are set to the last page filled
	 * in onCreate.
	 */
	int loadedIndex = -1;
	int currentIndex = -1;

	// 图片路径
	List imagePaths = new ArrayList();
	int lastIndex = 0;

	/**
	 * Builds a full-size image view that keeps the aspect ratio and decodes the image with the
	 * screen size. The bitmap is also stored as the view's tag, so code holding the view can reach
	 * it.
	 */
	public final ImageView createImageView(String imagePath) {

		Logger.info("SlidesActivity", "getImageView", "imagePath = " + imagePath);

		RelativeLayout.LayoutParams imageViewLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		ImageView imageView = new ImageView(this);
		Bitmap bitmap = BitmapUtil.decodeBitmap(imagePath, screenWidth,
				screenHeight);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(imageViewLp);
		imageView.setTag(bitmap);

		return imageView;
	}

	@Override
	protected final void initialize() {
		initialized = true;
		super.initialize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slides);

		flipper = (ViewFlipper) this.findViewById(R.id.viewfilpper);
		flipper.setOnClickListener(new SlidesExitClickListener(this));

		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();

		flipper.setFlipInterval(flipInterval);

		Intent intent = getIntent();
		if (intent == null) {
			Logger.error("SlidesActivity", "initData", "intent == null");
		} else {
			imagePaths = (ArrayList<String>) intent.getSerializableExtra("filePaths");

			if(imagePaths.size() == 0)
			{
				Logger.error("SlidesActivity", "initData", "没有图片供幻灯片使用");

				finish();
			}else{
				// 资源预处理
				for (int i = 0; i < 5 && i<imagePaths.size(); i++) {
					// At most five pages are created, fewer when there are fewer paths: three
					// paths give three empty containers.
					RelativeLayout rl = new RelativeLayout(this);
					rl.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
					flipper.addView(rl);
				}

				// 加载其中的前两页
				int i = 0;
				for (; i < 2 && i<imagePaths.size(); i++) {
					RelativeLayout rl = (RelativeLayout) flipper.getChildAt(i);

					// 添加组件
					rl.addView(this.createImageView((String) imagePaths.get(i)));
					// Each filled container keeps its path as its tag, marking which image it
					// holds.
					rl.setTag(imagePaths.get(i));
				}

				// i ends one past the last filled page. With three paths it stops at 2, so
				// lastIndex and currentIndex become 1; with one path both become 0.
				lastIndex = i - 1;
				currentIndex = lastIndex;

				flipper.startFlipping();

				new SlidesProgressTask(this).execute();
			}



		}
	}

	@Override
	protected void onDestroy() {

		// Stops the automatic flipping timer before the base teardown runs.
		if (null != flipper) {
			flipper.stopFlipping();
		}

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		MainService.recordEvent(this, TrackEvent.ON_STOP_STATE);
		super.onStop();
	}
}
