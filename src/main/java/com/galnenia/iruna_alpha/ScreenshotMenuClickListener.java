/*
 * Handles clicks on either screenshot button by setting the menu state to 2; clicks from any other
 * view are ignored.
 */
package com.galnenia.iruna_alpha;

import android.view.View;

final class ScreenshotMenuClickListener
    implements View.OnClickListener
{

    ScreenshotMenuClickListener()
    {
    }

    @Override
    public final void onClick(View v)
    {
        if (v == ScreenshotMenu.screenshotButton || v == ScreenshotMenu.mirroredButton)
        {
            ScreenshotMenu.setMenuState(2);
        }
    }
}
