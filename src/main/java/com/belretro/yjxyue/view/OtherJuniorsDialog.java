/*
 * A dialog that shows the current children from AppContext as a grid of tappable faces. More than
 * six children become looping pages of 3 columns by 2 rows with one indicator dot per page. Two to
 * six fit on one page sized to the grid, and fewer than two make the dialog dismiss itself. Each
 * face starts with a shared rounded placeholder, which FaceLoadThread later replaces. A tap goes
 * through FaceClickListener to the callback, and page changes and dot taps keep the selected dot
 * in step with the shown page.
 */
package com.belretro.yjxyue.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.androidcore.util.DensityUtil;
import com.belretro.androidcore.view.ScrollLayout;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.activity.DialogActionCallback;
import com.belretro.yjxyue.model.Child;

import java.util.ArrayList;
import java.util.List;

public final class OtherJuniorsDialog extends Dialog {
    private Button closeButton;

    private Button leaveWordsTab;

    /**
     * Receives the tapped Child from FaceClickListener; if it is null, taps only record the event.
     */
    DialogActionCallback callback;

    private LinearLayout pointsLayout;

    /**
     * Package access lets the dot listeners scroll it to a page.
     */
    ScrollLayout faceScroll;

    Activity activity;

    /**
     * Cell height in dp used by resizeDialog; onCreate replaces this default from a dimen resource
     * before any use.
     */
    private int faceHeight = 232;

    /**
     * Cell width in dp; onCreate overwrites it before resizeDialog, createFaceRow or
     * FaceLoadThread read it.
     */
    int faceWidth = 210;

    /**
     * Children in display order; createFaceRow indexes into it by grid position.
     */
    private ArrayList faces = null;

    /**
     * Every face ImageView in grid order; FaceLoadThread walks it after onCreate has built all
     * rows.
     */
    List faceViews = new ArrayList();

    /**
     * Indicator dots, each tagged with its Integer page index.
     */
    private List pointButtons = new ArrayList();

    /**
     * Rounded default picture built once by the first createFaceRow call and shared by all faces
     * as their placeholder.
     */
    private Bitmap cornerBitmap = null;

    public OtherJuniorsDialog(Context context, DialogActionCallback callback){
        super(context, R.style.chatPageDialog);
        // The context must be an Activity or this cast throws.
        this.activity = (Activity) context;
        this.callback = callback;
    }

    /**
     * Builds one horizontal row for the children at startPos up to but not including startPos+num.
     * For example, startPos 3 and num 3 covers indices 3, 4 and 5. Each face gets the placeholder,
     * its Child as tag, a FaceClickListener and an entry in faceViews.
     */
    private LinearLayout createFaceRow(int startPos, int num){
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.LEFT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for(int pos = startPos; pos < startPos+num; ++pos) {
            Child child = (Child) faces.get(pos);
            RelativeLayout relativeLayout = (RelativeLayout) View.inflate(activity, R.layout.child_face_layout, null);
            if (relativeLayout != null){
                ImageView faceImageView = (ImageView) relativeLayout.findViewById(R.id.child_face_layout_imageview);
                TextView faceTextView = (TextView) relativeLayout.findViewById(R.id.child_face_layout_textview);
                ImageView newMsgIcon = (ImageView) relativeLayout.findViewById(R.id.child_face_layout_newMsg);
                if(cornerBitmap == null){
                    // Width is faceWidth minus 10 and the corner dimen is turned from px to dp,
                    // the same sizing FaceLoadThread uses for the real pictures.
                    cornerBitmap = BitmapUtil.getRoundedDefaultBitmap(activity, faceWidth - 10, activity.getResources().getDimensionPixelSize(R.dimen.chat_page_face_corner) / activity.getResources().getDisplayMetrics().density);
                }
                faceImageView.setImageBitmap(cornerBitmap);
                // The tag carries the Child to both FaceClickListener and FaceLoadThread.
                faceImageView.setTag(child);
                faceImageView.setOnClickListener(new FaceClickListener(this));
                faceViews.add(faceImageView);
                faceTextView.setText(child.getJuniorCall());
                // The new-message icon shows only when the child has unread files for the current
                // elder id.
                if(child.hasUnreadFiles(activity, AppContext.getElderId())){
                    newMsgIcon.setVisibility(View.VISIBLE);
                }else{
                    newMsgIcon.setVisibility(View.INVISIBLE);
                }
            }
            row.addView(relativeLayout);
        }
        return row;
    }

