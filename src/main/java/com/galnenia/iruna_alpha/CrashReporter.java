/*
 * Writes crash reports to one file at AppConstants.bugReportPath and posts that file, URL-encoded,
 * as a form field to a logging endpoint. writeReport serves the three reporting entry points and
 * overwrites the file each time. It uploads only while remainingSends is above zero, and since
 * that starts at 1, this path makes at most one upload per process. uncaughtException writes a
 * similar report with the native error log appended and then exits without uploading, which leaves
 * the file on disk for uploadLog. uploadLog deletes the file only after the post's response stream
 * opens.
 */
package com.galnenia.iruna_alpha;

import android.content.SharedPreferences;
import android.os.Build;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

public final class CrashReporter implements Thread.UncaughtExceptionHandler
{
    /**
     * Shared by writeReport and uncaughtException; each write truncates it, so only the latest
     * report remains.
     */
    private static File logFile = null;
    /**
     * Decremented before each upload in writeReport, so the starting value of 1 allows exactly
     * one.
     */
    private static int remainingSends = 1;
    /**
     * Cleared at class load and at the start of uploadLog; no method in this class sets it to
     * true.
     */
    public static boolean reportPending = false;

    static {
        logFile = new File(AppConstants.bugReportPath);
        reportPending = false;
    }

    /**
     * Creates AppConstants.externalDataDir and any missing parents; the result of mkdirs is not
     * checked.
     */
    public CrashReporter()
    {
        (new File(AppConstants.externalDataDir)).mkdirs();
    }

