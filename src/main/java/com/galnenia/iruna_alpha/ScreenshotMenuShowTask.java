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
                ScreenshotMenu.menuLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                ScreenshotMenu.screenshotButton = new Button(ISFramework.getInstance());
                ScreenshotMenu.mirroredButton = new Button(ISFramework.getInstance());
                ScreenshotMenuClickListener clickListener = new ScreenshotMenuClickListener();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                // sizes are scaled from a 480x320 base layout
                int i = (48 * GlGraphics.getBaseHeight()) / 320;
                int j = (48 * GlGraphics.getBaseWidth()) / 480;
                float f = (12 * GlGraphics.getBaseHeight()) / 320;
                int k = (-16 * GlGraphics.getBaseHeight()) / 320;
                Resources r = ISFramework.getInstance().getApplicationContext().getResources();
                Bitmap bitmap = BitmapFactory.decodeResource(r, ResourceIds.drawableIds.screenshot, options);
                ScreenshotMenu.screenshotButton.setHeight(i);
                ScreenshotMenu.screenshotButton.setWidth(j);
                ScreenshotMenu.screenshotButton.setBackgroundDrawable(new BitmapDrawable(bitmap));
                ScreenshotMenu.screenshotButton.setPadding(0, k, 0, 0);
                ScreenshotMenu.screenshotButton.setTextColor(-1);
                ScreenshotMenu.screenshotButton.setText(ISFramework.getText("format_system_menu_screen_shot").toString());
                ScreenshotMenu.screenshotButton.setTextSize(0, f);
                Matrix m = new Matrix();
                m.setScale(-1F, 1.0F);
                Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                ScreenshotMenu.mirroredButton.setHeight(i);
                ScreenshotMenu.mirroredButton.setWidth(j);
                ScreenshotMenu.mirroredButton.setBackgroundDrawable(new BitmapDrawable(mirroredBitmap));
                ScreenshotMenu.mirroredButton.setPadding(0, k, 0, 0);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(j, i);
                p.leftMargin = GlGraphics.getBaseWidth() - j * 2;
                ScreenshotMenu.mirroredButton.setLayoutParams(p);
                ScreenshotMenu.mirroredButton.setTextColor(-1);
                ScreenshotMenu.mirroredButton.setText(ISFramework.getText("format_system_menu_screen_shot"));
                ScreenshotMenu.mirroredButton.setTextSize(0, f);
                ScreenshotMenu.screenshotButton.setOnClickListener(clickListener);
                ScreenshotMenu.mirroredButton.setOnClickListener(clickListener);
                ScreenshotMenu.menuLayout.addView(ScreenshotMenu.screenshotButton);
                ScreenshotMenu.menuLayout.addView(ScreenshotMenu.mirroredButton);
                ScreenshotMenu.screenshotButton.requestFocus();
                ScreenshotMenu.mirroredButton.requestFocus();
                ISFramework.getRootLayout().addView(ScreenshotMenu.menuLayout);
                ScreenshotMenu.menuShown = true;
            }
        }
        catch(Exception ex)
        {
            CrashReporter.reportException(ex);
        }
    }
}
