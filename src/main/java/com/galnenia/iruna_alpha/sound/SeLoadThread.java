/*
 * Loads sound effects on a background thread for the SePlayer singleton. It reads the entry list
 * of se.zip, keeps the .ogg names, and turns each numeric base name into a sound id in soundIds.
 * It then extracts each file to a temporary cache file and loads it into a new SoundPool, storing
 * the pool id at the same index in loadedIds. The SE volume preference is read into both channel
 * volumes. Clearing loading at the end lets startLoading run again; if the player is already
 * loaded, the thread only clears the flag.
 */
package com.galnenia.iruna_alpha.sound;

import android.media.SoundPool;
import android.util.Log;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class SeLoadThread extends Thread {
    final SePlayer owner;

    private SeLoadThread(SePlayer owner) {
        this.owner = owner;
    }

    SeLoadThread(SePlayer owner, byte unused) {
        this(owner);
    }

    @Override
    public final void run() {
        SePlayer player = SePlayer.getInstance();
        if (player.loaded) {
            player.loading = false;
        } else {
            try {
                byte[] zip = NativeUnzip.getZipFilesName(player.archiveName);
                ByteArrayInputStream bis = new ByteArrayInputStream(zip);
                DataInputStream dis = new DataInputStream(bis);
                // The listing is read as an int count followed by that many strings, using the
                // NativeConnection readers.
                int count = NativeConnection.readIntValue(dis);
                ArrayList names = new ArrayList();
                int i = 0;
                while (i < count) {
                    String name = NativeConnection.readString(dis);
                    if (name.indexOf(".ogg") != -1) {
                        names.add(name);
                    }
                    i++;
                }
                player.loadedIds = new int[names.size()];
                player.soundIds = new int[names.size()];
                player.soundCount = names.size();
                i = 0;
                while (i < player.soundCount) {
                    String fileName = (String) names.get(i);
                    // For example, "12.ogg" becomes sound id 12. A name that is not numeric throws
                    // and is caught below, leaving the ids parsed so far.
                    player.soundIds[i] = Integer.parseInt(fileName.split("\\.")[0]);
                    i++;
                }
                dis.close();
                bis.close();
            } catch (Exception e1) {
                Log.e("TEST", "SE\u8aad\u307f\u8fbc\u307f\u5931\u6557");
            }
            // The pool allows as many streams as there are effects. If the listing failed,
            // soundCount keeps its earlier value, which is 0 on a first load.
            player.soundPool = new SoundPool(player.soundCount, 3, 0);
            player.loadedIds = new int[player.soundCount];
            int i = 0;
            while (i < player.soundCount) {
                byte[] data = NativeUnzip.getZipedFile(player.archiveName, player.soundIds[i] + ".ogg");
                // An empty extraction is skipped, and that slot's pool id stays 0.
                if (data.length != 0) {
                    try {
                        File f = File.createTempFile("tmp", "ogg", ISFramework.getActivity().getApplicationContext().getCacheDir());
                        f.deleteOnExit();
                        FileOutputStream fos = new FileOutputStream(f);
                        fos.write(data);
                        fos.close();
                        FileInputStream fis = new FileInputStream(f);
                        // The length comes from available() on a fresh stream of the temporary
                        // file, which is the number of bytes written above.
                        player.loadedIds[i] = player.soundPool.load(fis.getFD(), 0L, fis.available(), 1);
                        if (player.soundIds[i] == 53) {
                            // The pool id of effect 53 is kept separately, because SePlayTask
                            // plays it directly.
                            player.sound53Id = player.loadedIds[i];
                        }
                        // Set after the first successful load, so later runs skip loading.
                        player.loaded = true;
                        fis.close();
                        f.delete();
                    } catch (IOException e) {
                        CrashReporter.reportException(e);
                        e.printStackTrace();
                    }
                }
                i++;
            }
            int vol = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("SE_VOLUME", 100);
            if (vol < 0 || vol > 100) {
                vol = 0;
            }
            player.volumeLeft = vol * 0.01f;
            player.volumeRight = player.volumeLeft;
            player.loading = false;
        }
    }
}
