/*
 * Shows one image in a portrait layout inside a zoomable image view, with back, zoom-in and
 * restore controls wired to small listener classes that call back into this activity. onCreate
 * reads the image path and an optional minimum size from the launch intent. It decodes the file
 * against the screen size, and falls back to a default bitmap or background when the path is
 * blank, the file is missing or decoding throws. The zoom-in target size is read from the view
 * once, on the first zoom, and reused afterwards. The decoded bitmap is owned here and recycled in
 * onDestroy.
 */
package com.belretro.yjxyue.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewTreeObserver;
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
 * 放大显示图片，竖屏
 */
public class ImageShowPortraitActivity extends BaseActivity {

    /**
     * 图片
     */
    FlexibleImageView portraitImageView;

    /**
     * Screen size in pixels as the default display reports it when onCreate runs.
     */
    int screenWidth;
    int screenHeight;

    int statusBarHeight = 0;

    /**
     * Decoded in onCreate; stays null when decoding throws, and is recycled and cleared in
     * onDestroy.
     */
    Bitmap bitmap = null;

    /**
     * 图片路径
     */
    private String imagePath = null;

    private RelativeLayout gobackLayout;
    RelativeLayout zoomInLayout;
    private RelativeLayout restoreLayout;

    /**
     * 图片布局监视器
     */
    private ViewTreeObserver imageLayoutObserver;

    /**
     * 最佳宽度（用于首次放大）
     */
    int fitWidth = -1;

    /**
     * 最佳高度（用于首次放大）
     */
    int fitHeight = -1;

    // 放大到最佳尺寸，最佳尺寸在首次放大时读取
    static void zoomIn(ImageShowPortraitActivity activity) {
        // -1 in either field means the fit size has not been read yet. If the view reports
        // 800x1200 on the first zoom, every later zoom reuses 800x1200 even if the view's own fit
        // values change.
        if (activity.fitWidth == -1 || activity.fitHeight == -1) {
            activity.fitWidth = activity.portraitImageView.getFitWidth();
            activity.fitHeight = activity.portraitImageView.getFitHeight();
        }
        activity.portraitImageView.zoomTo(activity.fitWidth, activity.fitHeight);
    }

    /**
     * Lets the view return to its restore state; the cached fit size is kept for the next zoom-in.
     */
    static void restore(ImageShowPortraitActivity activity) {
        activity.portraitImageView.restore();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_show);
        super.onCreate(savedInstanceState);

        portraitImageView = (FlexibleImageView) findViewById(R.id.activity_image_show_main);
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        portraitImageView.setActivity(this);

        imageLayoutObserver = portraitImageView.getViewTreeObserver();
        // The listener is handed this activity, so on each global layout pass it reaches the view
        // and fields through it.
        imageLayoutObserver.addOnGlobalLayoutListener(new ImageShowPortraitLayoutListener(this));

        gobackLayout = (RelativeLayout) findViewById(R.id.activity_image_show_goback_rl);
        gobackLayout.setOnClickListener(new ImageShowPortraitBackClickListener(this));

        zoomInLayout = (RelativeLayout) findViewById(R.id.activity_image_show_zoomin_rl);
        zoomInLayout.setOnClickListener(new ImageShowPortraitZoomInClickListener(this));

        restoreLayout = (RelativeLayout) findViewById(R.id.activity_image_show_restore_rl);
        restoreLayout.setOnClickListener(new ImageShowPortraitRestoreClickListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            // 注意，设置的是最小的大小
            int minWidth = intent.getIntExtra("minWidth", 0);
            int minHeight = intent.getIntExtra("minHeight", 0);
            // Both extras default to 0, so a missing, zero or negative value leaves the layout's
            // minimum size untouched.
            if (minWidth > 0) {
                portraitImageView.setMinimumWidth(minWidth);
            }
            if (minHeight > 0) {
                portraitImageView.setMinimumHeight(minHeight);
            }

            Logger.info("ImageShowPortraitActivity", "initData", "宽度：Width = " + screenWidth + ", 高度：Height = " + screenHeight + ", 横竖屏：" + this.getRequestedOrientation());

            imagePath = intent.getStringExtra("imagePath");
            // 调整大小
            int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

            Logger.debug("ImageShowPortraitActivity", "", "screenWith = " + screenWidth + ", screenHeight = " + screenHeight);

            // A blank path or a path to a file that does not exist takes the default-image branch;
            // otherwise the file itself is decoded.
            if (CommonUtil.isBlank(imagePath) || !new File(imagePath).exists()) {

                // 如果文件不存在，则显示默认图片
                try {
                    bitmap = BitmapUtil.decodeDefaultBitmap(this, screenWidth, screenHeight);
                    portraitImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.info("ImageShowPortraitActivity", "initData", "没有找到相应的图片");
                    // If decoding throws, the default drawable is set as the background and bitmap
                    // stays null, so onDestroy has nothing to recycle.
                    portraitImageView.setBackgroundResource(R.drawable.default_image);
                }

            } else {

                try {
                    bitmap = BitmapUtil.decodeImageFile(imagePath, screenWidth, screenHeight);
                    portraitImageView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();

                    Logger.info("ImageShowPortraitActivity", "initData", "没有找到相应的图片");
                    portraitImageView.setBackgroundResource(R.drawable.default_image);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Runs after super.onDestroy. The isRecycled check skips a bitmap that was already
        // recycled, and nulling the field makes a repeated call do nothing.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onStop() {
        // The stop event is recorded before the base class handles onStop.
        MainService.recordEvent(this, TrackEvent.ON_STOP_STATE);
        super.onStop();
    }

}