    /**
     * Selects exactly the dot whose Integer tag equals pointIndex and clears every other dot; an
     * index with no dot leaves all dots cleared.
     */
    final void selectPoint(int pointIndex) {
        for(Object pButtonObj: pointButtons) {
            Button pButton = (Button) pButtonObj;
            if(pointIndex == (Integer) pButton.getTag()) {
                pButton.setSelected(true);
            } else {
                pButton.setSelected(false);
            }
        }
    }

    /**
     * Sizes the dialog root for w columns and h rows of cells in dp, adding the extra-size dimens
     * after turning them from px to dp, then converting to px. Example: faceWidth 210, w 3 and an
     * extra of 60 dp give dip2px(690) for the width.
     */
    private void resizeDialog(int w, int h) {
        RelativeLayout dialog = (RelativeLayout) findViewById(R.id.other_juniors_dialog);
        ViewGroup.LayoutParams params = dialog.getLayoutParams();
        params.width = DensityUtil.dip2px(activity, w * faceWidth + activity.getResources().getDimension(R.dimen.other_juniors_face_layout_morewidth) / activity.getResources().getDisplayMetrics().density);
        params.height = DensityUtil.dip2px(activity, h * faceHeight + activity.getResources().getDimension(R.dimen.other_juniors_face_layout_moreheight) /  activity.getResources().getDisplayMetrics().density);
        dialog.setLayoutParams(params);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.other_juniors_dialog);
        this.leaveWordsTab = (Button) this.findViewById(R.id.other_juniors_dialog_leave_words);
        this.leaveWordsTab.setSelected(true);

        this.closeButton = (Button) this.findViewById(R.id.other_juniors_dialog_close);
        this.closeButton.setOnClickListener(new OtherJuniorsCloseListener(this));

        this.faceScroll = (ScrollLayout) findViewById(R.id.other_juniors_dialog_scroll);
        faceScroll.disableTransformEffect();
        // Each page change records an event and moves the selected dot to the new page.
        faceScroll.setPageChangeListener(new OtherJuniorsPageListener(this));

        this.pointsLayout = (LinearLayout) this.findViewById(R.id.other_juniors_dialog_point_ll);

        // The cell dimens are turned from px back to dp and truncated; for example, 315 px at
        // density 1.5 gives 210.
        faceWidth = (int) (activity.getResources().getDimension(R.dimen.other_juniors_face_layout_width) / activity.getResources().getDisplayMetrics().density );
        faceHeight = (int) (activity.getResources().getDimension(R.dimen.other_juniors_face_layout_height) / activity.getResources().getDisplayMetrics().density);

