/*
 * User display settings: font size, audio bubble limit, calendar type and an on/off flag. save
 * writes them to the "elderInfo" preferences under the keys that AppContext.loadSetting reads, and
 * equals compares all four fields so callers can tell whether anything changed.
 */
package com.belretro.yjxyue.model;

import android.content.Context;
import android.content.SharedPreferences;

public final class Setting {
	private FontSize fontSize;
	private int maxSoundSize;//收拢音频气泡的上限值
	private CalendarType calendar;
	private boolean isOpen;
	
	public final FontSize getFontSize() {
		return fontSize;
	}
	/**
	 * fontSize and calendar must be set first, since their getValue is called; commit writes
	 * synchronously.
	 */
	public final void save(Context context){
		SharedPreferences.Editor editor = context.getSharedPreferences("elderInfo", Context.MODE_PRIVATE).edit();
		editor.putInt("setting_fontsize", this.fontSize.getValue());
		editor.putInt("setting_toastsoundsize_max", this.maxSoundSize);
		editor.putInt("setting_timetype", this.calendar.getValue());
		// Stored as the string "true" or "false", which loadSetting compares against "true".
		editor.putString("setting_isOpen", String.valueOf(this.isOpen));
		editor.commit();
	}
	public final void setCalendar(CalendarType calendar) {
		this.calendar = calendar;
	}
	public final void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public final void setFontSize(FontSize fontSize) {
		this.fontSize = fontSize;
	}
	public final void setMaxSoundSize(int toastSoundSize) {
		this.maxSoundSize = toastSoundSize;
	}
	public final int getMaxSoundSize() {
		return maxSoundSize;
	}
	public final CalendarType getCalendar() {
		return calendar;
	}
	public final boolean isOpen() {
		return isOpen;
	}
	
	@Override
	public final boolean equals(Object o) {
		boolean result = false;
		// Enums are compared by identity, so two Settings with null font sizes still match on that
		// field.
		if(o instanceof Setting){
			Setting oSetting  = (Setting) o;
			if(fontSize == oSetting.fontSize
					&& maxSoundSize == oSetting.maxSoundSize
					&& calendar == oSetting.calendar
					&& isOpen == oSetting.isOpen){
				result = true;
			}
		}
		return result;
	}
	@Override
	public final String toString() {
		return "Setting [fontSize=" + fontSize + ", maxSoundSize="
				+ maxSoundSize + ", calendar=" + calendar + ", isOpen="
				+ isOpen + "]";
	}
	
	
}
