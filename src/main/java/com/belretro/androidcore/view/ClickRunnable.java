package com.belretro.androidcore.view;

/**
 * Performs a click on the switch button.
 */
final class ClickRunnable implements Runnable {
    final SwitchButton owner;

    ClickRunnable(SwitchButton owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Posted from a tap on ACTION_UP, so the click runs after the touch event returns.
        this.owner.performClick();
    }
}
