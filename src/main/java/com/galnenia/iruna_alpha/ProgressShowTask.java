/*
 * Builds a centered spinner on the UI thread, wraps it in a new layout and adds that to the root
 * layout. Both are stored in static fields for ProgressHideTask.
 */
package com.galnenia.iruna_alpha;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnenia.iruna_alpha.effect.GlGraphics;

final class ProgressShowTask implements Runnable {
    @Override
    public final void run() {
        ISFramework.progressBar = new ProgressBar(ISFramework.getRootLayout().getContext(), null, android.R.attr.progressBarStyle);
        // 64px on a 480px high reference screen, scaled to the actual view height
        int size = (int)(GlGraphics.getViewHeight() / 480.0F * 64.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // The spinner is centered by margins. For example, a 1280x720 view gives a size of 96 and
        // margins of 592 and 312.
        params.leftMargin = GlGraphics.getViewWidth() / 2 - size / 2;
        params.topMargin = GlGraphics.getViewHeight() / 2 - size / 2;
        ISFramework.progressBar.setLayoutParams(params);
        ISFramework.progressBar.bringToFront();
        ISFramework.progressBar.setVisibility(0);
        ISFramework.progressLayout = new LinearLayout(ISFramework.getRootLayout().getContext());
        ISFramework.progressLayout.addView(ISFramework.progressBar);
        ISFramework.progressLayout.setVisibility(0);
        ISFramework.getRootLayout().addView(ISFramework.progressLayout);
    }
}