        faces = AppContext.getChildren();
        // With a null list or fewer than two children there is nothing to choose from, so the
        // dialog dismisses itself.
        if(faces != null && faces.size() > 1){
            // A fresh list so that FaceLoadThread walks only the views built in this call.
            faceViews = new ArrayList();

            int childNum = faces.size();
            // More than six children: full pages hold 6 each, with the rest on a last page.
            // Example: 14 children give pages with indices 0–5 and 6–11 and a last page holding 2
            // in a single row.
            if(childNum > 6){
                this.faceScroll.setLooping(true);
                resizeDialog(3, 2);
                int totalPages = childNum / 6;
                int leftChildrenNum = childNum % 6;

                for(int i = 0; i < totalPages; ++i) {
                    LinearLayout page = new LinearLayout(activity);
                    page.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    page.setOrientation(LinearLayout.VERTICAL);
                    page.addView(createFaceRow(i * 6 + 0, 3));
                    page.addView(createFaceRow(i * 6 + 3, 3));
                    // The page tag is its index and matches its dot's tag, which the page and dot
                    // listeners rely on.
                    page.setTag(i);
                    this.faceScroll.addView(page);

                    // 点
                    Button pointButton = new Button(activity);
                    LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 14f), DensityUtil.dip2px(activity, 14f));
                    pointParams.setMargins(DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 4f));
                    pointButton.setLayoutParams(pointParams);
                    pointButton.setBackgroundResource(R.drawable.more_dialog_point_selector);
                    pointButton.setTag(i);
                    // Dots for full pages use the listener that records a tracking event before
                    // scrolling.
                    pointButton.setOnClickListener(new OtherJuniorsPointClickListener(this));
                    pointsLayout.addView(pointButton);
                    pointButtons.add(pointButton);
                }
                if(leftChildrenNum > 0){
                    LinearLayout lastPage = new LinearLayout(activity);
                    lastPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    lastPage.setOrientation(LinearLayout.VERTICAL);
                    // Up to three leftovers fit in one row; four or five split into 3 and the
                    // rest. Example: 11 children give rows with indices 6–8 and 9–10.
                    if(leftChildrenNum <= 3) {
                        lastPage.addView(createFaceRow(totalPages * 6 + 0, leftChildrenNum));
                    } else {
                        lastPage.addView(createFaceRow(totalPages * 6 + 0, 3));
                        lastPage.addView(createFaceRow(totalPages * 6 + 3, leftChildrenNum - 3));
                    }
                    lastPage.setTag(totalPages);
                    this.faceScroll.addView(lastPage);

                    Button lastPointButton = new Button(activity);
                    LinearLayout.LayoutParams lastPointParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 14f), DensityUtil.dip2px(activity, 14f));
                    lastPointParams.setMargins(DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 4f), DensityUtil.dip2px(activity, 4f));
                    lastPointButton.setLayoutParams(lastPointParams);
                    lastPointButton.setBackgroundResource(R.drawable.more_dialog_point_selector);
                    lastPointButton.setTag(totalPages);
                    // The last page's dot uses OtherJuniorsPointListener, which scrolls the same
                    // way but records no tracking event.
                    lastPointButton.setOnClickListener(new OtherJuniorsPointListener(this));
                    pointsLayout.addView(lastPointButton);
                    pointButtons.add(lastPointButton);
                }
                // The first dot is highlighted to match the starting page.
                selectPoint(0);
            } else {
                // Two to six children fit on one non-looping page. 2 become a single row in a 2×1
                // dialog, 3–4 use two columns, and 5–6 use three columns, with the second row
                // holding the rest. Example: 5 children give rows of 3 and 2 in a 3×2 dialog.
                this.faceScroll.setLooping(false);
                LinearLayout layout;
                layout = new LinearLayout(activity);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                switch (childNum) {
                    case 2:
                        resizeDialog(2, 1);
                        layout.addView(createFaceRow(0, childNum));
                        break;
                    case 3:
                    case 4:
                        resizeDialog(2, 2);
                        layout.addView(createFaceRow(0, 2));
                        layout.addView(createFaceRow(2, childNum - 2));
                        break;
                    case 5:
                    case 6:
                        resizeDialog(3, 2);
                        layout.addView(createFaceRow(0, 3));
                        layout.addView(createFaceRow(3, childNum - 3));
                        break;
                    default:
                        Log.e("OtherJuniorsDialog", "参数错误：childNum = " + childNum);
                        break;
                }

                layout.setTag(0);
                this.faceScroll.addView(layout);

                // An empty second page with no tag and no dot follows the face page.
                layout = new LinearLayout(activity);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                this.faceScroll.addView(layout);
            }

            // Started only after every face view is in faceViews, because the thread walks that
            // list.
            FaceLoadThread faceLoadThread = new FaceLoadThread(this);
            faceLoadThread.start();
        } else{
            dismiss();
        }
    }
}
