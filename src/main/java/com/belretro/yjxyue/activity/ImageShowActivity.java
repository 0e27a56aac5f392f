/*
 * Shows one image file full screen with back, zoom-in and restore controls. onCreate reads
 * imagePath and optional minWidth/minHeight from the intent, decodes the file at screen size or
 * falls back to the default bitmap, and hands it to the FlexibleImageView, which is also given
 * this activity. Zoom-in uses the view's fit size, read once and cached in fitWidth/fitHeight.
 * onDestroy recycles the decoded bitmap.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;
import com.belretro.androidcore.view.FlexibleImageView;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.service.MainService;
import com.belretro.yjxyue.stat.TrackEvent;

import java.io.File;

/**
 * 放大显示图片，横屏
 */
public class ImageShowActivity extends BaseActivity {

    /**
     * 图片
     */
    FlexibleImageView imageView;

    int screenWidth;
    int screenHeight;

    int statusBarHeight = 0;

    Bitmap bitmap = null;

    RelativeLayout zoomInLayout;

    /**
     * 最佳宽度、高度（用于首次放大）
     */
    int fitWidth = -1;
    int fitHeight = -1;

    // 放大到最佳尺寸，最佳尺寸在首次放大时读取
    static void zoomIn(ImageShowActivity activity) {
        // -1 marks the fit size as not yet read, so it is taken from the view on the first zoom
        // and every later zoom reuses that same size.
        if (activity.fitWidth == -1 || activity.fitHeight == -1) {
            activity.fitWidth = activity.imageView.getFitWidth();
            activity.fitHeight = activity.imageView.getFitHeight();
        }
        activity.imageView.zoomTo(activity.fitWidth, activity.fitHeight);
    }

    // 还原图片
    static void restoreImage(ImageShowActivity activity) {
        activity.imageView.restore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_show);
        super.onCreate(savedInstanceState);

        imageView = (FlexibleImageView) findViewById(R.id.activity_image_show_main);
        WindowManager wm = this.getWindowManager();
        // Display width and height give the size in the current orientation, and both are later
        // passed as the decode bounds.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        imageView.setActivity(this);

        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageShowLayoutListener(this));

        findViewById(R.id.activity_image_show_goback_rl).setOnClickListener(new ImageShowBackClickListener(this));

        zoomInLayout = (RelativeLayout) findViewById(R.id.activity_image_show_zoomin_rl);
        zoomInLayout.setOnClickListener(new ImageShowZoomInClickListener(this));

        findViewById(R.id.activity_image_show_restore_rl).setOnClickListener(new ImageShowRestoreClickListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            // 注意，设置的是最小的大小
            int minWidth = intent.getIntExtra("minWidth", 0);
            int minHeight = intent.getIntExtra("minHeight", 0);
            // A zero or negative value, which is also what an absent extra gives, leaves the
            // view's minimum size as it is.
            if (minWidth > 0) {
                imageView.setMinimumWidth(minWidth);
            }
            if (minHeight > 0) {
                imageView.setMinimumHeight(minHeight);
            }

            Logger.info("ImageShowActivity", "initData", "宽度：Width = " + screenWidth + ", 高度：Height = " + screenHeight);

            String imagePath = intent.getStringExtra("imagePath");
            try {
                // 如果文件不存在，则显示默认图片
                if (CommonUtil.isBlank(imagePath) || !new File(imagePath).exists()) {
                    // Both branches pass the screen width and height to the decoder.
                    bitmap = BitmapUtil.decodeDefaultBitmap(this, screenWidth, screenHeight);
                } else {
                    bitmap = BitmapUtil.decodeImageFile(imagePath, screenWidth, screenHeight);
                }
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();

                Logger.info("ImageShowActivity", "initData", "没有找到相应的图片");
                // If decoding or setting the bitmap throws, the default drawable is shown as the
                // view's background instead of an image bitmap.
                imageView.setBackgroundResource(R.drawable.default_image);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The bitmap is recycled only if one was decoded and it is not recycled already, and the
        // field is cleared so the recycled object is not used again.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onStop() {
        // The stop event is recorded before the base class's onStop runs.
        MainService.recordEvent(this, TrackEvent.ON_STOP_STATE);
        super.onStop();
    }

}
