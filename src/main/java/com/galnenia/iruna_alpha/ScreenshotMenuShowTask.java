/*
 * A runnable posted to the UI thread when the screenshot menu is asked to show. It builds a
 * full-screen LinearLayout holding two buttons, one with the screenshot drawable and one with a
 * horizontally mirrored copy, adds the layout to the root layout and sets menuShown. It builds
 * only when the layout or either button is missing, so a run while all three exist does nothing.
 * Any exception goes to CrashReporter and leaves menuShown unchanged.
 */
package com.galnenia.iruna_alpha;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.effect.GlGraphics;

final class ScreenshotMenuShowTask
    implements Runnable
{

    @Override
    public final void run()
    {
        try
        {
            if (ScreenshotMenu.menuLayout == null || ScreenshotMenu.screenshotButton == null || ScreenshotMenu.mirroredButton == null)
            {
                ScreenshotMenu.menuLayout = new LinearLayout(ISFramework.getInstance());
                // -1 is MATCH_PARENT for both width and height.
                ScreenshotMenu.menuLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                ScreenshotMenu.screenshotButton = new Button(ISFramework.getInstance());
                ScreenshotMenu.mirroredButton = new Button(ISFramework.getInstance());
                ScreenshotMenuClickListener clickListener = new ScreenshotMenuClickListener();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inScaled false the bitmap keeps its stored pixel size instead of being
                // scaled for screen density.
                options.inScaled = false;
                // sizes are scaled from a 480x320 base layout
                int buttonHeight = (48 * GlGraphics.getBaseHeight()) / 320;
                // Integer division truncates; for example, a base width of 1280 gives 48 * 1280 /
                // 480 = 128 px.
                int buttonWidth = (48 * GlGraphics.getBaseWidth()) / 480;
                // The division is done on ints before the result becomes a float. For example, a
                // base height of 720 gives buttons 108 px high, a text size of 27 and a top
                // padding of -36, which shifts the label upward.
                float textSize = (12 * GlGraphics.getBaseHeight()) / 320;
                int topPadding = (-16 * GlGraphics.getBaseHeight()) / 320;
                Resources resources = ISFramework.getInstance().getApplicationContext().getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(resources, ResourceIds.drawableIds.screenshot, options);
                ScreenshotMenu.screenshotButton.setHeight(buttonHeight);
                ScreenshotMenu.screenshotButton.setWidth(buttonWidth);
                ScreenshotMenu.screenshotButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
                ScreenshotMenu.screenshotButton.setPadding(0, topPadding, 0, 0);
                // -1 is the color int 0xFFFFFFFF, opaque white.
                ScreenshotMenu.screenshotButton.setTextColor(-1);
                ScreenshotMenu.screenshotButton.setText(ISFramework.getText("format_system_menu_screen_shot").toString());
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so textSize is in raw pixels.
                ScreenshotMenu.screenshotButton.setTextSize(0, textSize);
                Matrix mirror = new Matrix();
                // Scaling x by -1 flips the image horizontally; createBitmap applies the matrix to
                // a new bitmap with filtering on.
                mirror.setScale(-1F, 1.0F);
                Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mirror, true);
                ScreenshotMenu.mirroredButton.setHeight(buttonHeight);
                ScreenshotMenu.mirroredButton.setWidth(buttonWidth);
                ScreenshotMenu.mirroredButton.setBackgroundDrawable(new BitmapDrawable(mirroredBitmap));
                ScreenshotMenu.mirroredButton.setPadding(0, topPadding, 0, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                // The layout is horizontal by default, so the first button fills 0 to buttonWidth
                // and this margin puts the mirrored button flush with the right edge. For example,
                // 1280 - 2 * 128 = 1024 places it at 1152 to 1280.
                layoutParams.leftMargin = GlGraphics.getBaseWidth() - buttonWidth * 2;
                ScreenshotMenu.mirroredButton.setLayoutParams(layoutParams);
                ScreenshotMenu.mirroredButton.setTextColor(-1);
                ScreenshotMenu.mirroredButton.setText(ISFramework.getText("format_system_menu_screen_shot"));
                ScreenshotMenu.mirroredButton.setTextSize(0, textSize);
                ScreenshotMenu.screenshotButton.setOnClickListener(clickListener);
                ScreenshotMenu.mirroredButton.setOnClickListener(clickListener);
                ScreenshotMenu.menuLayout.addView(ScreenshotMenu.screenshotButton);
                ScreenshotMenu.menuLayout.addView(ScreenshotMenu.mirroredButton);
                ScreenshotMenu.screenshotButton.requestFocus();
                ScreenshotMenu.mirroredButton.requestFocus();
                ISFramework.getRootLayout().addView(ScreenshotMenu.menuLayout);
                // Set last, so an exception anywhere above leaves menuShown false.
                ScreenshotMenu.menuShown = true;
            }
        }
        catch(Exception ex)
        {
            CrashReporter.reportException(ex);
        }
    }
}
