/*
 * Stores and loads raw byte files under the Constants.ROUNDMEMORY_PATH directory and decodes
 * images from disk. pathForFile maps a name to a lower-cased path under that root and creates its
 * parent directories. writeFile, readFile(path), fileExists and touchFile all go through
 * pathForFile, while decodeFile and readFile(path, false) use a full path as given. Failures come
 * back as false or null rather than as exceptions.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalnotia.golfshotlibrary.utility.Constants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Cacher {
    private static final boolean ENCRYPT = false;
    private static final String VT = "$50*1\tjava.io.B";

    /**
     * Returns false without touching disk for null or empty content; otherwise returns true only
     * when both the write and the close finished without an IOException.
     */
    public static boolean writeFile ( String file, byte[] content ) {
        if ( content == null || content.length == 0 ) {
            return false;
        }

        boolean succeed = false;
        String path = pathForFile(file);
        OutputStream out = null;

        //noinspection EmptyCatchBlock
        try {
            // The inner finally closes the stream even when write throws, and succeed is set only
            // after close, so an exception while closing also yields false.
            try {
                out = new BufferedOutputStream(new FileOutputStream(path));
                out.write(content);
            } finally {
                if ( out != null ) {
                    out.close();
                }
            }
            succeed = true;
        } catch ( FileNotFoundException e ) {
        } catch ( IOException e ) {
        }

        return succeed;

    }

    static byte[] readFile ( String path ) {
        return readFile(path, true);
    }

    /**
     * With convert true the argument is a name resolved through pathForFile; with false it is used
     * as a full path. Returns null when the file cannot be opened, read or closed.
     */
    static byte[] readFile ( String path, boolean convert ) {

        File file = null;
        byte[] content = null;
        String fullpath = null;
        FileInputStream fis = null;

        if ( convert ) {
            fullpath = pathForFile(path);
        } else {
            fullpath = path;
        }

        file = new File(fullpath);
        // The buffer is sized from File.length(), which is 0 for a missing file; opening then
        // fails and null is returned.
        content = new byte[(int) file.length()];

        try {

            fis = new FileInputStream(file);
            fis.read(content);

        } catch ( Exception e ) {
            content = null;

        } finally {

            try {

                if ( fis != null ) {
                    fis.close();
                } else {
                    content = null;
                }

            } catch ( IOException e ) {
                content = null;
            }

        }

        return content;

    }

    /**
     * Reads the path unchanged and returns null when the file is unreadable or BitmapFactory
     * cannot decode the bytes.
     */
    public static Bitmap decodeFile ( String path ) {

        Bitmap bitmap = null;
        byte[] content = null;

        content = readFile(path, false);
        if ( content != null ) {
            bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
        }

        return bitmap;

    }

    public static String pathForFile ( String name ) {

        // Lower-casing makes names case-insensitive, e.g. "Hole1.JPG" and "hole1.jpg" resolve to
        // the same file.
        String path = Constants.ROUNDMEMORY_PATH + name.toLowerCase();
        File parent = new File(path).getParentFile();

        // Because the directories are created here, even lookups such as fileExists create the
        // directory tree as a side effect.
        parent.mkdirs();
        return path;
    }

    public static boolean fileExists ( String name ) {
        File f = new File(pathForFile(name));
        return f.exists();
    }

    /**
     * Sets the modification time of the resolved file to the current time.
     */
    static void touchFile ( String path ) {
        File f = new File(pathForFile(path));
        f.setLastModified(System.currentTimeMillis());
    }

}
