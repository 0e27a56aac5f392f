/*
 * Holds one checked value and, when run, passes it to the owner's setChecked, so a state change
 * can be posted and applied later.
 */
package com.belretro.androidcore.view;

/**
 * Checked changer the Runnable
 */
final class CheckedUpdater implements Runnable {
    final SwitchButton owner;
    private final boolean checked;

    CheckedUpdater(SwitchButton owner, boolean checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public final void run() {
        this.owner.setChecked(this.checked);
    }
}
