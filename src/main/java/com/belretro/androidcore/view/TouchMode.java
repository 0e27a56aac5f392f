package com.belretro.androidcore.view;

/**
 * The available touch modes: <br/>
 * NONE:Nothing <br/>
 * DRAG:Drag status <br/>
 * ZOOM:Zoom status
 */
enum TouchMode {
    /**
     * Exactly one mode applies at a time.
     */
    NONE, DRAG, ZOOM;
}
