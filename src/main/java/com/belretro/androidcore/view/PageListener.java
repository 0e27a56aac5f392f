package com.belretro.androidcore.view;

/**
 * The listener held by ScrollLayoutPortrait for page changes.
 */
public interface PageListener {

}
