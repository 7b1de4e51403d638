/*
 * Holds the process-wide OpenGL ES 1.x drawing state: the GL handle, viewport and frustum sizes, a
 * packed ARGB draw colour, a shared text paint and a cache of rendered text textures. init must
 * run first, because it stores the GL handle and context, sizes the viewport from the display,
 * builds the paint and two textures, and starts the effect helpers. Text drawing measures a string
 * with the shared paint, renders it once into a texture kept in textCache, and passes that texture
 * to NativeGraphics with the current view size and draw colour. The viewport methods keep the
 * frustum fields in step, and setupProjection builds the 3D matrices from them. takeScreenshot
 * reads the frame back and saves it as a JPEG, and the short members near the end forward to these
 * methods under other names.
 */
package com.galnenia.iruna_alpha.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.SettingsManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.ScreenFader;
import com.galnenia.iruna_alpha.avatar.ConnectionMonitor;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.island.IslandStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class GlGraphics
{
    /**
     * Set by init; the GL calls below dereference it, so they fail if they run before init.
     */
    private static GL10   gl;
    private static Context context;
    /**
     * Frustum bounds at nearPlane distance; resetFrustum, updateFrustum and setViewport rewrite
     * them, and setupProjection reads them.
     */
    private static float  frustumLeft;
    private static float  frustumRight;
    private static float  frustumBottom;
    private static float  frustumTop;
    public static float   nearPlane      = 1.0f;
    public static float   farPlane       = 500.0f;
    public static float   aspectRatio;
    /**
     * Base size is the display measured once, in landscape and possibly letterboxed; view size is
     * what the current viewport covers, and resetViewport returns it to base.
     */
    private static int    baseWidth      = 0;
    private static int    baseHeight     = 0;
    private static int    viewWidth      = 0;
    private static int    viewHeight     = 0;
    /**
     * Rows cut from the display height when initViewport letterboxes a narrow screen; 0 otherwise.
     */
    private static int    offsetY        = 0;
    /**
     * Set only for displays narrower than 3:2 when GameConfig reports compact layout support.
     */
    private static boolean compactLayout = false;

    /**
     * A 512x64 bitmap created in init; drawTextFitting erases it before measuring.
     */
    private static Bitmap textBitmap;
    private static Paint  textPaint;

    private static int    drawColor;
    /**
     * Texture created in init, carrying a crop rectangle sized to the text bitmap.
     */
    private static int[]  textureIds;
    /**
     * Texture holding a bitmap resource, uploaded at the file's own pixel size.
     */
    private static int[]  fontTextureIds;
    /**
     * Null until init runs; afterwards true only when Build.MODEL equals one of init's listed
     * model names.
     */
    private static Boolean modelMatched;

    /**
     * Rendered string textures keyed by text plus text size; drawText empties the whole map once
     * it holds more than 120 entries.
     */
    private static HashMap<String, TextTexture> textCache = new HashMap<String, TextTexture>();

    static int    halfFontSize = 16;
    static int    fontSize     = 32;
    /**
     * Path of the last saved screenshot, written only when the scan option is on.
     */
    static String savedPath    = "";
    /**
     * Result of the last JPEG compress; reset to false at the start of every save.
     */
    private static boolean screenshotSaved = false;

    // Splits text into lines of at most 32 columns; wide characters count as two columns.
    public static String[] wrapText(String text, int width)
    {
        List<String> list = new ArrayList();
        int cur_width = 0;
        int cur_index = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // ASCII up to '~', the yen and overline signs and half-width katakana count as one
            // column; every other character counts as two.
            if (c <= 126 || c == '\u00A5' || c == '\u203E' || c >= '\uFF61' && c <= '\uFF9F')
            {
                cur_width += 1;
            }
            else
            {
                cur_width += 2;
            }
            // When a character pushes the count past 32, the line ends before that character and i
            // steps back, so the same character starts the next line with a fresh count; 33 ASCII
            // letters give a 32-letter line and a 1-letter line.
            if (32 < cur_width)
            {
                list.add(text.substring(cur_index, i));
                cur_index = i;
                i -= 1;
                cur_width = 0;
            }
        }
        // Adds the unfinished tail; empty input yields an empty array.
        if (cur_index < text.length())
        {
            list.add(text.substring(cur_index));
        }
        String[] ret = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            ret[i] = list.get(i);
        }
        return ret;
    }

    public static void init(GL10 _gl, Context _context)
    {
        // The context must be stored before initViewport, which uses it to reach the display.
        gl = _gl;
        context = _context;
        initViewport();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(-1);
        textPaint.setTextSize(16.0f);

        // Each miss sets modelMatched to false, and a match breaks out right after setting true,
        // so it ends true only when some entry equals the device model.
        String[] fontTargets = new String[] {"ISW11HT", "PC36100", "F-02E", "F-03E", "F-05E", "201F", "T-02D", "SH-06E", "SH-08E", "101F", "FJL21" };
        for (String target : fontTargets)
        {
            if (Build.MODEL.equals(target))
            {
                modelMatched = Boolean.valueOf(true);
                break;
            }
            modelMatched = Boolean.valueOf(false);
        }
        // The font comes from the app assets; the setFontSize call below also sets fontSize and
        // halfFontSize to match the paint.
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "Font.ttf"));
        textBitmap = Bitmap.createBitmap(512, 64, Bitmap.Config.ARGB_4444);
        setFontSize(16);

        textureIds = new int[1];
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, textureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, new int[] { 0, 64, 512, -64 }, 0);

        fontTextureIds = new int[1];
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glGenTextures(1, fontTextureIds, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, fontTextureIds[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false stops Android from scaling the resource to the screen density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(ISFramework.getInstance().getApplicationContext().getResources(), 2130837505, options);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // The effect helpers are started only after the paint and textures above exist.
        ScreenFade.init();
        ScreenFader.init();
        DamageTextManager.init();
        ButtonEffect.init();
    }

    public static void initViewport()
    {
        // The display is measured only on the first call; later calls reuse the stored sizes and
        // just reapply the frustum, viewport and fixed GL state.
        if (baseWidth == 0)
        {
            Point size = new Point();
            Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            size.x = displayMetrics.widthPixels;
            size.y = displayMetrics.heightPixels;
            // Swapping makes width the longer side, so the sizes are landscape even when the
            // metrics arrive in portrait.
            if (size.y > size.x)
            {
                int temp = size.x;
                size.x = size.y;
                size.y = temp;
            }
            viewWidth = (baseWidth = size.x);
            viewHeight = (baseHeight = size.y);
            aspectRatio = (float)viewWidth / viewHeight;
            // Displays narrower than 3:2 are cut to 16:10 unless a saved compact height exists;
            // for example, 1024x768 has aspect 1.333 and becomes height 640, with offsetY 128 and
            // aspect 1.6.
            if (aspectRatio < 1.5F)
            {
                int height = 0;
                if (GameConfig.compactLayoutSupported == 1)
                {
                    compactLayout = true;
                    SharedPreferences pref = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
                    height = pref.getInt(SettingsManager.settingKeys[20], 0);
                }
                // A nonzero stored height skips this step and keeps the full display height.
                if (height == 0)
                {
                    height = (int)(size.x * 0.625F);
                    offsetY = (baseHeight - height);
                    baseHeight = height;
                    viewHeight = height;
                    aspectRatio = ((float)viewWidth / viewHeight);
                }
            }
        }
        resetFrustum();
        gl.glViewport(0, 0, viewWidth, viewHeight);
        gl.glEnable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_NORMALIZE);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
    }

    public static void resetViewport()
    {
        viewWidth = baseWidth;
        viewHeight = baseHeight;
        gl.glViewport(0, 0, viewWidth, viewHeight);
        resetFrustum();
        // Maps the full 480x320 UI layout onto the whole view.
        NativeUImanager.setResolution(480, 320, viewWidth, viewHeight);
    }

    public static void setViewport(int[] viewport)
    {
        viewWidth = viewport[2];
        viewHeight = viewport[3];
        gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // Uses the same half-angle as resetFrustum, but takes the width ratio from the viewport
        // instead of aspectRatio.
        frustumTop = (nearPlane * (float)Math.tan(0.3926990816987241D));
        frustumBottom = (-frustumTop);
        frustumLeft = (frustumBottom * viewport[2] / viewport[3]);
        frustumRight = (frustumTop * viewport[2] / viewport[3]);
        // The layout shrinks in proportion to the viewport: a base of 1280x800 with a 640x400
        // viewport gives 240x160. Multiplying before dividing keeps integer division from
        // truncating the ratio to zero.
        NativeUImanager.setResolution(480 * viewWidth / baseWidth, 320 * viewHeight / baseHeight, viewWidth, viewHeight);
    }

    public static void resetFrustum()
    {
        // The angle is π/8 (22.5°), and its tangent is about 0.414, so with nearPlane 1 the view
        // spans 45° vertically. At aspect 1.6 the sides fall at ±0.663.
        frustumTop = (nearPlane * (float)Math.tan(0.3926990816987241D));
        frustumBottom = (-frustumTop);
        frustumLeft = (frustumBottom * aspectRatio);
        frustumRight = (frustumTop * aspectRatio);
    }

    public static void updateFrustum(float fovDegrees)
    {
        // fovDegrees is the full vertical angle, so it is halved before taking the tangent.
        float tanHalf = (float)Math.tan(Math.toRadians(fovDegrees / 2.0D));
        frustumTop = (nearPlane * tanHalf);
        frustumBottom = (-frustumTop);
        frustumLeft = (frustumBottom * aspectRatio);
        frustumRight = (frustumTop * aspectRatio);
    }

    public static void setFontSize(int fontSize)
    {
        textPaint.setTextSize(fontSize);
        GlGraphics.fontSize = fontSize;
        // Integer division rounds odd sizes down, so 17 gives 8.
        halfFontSize = (fontSize / 2);
    }

    public static void setAlpha(int alpha)
    {
        // Keeps the low 24 colour bits and replaces the alpha byte; only alpha's low 8 bits
        // survive the shift.
        drawColor = (drawColor & 0xFFFFFF) + (alpha << 24);
    }

    public static void setColorRgb(int r, int g, int b)
    {
        // The long constant is 0xFF000000, which makes the colour opaque; components outside 0–255
        // spill into neighbouring channels.
        drawColor = (int)(-16777216L + (r << 16) + (g << 8) + b);
    }

    public static void setColorRgba(int r, int g, int b, int a)
    {
        // Same packing as setColorRgb, but with the given alpha in the top byte.
        drawColor = (int)((a << 24) + 0L + (r << 16) + (g << 8) + b);
    }

    public static void setDrawColor(int drawColor)
    {
        GlGraphics.drawColor = drawColor;
    }

    public static int getDrawColor()
    {
        return drawColor;
    }

    public static int getFontSize()
    {
        return fontSize;
    }

    public static float measureText(String str)
    {
        float width = 0.0F;
        // With a nonzero GameConfig.textScale, the text is measured at the paint size times the
        // scale and the size is then restored, so drawing sizes stay unchanged; size 16 with scale
        // 1.5 measures at 24. A null string returns 0.
        if ((str != null) && (GameConfig.textScale != 0.0F))
        {
            if (str != null)
            {
                float size = textPaint.getTextSize();
                textPaint.setTextSize(GameConfig.textScale * size);
                float[] widths = new float[str.length()];
                textPaint.getTextWidths(str, widths);
                for (int i = 0; i < str.length(); i++)
                {
                    width += widths[i];
                }
                textPaint.setTextSize(size);
            }
        }
        else if (str != null)
        {
            float[] widths = new float[str.length()];
            textPaint.getTextWidths(str, widths);
            for (int i = 0; i < str.length(); i++)
            {
                width += widths[i];
            }
        }
        return width;
    }

    public static void drawTextCentered(String str, int x, int y)
    {
        // The width is truncated before halving, so the start can land up to about one pixel right
        // of the exact centre; a width of 41.8 moves left by 20 instead of 20.9.
        drawText(str, x - (int)measureText(str) / 2, y);
    }

    public static void drawTextRight(String str, int x, int y)
    {
        drawText(str, x - (int)measureText(str), y);
    }

    public static int centeredX(int x1, int x2, int fontSize, String str)
    {
        // Leaves the paint at this size afterwards, so later text draws at it too. For x1 0, x2
        // 100 and text 40 wide, the result is 30.
        setFontSize(fontSize);
        int width = (int)((x2 - x1 - measureText(str)) / 2.0F);
        return x1 + width;
    }

    public static int partsHeight(String resourceName, String partName)
    {
        int[] pos = NativeUImanager.getPartsPosition(resourceName, partName);
        // The height is index 3 minus index 1 of the part rectangle, and it also becomes the
        // current font size.
        int size = pos[3] - pos[1];
        setFontSize(size);
        return size;
    }

    public static void drawPartTextRight(String content, String resourceName, String partName)
    {
        int[] pos = NativeUImanager.getPartsPosition(resourceName, partName);
        // Index 2 of the part rectangle is the right anchor and index 1 is y.
        drawTextRight(content, pos[2], pos[1]);
    }

    public static void drawPartTextCentered(String content, String resourceName, String partName)
    {
        int[] pos = NativeUImanager.getPartsPosition(resourceName, partName);
        // The text's middle is placed at the part's index-0 x.
        drawTextCentered(content, pos[0], pos[1]);
    }

    public static void drawPartTextLeft(String content, String resourceName, String partName)
    {
        int[] pos = NativeUImanager.getPartsPosition(resourceName, partName);
        drawText(content, pos[0], pos[1]);
    }

    public static void clearTextCache()
    {
        // Releases every cached texture and then empties the map, so the next drawText of any
        // string renders it again.
        for (String key : textCache.keySet())
        {
            TextTexture tex = textCache.get(key);
            tex.release();
        }
        textCache.clear();
    }

    public static void drawText(String text, int x, int y)
    {
        // Null or empty text draws nothing.
        if ((text == null) || (text.length() == 0))
        {
            return;
        }
        // The key includes the paint size, so one string at two sizes gets two textures.
        String cacheKey = text + " $ " + textPaint.getTextSize();

        TextTexture texture = textCache.get(cacheKey);
        if (texture == null)
        {
            // Past 120 entries the whole cache is flushed rather than one entry evicted, so each
            // string shown after a flush is rendered again.
            if (120 < textCache.size())
            {
                clearTextCache();
            }
            texture = new TextTexture();
            // The texture is sized from measureText, so GameConfig.textScale affects its width.
            texture.uploadText(text, measureText(text), textPaint);
            textCache.put(cacheKey, texture);
            texture = textCache.get(cacheKey);
            if (texture == null)
            {
                return;
            }
        }
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureId());

        // Draws at x and y with the current view size and drawColor, so colour and alpha must be
        // set before this call.
        NativeGraphics.DrawSprite2DTex(x, y, texture.getTextureWidth(), texture.getTextureHeight(), viewWidth, viewHeight, drawColor, texture.getTextureId());
    }

    // Draws the leading part of the text that fits into width and returns the rest.
    public static String drawTextFitting(String text, int x, int y, int width)
    {
        if ((text == null) || (text.length() == 0))
        {
            return "";
        }
        textBitmap.eraseColor(0);
        int widthSum = 0;
        int charCount = 0;
        float[] charWidths = new float[text.length()];
        textPaint.getTextWidths(text, charWidths);
        // The running width is truncated to int after each addition, and the loop stops at the
        // first character that pushes it past width. With 10-pixel characters and width 25, two
        // characters are drawn and the rest returned.
        for (int i = 0; i < text.length(); i++)
        {
            widthSum = (int)(widthSum + charWidths[i]);
            if (width < widthSum)
            {
                break;
            }
            charCount = i + 1;
        }
        // If the first character is already too wide, nothing is drawn and an empty string is
        // returned.
        if (charCount == 0)
        {
            return "";
        }
        String prefix = text.substring(0, charCount);
        String suffix = text.substring(charCount);
        drawText(prefix, x, y);
        return suffix;
    }

    public static void clearScreenColor(int[] color)
    {
        // glClearColorx takes 16.16 fixed point, so shifting a 0–255 component left by 8 maps 255
        // to 65280, just under 1.0.
        gl.glClearColorx(color[0] << 8, color[1] << 8, color[2] << 8, color[3] << 8);
        gl.glClear(16640);
    }

    public static void clearBlack()
    {
        gl.glClearColor(0.0F, 0.0F, 0.0F, 255.0F);
        gl.glClear(16640);
    }

    private static void saveBitmapJpeg(String saveDir, String saveFile, Bitmap jpgBitmap)
    {
        OutputStream out = null;
        // Cleared first, so any failed path below leaves it false.
        screenshotSaved = false;
        try
        {
            File dir = new File(saveDir);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            File file;
            int alphabet;
            String str = "";
            // Tries the bare name first; while that file exists, it advances the letter counter
            // and appends that character to the name.
            for (alphabet = 97;; str = String.valueOf((char)alphabet))
            {
                file = new File(saveDir, saveFile + str + ".jpg");
                if (!file.exists())
                {
                    break;
                }
                alphabet++;
            }
            // If createNewFile returns false, nothing is written and screenshotSaved stays false,
            // yet the message below is still shown.
            if (file.createNewFile())
            {
                out = new FileOutputStream(file);
                screenshotSaved = jpgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            if (GameConfig.screenshotScanEnabled == 1)
            {
                // Joins saveDir directly with the file name, so saveDir has to end with a
                // separator, as takeScreenshot's does.
                savedPath = saveDir + file.getName();
                ISFramework.getInstance().runOnUiThread(new MediaScanTask());
            }
            ISFramework.showMessage(ISFramework.getStringResource("asgraphics_screenshot"));
        }
        catch (FileNotFoundException e)
        {
            CrashReporter.reportException(e);
        }
        catch (IOException e)
        {
            CrashReporter.reportException(e);
        }
        finally
        {
            // The stream is closed here on every path, and a failure to close is reported rather
            // than thrown.
            if (out != null) {
                try
                {
                    out.close();
                }
                catch (Throwable t)
                {
                    CrashReporter.reportException(t);
                }
            }
        }
    }

    public static void takeScreenshot()
    {
        // Waits 100 ms before reading the frame back.
        ISFramework.sleep(100L);
        int height = viewHeight;
        int width = viewWidth;

        int[] pixelData = NativeGraphics.ReadPixels(width, viewHeight);
        int calculatedHeight = height;
        Resources resources = ISFramework.getInstance().getApplicationContext().getResources();
        // The logo is decoded on every call but used only when the logo option is on.
        Bitmap logoBitmap = BitmapFactory.decodeResource(resources, 2130837558);

        if (GameConfig.screenshotLogoEnabled == 1) {
            // The bitmap grows by the logo's height, so the logo sits in a strip below the
            // captured frame.
            calculatedHeight += logoBitmap.getHeight();
        }
        Bitmap screenBitmap = Bitmap.createBitmap(width, calculatedHeight, Bitmap.Config.ARGB_8888);
        // Copies viewHeight rows of the frame to the top of the bitmap.
        screenBitmap.setPixels(pixelData, 0, width, 0, 0, screenBitmap.getWidth(), viewHeight);
        int logoY = screenBitmap.getHeight() - logoBitmap.getHeight();
        Canvas canvas = new Canvas(screenBitmap);
        if (GameConfig.screenshotLogoEnabled == 1) {
           canvas.drawBitmap(logoBitmap, 0.0F, logoY, null);
        }
        long nowDate = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nowDate);
        java.util.Date now = new Date(nowDate);
        // This millisecond timestamp names the file and also fills the chat notice.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS");
        String timestamp = fmt.format(now);

        saveBitmapJpeg(Environment.getExternalStorageDirectory().getPath() + "/IrunaSS/", timestamp, screenBitmap);
        // The notice appears only when compression succeeded and the notice option is enabled.
        if (screenshotSaved && GameConfig.screenshotNoticeEnabled != 0) {
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getStringResource("screenshot_save"), timestamp));
        }
    }

    public static void scheduleScreenshotNotice() {
        ISFramework.getInstance().runOnUiThread(new ScanStarter());
    }

    public static GL10 getGl() {
        return gl;
    }

    public static Context getContext() {
        return context;
    }

    public static int getViewWidth() {
        return viewWidth;
    }

    public static int getViewHeight() {
        return viewHeight;
    }

    public static int getBaseWidth() {
        return baseWidth;
    }

    public static int getBaseHeight() {
        return baseHeight;
    }

    public static void setupProjection() {
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glFrustumf(frustumLeft, frustumRight, frustumBottom, frustumTop, nearPlane, farPlane);
        // Data version 0 applies the camera's view; any other version applies the island store's
        // look-at.
        if (NativeConnection.getDataVersion() == 0)
            CameraHolder.getCamera().applyView();
        else
            IslandStore.getStore().applyLookAt();
        GlProjection.loadMatrices();
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_NORMALIZE);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_DITHER);
        // Switches the texture mode to REPLACE, while init set MODULATE, so textured draws after
        // this ignore the vertex colour until the mode changes.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    }

    public static void setupOrtho() {
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A unit-cube ortho with identity modelview and texture matrices; with depth testing off,
        // 2D draws are not hidden by the depth buffer.
        gl.glOrthof(-1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_DEPTH_TEST);
    }

    public static void setupOverlayOrtho() {
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-1.0f, 1.0f, -1.0f, 1.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Unlike setupOrtho, this leaves depth testing on and also sets the face order, dither and
        // REPLACE texture mode.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnable(GL10.GL_DITHER);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
    }

    public static Boolean isModelMatched() {
        return modelMatched;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    public static int clampToViewHeight(int y) {
        float maxY = viewHeight * GameConfig.maxHeightRatio;
        // With viewHeight 800 and a ratio of 0.9 the limit is 720, so y 750 becomes 720 while 700
        // passes through.
        if (y / (float)viewHeight > GameConfig.maxHeightRatio) {
            y = (int)maxY;
        }
        return y;
    }

    public static boolean isCompactLayout() {
        return compactLayout;
    }

    // Callers reach the static drawing calls through this reference too.
    public static final GlGraphics instance = new GlGraphics();

    /**
     * These one-line members forward to the methods above under other names and add no logic of
     * their own.
     */
    public static void setColor(int color) { setDrawColor(color); }
    public static int getColor() { return getDrawColor(); }
    public static void setLineHeight(int height) { setFontSize(height); }
    public static float getStringWidth(String str) { return measureText(str); }
    public static float getTextWidth(String str) { return measureText(str); }
    public static int getCenteredX(int x1, int x2, int fontSize, String str) { return centeredX(x1, x2, fontSize, str); }
    public static void drawString(String str, int x, int y) { drawText(str, x, y); }
    public static void drawTextLeft(String str, int x, int y) { drawText(str, x, y); }
    public static void drawLeft(String str, int x, int y) { drawText(str, x, y); }
    public static void drawLabel(String str, int x, int y) { drawText(str, x, y); }
    public static void drawStringRight(String str, int x, int y) { drawTextRight(str, x, y); }
    public static void drawRight(String str, int x, int y) { drawTextRight(str, x, y); }
    public static void drawCenter(String str, int x, int y) { drawTextCentered(str, x, y); }
    public static void drawTextCenter(String str, int x, int y) { drawTextCentered(str, x, y); }
    public static void drawStringCenter(String str, int x, int y) { drawTextCentered(str, x, y); }
    public static void drawStringCentered(String str, int x, int y) { drawTextCentered(str, x, y); }
    public static void drawCenteredString(String str, int x, int y) { drawTextCentered(str, x, y); }
    public static String drawWrapped(String text, int x, int y, int width) { return drawTextFitting(text, x, y, width); }
    public static int clampToBaseHeight(int y) { return clampToViewHeight(y); }

    public static int getScreenWidth() { return viewWidth; }
    public static int getScreenHeight() { return viewHeight; }
    public static int getDisplayWidth() { return viewWidth; }
    /**
     * The only size getter here that returns a float.
     */
    public static float getDisplayHeight() { return viewHeight; }

    // Pixels per unit of the 320-high UI layout.
    public static float getScreenScale() { return baseHeight / 320.0F; }

    // The rectangle is {x, y from the bottom, width, height}, as glScissor takes it.
    public static void setClip(int[] rect) {
        gl.glEnable(GL10.GL_SCISSOR_TEST);
        gl.glScissor(rect[0], rect[1], rect[2], rect[3]);
    }

    public static void clearClip() { gl.glDisable(GL10.GL_SCISSOR_TEST); }
    public static void resetClip() { clearClip(); }
    public static void setClipRect(int[] rect) { setClip(rect); }
    public static void clearClipRect() { clearClip(); }

    // Back to the plain text state: no clip, opaque white.
    public static void resetDrawState() {
        clearClip();
        drawColor = -1;
    }

    public static void beginFrame() { clearBlack(); }
    public static void setup2D() { setupOrtho(); }

    public static void beginDraw() {
        // Clears to black first, then resets the matrices for 2D drawing.
        clearBlack();
        setupOrtho();
    }

    public static void release() { clearTextCache(); }

    public static void drawColorTest() {
        // The first pass overwrites this initial value.
        int[] color = new int[] { 255, 0, 255, 255};    // RGBA
        // Runs three passes with magenta, white and black backgrounds. Each pass clears, sets the
        // 3D projection, renders the player avatar's body, pauses and resumes the connection
        // monitor, then saves a screenshot.
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    color = new int[] { 255, 0, 255, 255 };
                break;
                case 1:
                    color = new int[] { 255, 255, 255, 255 };
                break;
                default:
                    color = new int[] { 0, 0, 0, 255 };
            }
            clearScreenColor(color);
            setupProjection();
            PlayerAvatar.getInstance().body.render_motion(PlayerAvatar.getInstance().getPosition(), PlayerAvatar.getInstance().getRotation(), PlayerAvatar.getInstance().getScale(), 
                PlayerAvatar.getInstance().getArgb(), 0);
            ConnectionMonitor.getInstance().onPause();
            ConnectionMonitor.getInstance().onResume();
            takeScreenshot();
        }
    }
}
