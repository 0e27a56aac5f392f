package com.belretro.androidcore.view;

/**
 * Performs a click on the switch button.
 */
final class ClickRunnable implements Runnable {
    final SwitchButton owner;

    private ClickRunnable(SwitchButton owner) {
        this.owner = owner;
    }

    ClickRunnable(SwitchButton owner, byte unused) {
        this(owner);
    }

    @Override
    public final void run() {
        // Posted from a tap on ACTION_UP, so the click runs after the touch event returns.
        this.owner.performClick();
    }
}
