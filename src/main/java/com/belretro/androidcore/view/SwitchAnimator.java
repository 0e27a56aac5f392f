package com.belretro.androidcore.view;

import com.belretro.androidcore.view.switchbutton.AnimationScheduler;

/**
 * Advances the switch button animation frame by frame while it runs.
 */
final class SwitchAnimator implements Runnable {
    final SwitchButton owner;

    SwitchAnimator(SwitchButton owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Reschedules itself while animating is true. Once advanceAnimation clears it, the next
        // run does nothing and the chain ends.
        if (this.owner.animating) {
            SwitchButton.advanceAnimation(this.owner);
            AnimationScheduler.schedule(this);
        }
    }
}
