/*
 * Reports device memory, writes files to external storage and encrypts bytes with AES. Memory
 * figures are in megabytes. The write helpers resolve paths under the external storage directory
 * through sdcard(), create missing folders, and return false instead of throwing. encrypt and
 * decrypt build a fresh AES/CBC cipher on each call from a key mode, a password and an IV.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Environment;

import com.dalnotia.golfshotlibrary.utility.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    /*******************************************************************
     *
     *
     * MEMORY
     *
     *
     */

    public static float getHeapMB() {
        // Maximum heap the VM will attempt to use, in MB; e.g. 268435456 bytes gives 256.0.
        return Runtime.getRuntime().maxMemory() / 1024.0f / 1024.0f;
    }

    public static float getUsedMB() {
        // Measures native heap bytes, not the Java heap, so this figure is on a different basis
        // from getTotalMB.
        return Debug.getNativeHeapAllocatedSize() / 1024.0f / 1024.0f;
    }

    public static float getTotalMB() {
        return Runtime.getRuntime().totalMemory() / 1024.0f / 1024.0f;
    }

    public static void Mem( String msg ) {
        // Logs total Java heap, native allocation and maximum heap, in that order, each with one
        // decimal.
        L.i("MEM", String.format("%.1fMB / %.1fMB / %.1fMB (%s)", getTotalMB(), getUsedMB(), getHeapMB(), msg));
    }

    public static boolean isLargeHeapDevice() {
        // Exactly one of this and isLowMemoryDevice is true for any heap size; exactly 128 MB
        // counts as large.
        return getHeapMB() >= 128;
    }

    public static boolean isLowMemoryDevice() {
        return getHeapMB() < 128;
    }

    /* ---------------------------------------------------------------------------------------------
     * BYTES + FILESYSTEM
     * ------------------------------------------------------------------------------------------ */


    public static String sdcard( String file, boolean create_path ) {
        File sdcard;

        // A leading slash is added, so "tiles/a.jpg" and "/tiles/a.jpg" give the same path under
        // the storage root.
        if ( !file.startsWith("/") ) {
            file = "/" + file;
        }

        sdcard = Environment.getExternalStorageDirectory();
        file = sdcard.getAbsolutePath() + file;

        if ( create_path ) {
            // Parent folders are created only on request; all three writers request them, so their
            // callers need not prepare folders.
            new File(file).getParentFile().mkdirs();
        }

        return file;

    }

    /**
     * Returns false on any exception, including a null bytes array; close runs in finally, with
     * its own exceptions ignored.
     */
    public static boolean writeBytes ( String path, byte[] bytes ) {

        boolean ok = false;
        OutputStream outp = null;

        try {

            outp = new BufferedOutputStream(new FileOutputStream(sdcard(path, true)));
            outp.write(bytes);
            ok = true;

        } catch ( Exception e ) {
        } finally {
            if ( outp != null ) {
                try {
                    outp.close();
                } catch ( Exception e ) {
                }
            }
        }

        return ok;

    }

    public static boolean writeJpeg ( String path, Bitmap bitmap ) {

        boolean ok = false;
        FileOutputStream outp = null;

        try {

            outp = new FileOutputStream(sdcard(path, true));
            // Quality 90 applies to JPEG, and ok mirrors Bitmap.compress's result; a null bitmap
            // or a failed open gives false.
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outp);

        } catch ( Exception e ) {
        } finally {
            if ( outp != null ) {
                try {
                    outp.close();
                } catch ( Exception e ) {
                }
            }
        }

        return ok;

    }

    public static boolean writePng ( String path, Bitmap bitmap ) {

        boolean ok = false;
        FileOutputStream outp = null;

        try {

            outp = new FileOutputStream(sdcard(path, true));
            // Android ignores the quality value for lossless PNG.
            ok = bitmap.compress(Bitmap.CompressFormat.PNG, 90, outp);

        } catch ( Exception e ) {
        } finally {
            if ( outp != null ) {
                try {
                    outp.close();
                } catch ( Exception e ) {
                }
            }
        }

        return ok;

    }

    /* ---------------------------------------------------------------------------------------------
     * BYTE ENCRYPTION / DECRYPTION
     * ------------------------------------------------------------------------------------------ */

    private static Cipher CreateCipher ( String secretKey, String password, byte[] iv, int mode ) throws GeneralSecurityException {

        // AES in CBC mode needs a 16-byte IV, and init throws for other lengths; decrypting
        // requires the same IV that encrypt used.
        IvParameterSpec ivspec = new IvParameterSpec(iv);

        byte[] secure = null;

        // "256" hashes the password with SHA-256 into a 32-byte key. Any other value copies the
        // first 16 password bytes into a zero-padded 16-byte key.
        if ( secretKey.equals("256") ) {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so for non-ASCII passwords the derived
            // key depends on that charset.
            secure = digester.digest(password.getBytes());
        } else {
            // 128 bit
            secure = new byte[16];
            byte[] want = password.getBytes();
            for ( int i = 0; i < want.length && i < secure.length; ++i ) {
                secure[i] = want[i];
            }
        }

        Key key = new SecretKeySpec(secure, "AES");
        // A new cipher is created on every call, so encrypt and decrypt hold no shared state and
        // can be called in any order.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, ivspec);

        return cipher;

    }

    /**
     * Output is padded up to the next multiple of 16 bytes, e.g. 20 input bytes encrypt to 32.
     */
    public static byte[] encrypt ( String secretKey, String password, byte[] iv, byte[] input ) throws GeneralSecurityException {
        return CreateCipher(secretKey, password, iv, Cipher.ENCRYPT_MODE).doFinal(input);
    }

    /**
     * Requires the same secretKey mode, password and IV that were used to encrypt; with a wrong
     * key the padding check usually fails with a GeneralSecurityException.
     */
    public static byte[] decrypt ( String secretKey, String password, byte[] iv, byte[] input ) throws GeneralSecurityException {
        return CreateCipher(secretKey, password, iv, Cipher.DECRYPT_MODE).doFinal(input);
    }

}
