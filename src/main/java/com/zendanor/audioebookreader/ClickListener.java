/*
 * Callback that reports the adapter position and view of a tapped list row.
 */
package com.zendanor.audioebookreader;

import android.view.View;

public interface ClickListener {
    void onPositionClicked(int position,View view);
}
