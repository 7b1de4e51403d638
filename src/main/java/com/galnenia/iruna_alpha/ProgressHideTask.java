/*
 * Removes the progress spinner from the root layout and nulls both static fields. When nothing is
 * shown, progressLayout is null and the task does nothing.
 */
package com.galnenia.iruna_alpha;

final class ProgressHideTask implements Runnable {
    @Override
    public final void run() {
        if (ISFramework.progressLayout != null) {
            ISFramework.progressBar.setVisibility(4);
            ISFramework.progressLayout.setVisibility(4);
            ISFramework.getRootLayout().removeView(ISFramework.progressLayout);
            ISFramework.progressBar = null;
            ISFramework.progressLayout = null;
        }

    }
}
