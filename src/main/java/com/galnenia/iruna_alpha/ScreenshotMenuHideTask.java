/*
 * A runnable, posted to the UI thread by ScreenshotMenu.hideMenu, that removes the overlay from
 * the root layout, drops both button references and clears menuShown. Because the buttons are
 * nulled, the next show task rebuilds the whole overlay. Any exception is passed to CrashReporter.
 */
package com.galnenia.iruna_alpha;

final class ScreenshotMenuHideTask
    implements Runnable
{

    @Override
    public final void run()
    {
        try
        {
            ISFramework.getRootLayout().removeView(ScreenshotMenu.menuLayout);
            if (ScreenshotMenu.screenshotButton != null)
            {
                ScreenshotMenu.screenshotButton.clearFocus();
                ScreenshotMenu.screenshotButton = null;
            }
            if (ScreenshotMenu.mirroredButton != null)
            {
                ScreenshotMenu.mirroredButton.clearFocus();
                ScreenshotMenu.mirroredButton = null;
            }
            ScreenshotMenu.menuShown = false;
        }
        catch(Exception e)
        {
            CrashReporter.reportException(e);
        }
    }
}
