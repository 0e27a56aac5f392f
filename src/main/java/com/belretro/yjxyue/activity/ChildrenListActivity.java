/*
 * Builds the screen a senior sees when there are several children. For each entry of
 * AppContext.getChildren() it inflates one face item, draws the child's rounded face bitmap or the
 * rounded default, sets the child's call name and the unread-files badge, and appends the item to
 * the faces layout. Each face view keeps its Child as the tag and gets its own
 * ChildFaceClickListener.
 */
package com.belretro.yjxyue.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belretro.androidcore.activity.BaseActivity;
import com.belretro.androidcore.util.BitmapUtil;
import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.Child;

/**
 * 老人有多个晚辈时的晚辈列表，点头像进入该晚辈的聊天页
 */
public class ChildrenListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_children_list);

		LinearLayout faces = (LinearLayout) findViewById(R.id.activity_children_list_faces);
		int size = getResources().getDimensionPixelSize(R.dimen.face_image_size);
		// The corner pixel size is divided by screen density to turn it back into
		// density-independent units; e.g. 12 px at density 2.0 gives 6.0.
		float corner = getResources().getDimensionPixelSize(R.dimen.chat_page_face_corner) / getResources().getDisplayMetrics().density;
		for (Object each : AppContext.getChildren()) {
			Child child = (Child) each;
			View item = View.inflate(this, R.layout.child_face_layout, null);
			ImageView faceView = (ImageView) item.findViewById(R.id.child_face_layout_imageview);
			// 没有头像文件时用默认头像
			Bitmap face = BitmapUtil.getRoundedBitmap(child.getFacePicturePath(), size, corner);
			if (null == face) {
				face = BitmapUtil.getRoundedDefaultBitmap(this, size, corner);
			}
			faceView.setImageBitmap(face);
			// The tag holds the Child so the click handler receives the child this face belongs
			// to.
			faceView.setTag(child);
			faceView.setOnClickListener(new ChildFaceClickListener(this));
			((TextView) item.findViewById(R.id.child_face_layout_textview)).setText(child.getJuniorCall());
			// INVISIBLE rather than GONE keeps the badge's space, so items without unread files
			// line up with those that have them.
			item.findViewById(R.id.child_face_layout_newMsg).setVisibility(
					child.hasUnreadFiles(this, AppContext.getElderId()) ? View.VISIBLE : View.INVISIBLE);
			faces.addView(item);
		}
	}
}
