/*
 * Pick the newer Android API when the device's SDK level supports it, and fall back to the older
 * deprecated call otherwise, both for reading the screen size and for setting a view background.
 */
package com.galnenia.auth.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * view utilities.
 */
public final class ViewUtils {

	/**
	 * Below API 13 the size comes from getWidth and getHeight, and from 13 on getSize fills a
	 * Point. Both report the default display in pixels.
	 */
	@SuppressWarnings("deprecation")
	public static Point getScreenSize(Activity activity) {
		final Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		final Point point;

        if (Build.VERSION.SDK_INT < 13) {
            point = new Point(display.getWidth(), display.getHeight());

        } else {
        	point = new Point();
            display.getSize(point);
        }

        return point;
	}


	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(final View view, Drawable drawable) {
		// setBackground exists only from API 16, so older devices take the setBackgroundDrawable
		// path.
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(drawable);
        } else {
        	view.setBackground(drawable);
        }
	}

}
