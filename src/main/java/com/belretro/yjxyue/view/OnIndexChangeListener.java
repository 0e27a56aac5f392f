/*
 * Callback given the new index as an int after it changes.
 */
package com.belretro.yjxyue.view;

public interface OnIndexChangeListener {
	public void onIndexChanged( int index ) ;
}
