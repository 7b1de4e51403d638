/*
 * Holds an AES key read once at construction and uses it to turn Base64 text into plain text and
 * back with AES/ECB/PKCS5Padding. runSqlFromZip pulls a zipped entry through the native unzip
 * call, decrypts it line by line with decrypt, and passes the joined text to the native SQL call.
 * encrypt and decrypt each build a new Cipher on every call and return an empty string when
 * anything in their try block throws.
 */
package com.galnenia.iruna_alpha;

import android.util.Base64;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
{
    /**
     * Raw key bytes; this stays null if reading the key in the constructor throws.
     */
    private byte[] aesKey;


    public AesCipher()
    {
        this.aesKey = null;
        try {
        	byte[] key = NativeConnection.getAESKey();
            // The native block is wrapped in a DataInputStream so readString can parse a string
            // from it. That string's bytes in the platform charset become the key, so its byte
            // length must be a valid AES key size for cipher init to succeed.
            DataInputStream dis = new DataInputStream(
            	new ByteArrayInputStream(key));
            String s = NativeConnection.readString(dis);
            this.aesKey = s.getBytes();
		} catch(Exception e) {
            AppConstants.getZeroValue();
		}
	}

    // Decrypts every line of a zipped .sql entry and runs the result.
    public final int runSqlFromZip(String path, String entry)
    {
    	// Returns 0 only when the entry name contains ".sql", the unzipped buffer is non-empty and
    	// the SQL call returns normally; every other path returns 1.
    	int ret = 1;
    	if (entry.indexOf(".sql") != -1) {
            byte buffer[] = NativeUnzip.getZipedFile(path, entry);
            if (buffer.length != 0) {
            	try {
            		BufferedReader reader = new BufferedReader(
            			new InputStreamReader(new ByteArrayInputStream(buffer)));
                    StringBuilder builder = new StringBuilder();
                    boolean foundEnd;
                    foundEnd = false;
        			while (!foundEnd) {
        				String line = reader.readLine();
                        if (line != null) {
                            // Each line is decrypted on its own, so each must be a complete Base64
                            // ciphertext. A line that fails to decrypt adds an empty string but
                            // still adds its newline.
                            builder.append(decrypt(line)).append("\n");
                        } else {
                            foundEnd = true;
                        }
                    }
				    NativeConnection.useSQL(new String(builder));
                    return 0;
				} catch(Exception e) {
				}
			}
		}
        return ret;
	}

    public final String encrypt(String plainText)
    {
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        String result = "";
        try {
            byte[] aspVal = plainText.getBytes();
         	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			aspVal = cipher.doFinal(aspVal);
            result = Base64.encodeToString(aspVal, Base64.NO_WRAP);
		} catch(Exception e) {
		}
		return result;
	}

    public final String decrypt(String cipherText)
    {
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        String result = "";
        try {
            // Uses the same NO_WRAP flag that encrypt writes with.
            byte[] encrypted = Base64.decode(cipherText, Base64.NO_WRAP);
        	Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] aspVal = cipher.doFinal(encrypted);
            result = new String(aspVal);
		} catch(Exception e) {
		}
		return result;
	}
}
