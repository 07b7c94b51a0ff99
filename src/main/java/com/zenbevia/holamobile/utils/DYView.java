/*
 * Enables or disables a view and fades it between 20% and full opacity over 200 ms, doing nothing
 * when the state already matches.
 */
package com.zenbevia.holamobile.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public final class DYView {

    public static void enableDisable(View v, boolean enabled) {
        if (v.isEnabled() != enabled) {
            v.setEnabled(enabled);

            AlphaAnimation a = new AlphaAnimation(enabled ? 0.2f : 1f,
                    enabled ? 1f : 0.2f);
            a.setDuration(200);
            a.setFillAfter(true);
            v.startAnimation(a);
        }
    }
}