    /**
     * Any exception leaves the report file in place. The finally block closes whatever readers and
     * writers are still open, including those already closed on the success path; for Closeable a
     * second close has no effect.
     */
    public static void uploadLog() {
        reportPending = false;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            File logFile;
            logFile = new File(AppConstants.bugReportPath);
        	// Returns before any connection is opened when there is nothing to send.
        	if (!logFile.exists()) {
        		return;
        	}
        
	        URLConnection urlConnection;
	        String line;
            boolean hasAccountId = false;
	        final String logUrl = "https://api.game.example:29358/api/log_th.php";
	        URL url = new URL(logUrl);
	        urlConnection = url.openConnection();
            urlConnection.setDoOutput(true);
            outputStreamWriter =
                new OutputStreamWriter(urlConnection.getOutputStream());
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write("log=");
            fileReader = new FileReader(AppConstants.bugReportPath);
            bufferedReader = new BufferedReader(fileReader);
            final SharedPreferences settings =
                ISFramework.getInstance()
                .getSharedPreferences("IRUNA_ALPHA",
                ISFramework.MODE_PRIVATE);
            final String accountId =
                settings.getString("AID", "");
            // Each line is encoded together with its newline. If no line contains GALNENIA:, the
            // AID line is never added.
            while ((line = bufferedReader.readLine()) != null) {
                // insert the account id once, before the first id line
                if (!hasAccountId && line.contains("GALNENIA:")) {
                    bufferedWriter.write(URLEncoder.encode("AsoID:" + accountId + "\n", "UTF-8"));
                    hasAccountId = true;
                }
                bufferedWriter.write(URLEncoder.encode(line + "\n", "UTF-8"));
            }
            bufferedReader.close();
            fileReader.close();
            bufferedWriter.close();
            outputStreamWriter.close();
            // Opening the response stream sends the request and waits for the reply; the file is
            // deleted only after that succeeds.
            InputStreamReader reader = new InputStreamReader(
            	urlConnection.getInputStream());
            bufferedReader = new BufferedReader(reader);
            bufferedReader.close();
            reader.close();
        	logFile.delete();
        } catch(Exception e) {
                
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(fileReader);
            closeQuietly(bufferedWriter);
            closeQuietly(outputStreamWriter);
        }
	}

    /**
     * Accepts null so the finally block can pass streams that were never created, and swallows
     * IOException on close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /**
     * Writes a report with an empty note, which adds no note line, and uploads it if a send
     * remains.
     */
    public static void reportException(Throwable throwable)
    {
        writeReport(throwable, "", false);
    }

    /**
     * Same as reportException, except the note is printed between the exception class and its
     * message.
     */
    public static void reportExceptionWithNote(Throwable throwable, String note)
    {
        writeReport(throwable, note, false);
    }

    /**
     * Reads the IID from preferences and the avatar id, which is 0 when there is no player avatar.
     * It then truncates the report file and writes, in order: the header, the exception class, the
     * note, the message, one class#method:line entry per stack frame, a timestamp and a trailer.
     * If the file cannot be opened, it returns without writing or uploading.
     */
    private static void writeReport(
        Throwable throwable, String note, boolean doShutdown)
    {
        final SharedPreferences settings =
            ISFramework.getInstance()
            .getSharedPreferences("IRUNA_ALPHA",
            ISFramework.MODE_PRIVATE);
        final String iid =
            settings.getString("IID", "");
        int avatarId = 0;
        if (PlayerAvatar.getInstance() != null) {
            avatarId = PlayerAvatar.getInstance().getAvatarUuid();
        }
        StackTraceElement stackTrace[] = throwable.getStackTrace();
        PrintWriter errorPrinter;
        try {
            errorPrinter = new PrintWriter(new FileOutputStream(logFile, false));
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            errorPrinter = null;
        }
        if (errorPrinter == null) {
            return;
        }
        
    	final StringBuilder buffer = new StringBuilder();
    	final int size = stackTrace.length;
    	errorPrinter.println("############################################################################" );
    	errorPrinter.println("-------------------------------------------");
    	errorPrinter.println("GALNENIA:" + iid );
    	errorPrinter.println("AVATAR:" + avatarId );
    	errorPrinter.println("GAMETIME:" + FrameClock.getTotalElapsedMillis());
    	errorPrinter.println("SCENEFRAME:" + SceneManager.getInstance().getSceneState());
    	errorPrinter.println("MODEL:" + Build.MODEL);
    	final Locale locale = Locale.getDefault();
    	if (locale != null) {
    		errorPrinter.println("COUNT:" + locale.getCountry());
    		errorPrinter.println("LANG:" + locale.getLanguage());
    	}
    	errorPrinter.println("SCOUNT:" + ISFramework.getStartCount());
    	errorPrinter.println("VERSION:" + ISFramework.getVersion());
        AppConstants.getOneByte();
        errorPrinter.println((new StringBuilder())
	    	.append("DISTRIBUTION:")
	        .append("GOOGLE").toString());
        errorPrinter.println("-------------------------------------------");
    	errorPrinter.println(throwable.getClass().getName());
    	// An empty note writes nothing here, so no blank line appears between the class name and
    	// the message.
    	if (note.length() != 0) {
    		errorPrinter.println(note);
    	}
    	errorPrinter.println(throwable.getMessage());
    	for(int i = 0; i < size; i++) {
    		final StackTraceElement element = stackTrace[i];
    		// The one buffer is reused for every frame, so it is cleared before each entry.
    		buffer.setLength(0);
    		buffer.append(element.getClassName()).append("#");
    		buffer.append(element.getMethodName()).append(":");
    		buffer.append(element.getLineNumber());
			errorPrinter.println(buffer.toString());
    	}
    	final Calendar now = Calendar.getInstance();
    	// Calendar months are zero-based, hence the +1. Fields are not zero-padded, so month index
    	// 2 prints as 3m and 14:07:09 prints as 14h7m9s.
    	errorPrinter.println(now.get(Calendar.YEAR)
    		+ "y"  + (now.get(Calendar.MONTH) + 1) + "m"
			+ now.get(Calendar.DAY_OF_MONTH) + "d" + now.get(Calendar.HOUR_OF_DAY)
			+ "h" + now.get(Calendar.MINUTE) + "m" + now.get(Calendar.SECOND)
			+ "s");
       	errorPrinter.println(" apk Continue...?");
		// Reads the count before it is decremented below, so this line marks the report that will
		// be uploaded.
		if (remainingSends > 0) {
           	errorPrinter.println("sending");
		}
    	errorPrinter.println("-----JNISIGNAL-----");
        errorPrinter.close();

        // only the first report of a session is uploaded
        if (remainingSends > 0) {
            remainingSends = remainingSends - 1;
        	uploadLog();
        }
	}

    /**
     * Takes the same path as reportExceptionWithNote, including the upload while a send remains.
     */
    public static void reportSilently(Throwable throwable, String note)
    {
        writeReport(throwable, note, false);
    }

    /**
     * Writes the same header and stack trace as writeReport, without a note, plus the native error
     * log, then ends the process with status 0. The file is never uploaded here. If the file
     * cannot be opened, the method still exits.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable)
    {
        try {
            final SharedPreferences settings =
                ISFramework.getInstance()
                .getSharedPreferences("IRUNA_ALPHA",
                ISFramework.MODE_PRIVATE);
            final String iid =
                settings.getString("IID", "");
            int avatarId = 0;
            if (PlayerAvatar.getInstance() != null) {
                avatarId = PlayerAvatar.getInstance().getAvatarUuid();
            }
            StackTraceElement stackTrace[] = throwable.getStackTrace();
            
        	PrintWriter errorPrinter = new PrintWriter(
        		new FileOutputStream(logFile, false));
        	final StringBuilder buffer = new StringBuilder();
        	final int size = stackTrace.length;
        	errorPrinter.println("############################################################################" );
        	errorPrinter.println("-------------------------------------------");
        	errorPrinter.println("GALNENIA:" + iid );
        	errorPrinter.println("AVATAR:" + avatarId );
        	errorPrinter.println("GAMETIME:" + FrameClock.getTotalElapsedMillis());
        	errorPrinter.println("SCENEFRAME:" + SceneManager.getInstance().getSceneState());
        	errorPrinter.println("MODEL:" + Build.MODEL);
        	final Locale locale = Locale.getDefault();
        	if (locale != null) {
        		errorPrinter.println("COUNT:" + locale.getCountry());
        		errorPrinter.println("LANG:" + locale.getLanguage());
        	}
        	errorPrinter.println("SCOUNT:" + ISFramework.getStartCount());
        	errorPrinter.println("VERSION:" + ISFramework.getVersion());
            AppConstants.getOneByte();
            errorPrinter.println((new StringBuilder())
		    	.append("DISTRIBUTION:")
		        .append("GOOGLE").toString());
            errorPrinter.println("-------------------------------------------");
        	errorPrinter.println(throwable.getClass().getName());
        	errorPrinter.println(throwable.getMessage());
        	for (int i = 0; i < size; i++) {
        		final StackTraceElement element = stackTrace[i];
        		buffer.setLength(0);
        		buffer.append(element.getClassName()).append("#");
        		buffer.append(element.getMethodName()).append(":");
        		buffer.append(element.getLineNumber());
    			errorPrinter.println(buffer.toString());
        	}
            try
            {
                // A failure to read the native log is written into the report instead of aborting
                // it, so the timestamp and trailer still follow.
                final String log = NativeConnection.getErrorLog();
            	if (log.length() > 0) {
            		errorPrinter.println(log);
                }
            }
            catch(Exception exception)
            {
            	errorPrinter.println("error getting log: " + exception);
            }
        	final Calendar now = Calendar.getInstance();
        	errorPrinter.println(now.get(Calendar.YEAR)
        		+ "y"  + (now.get(Calendar.MONTH) + 1) + "m"
    			+ now.get(Calendar.DAY_OF_MONTH) + "d" + now.get(Calendar.HOUR_OF_DAY)
    			+ "h" + now.get(Calendar.MINUTE) + "m" + now.get(Calendar.SECOND)
    			+ "s");
           	errorPrinter.println(" apk Exit");
        	errorPrinter.println("-----JNISIGNAL-----");
            errorPrinter.close();
        	// The exit comes after close, so the buffered report is flushed to the file first.
        	System.exit(0);
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            System.exit(0);
        }
	}
}
