/*
 * Saves a Setting with the big font size, then clears the setting cached in AppContext so the
 * activity has to load the saved one. It opens TextShowActivity with the content extra and checks
 * the text and its size against the fontsize_big dimension. It then clicks the back bar and
 * expects the activity to finish.
 */
package com.belretro.yjxyue.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belretro.yjxyue.AppContext;
import com.belretro.yjxyue.R;
import com.belretro.yjxyue.model.CalendarType;
import com.belretro.yjxyue.model.FontSize;
import com.belretro.yjxyue.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextShowTest {

	/** The elder's saved font size applies to the text the chat page sends; the back bar closes the screen. */
	@Test
	public void textShowsAtTheEldersFontSizeAndCloses() {
		Context app = RuntimeEnvironment.getApplication();
		Setting saved = new Setting();
		saved.setFontSize(FontSize.BIG);
		saved.setCalendar(CalendarType.LUNAR);
		saved.save(app);
		// Without this, a setting already cached in AppContext rather than the one just saved
		// would decide the size.
		AppContext.setSetting(null);

		Intent intent = new Intent(app, TextShowActivity.class).putExtra("content", "今天去公园了");
		TextShowActivity activity = Robolectric.buildActivity(TextShowActivity.class, intent).setup().get();
		TextView note = activity.findViewById(R.id.activity_text_show_notetext);
		assertEquals("今天去公园了", note.getText().toString());
		// getTextSize is in pixels, and the 0.5 px delta allows for rounding in the dimension
		// conversion.
		assertEquals(app.getResources().getDimension(R.dimen.fontsize_big), note.getTextSize(), 0.5f);

		activity.findViewById(R.id.activity_text_show_goback_rl).performClick();
		assertTrue(activity.isFinishing());
	}
}
