/*
 * Resolves a player's email to a device contact on a background thread. Back on the UI thread, it
 * shows that contact's photo URI in an ImageView and records the URI in a caller-supplied cache
 * keyed by email. The constructor takes the view, resolver, cache and player, and execute then
 * runs doInBackground followed by onPostExecute. When no contact matches, nothing is shown or
 * cached.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.dalnotia.golfshotlibrary.models.Player;

import java.util.Hashtable;

/**
 * Asynchronous loading of profile photos
 *
 */
public class ProfilePhotoLoader extends AsyncTask<Object, Object, Uri> {
    @SuppressWarnings("unused")
    static final String TAG = ProfilePhotoLoader.class.getSimpleName();

    public interface ProfilePhotoLoaderListener {
        public void onProfilePhotoLoaded();
    }

    ImageView mProfileImageView;
    ContentResolver mResolver;
    Hashtable<String, Uri> mProfilePhotoCache;
    Player mPlayer;

    public ProfilePhotoLoader(ImageView profileImageView,
            ContentResolver resolver, Hashtable<String, Uri> profilePhotoCache,
            Player player) {
        mProfileImageView = profileImageView;
        mResolver = resolver;
        mProfilePhotoCache = profilePhotoCache;
        mPlayer = player;
    }

    /**
     * Rows are sorted by CONTACT_ID, so the lowest matching contact wins. With no match the result
     * is null.
     */
    @Override
    protected Uri doInBackground(Object... params) {

        // -1 means no contact was found; it stays so when the cursor is null or empty.
        long contactID = -1;

        // DATA1 is a generic column that holds the address for email rows, so any data row whose
        // first column equals the email matches.
        final Cursor contactIDCursor = mResolver.query(
                ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME },
                ContactsContract.Data.DATA1 + "=?",
                new String[] { mPlayer.getEmail() },
                ContactsContract.Data.CONTACT_ID);

        if (contactIDCursor != null) {

            if (contactIDCursor.moveToFirst()) {

                contactID = contactIDCursor.getLong(contactIDCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

            }

            contactIDCursor.close();
        }

        if (contactID == -1) return null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        return photoUri;
    }

    @Override
    protected void onPostExecute(Uri result) {
        // A null result leaves the view's current image and the cache untouched.
        if (result != null)
        {
            mProfileImageView.setImageURI(result);
            // Locking the table uses the same monitor as Hashtable's own methods, so code that
            // synchronizes on this table for compound reads and writes sees the put as one step.
            synchronized (mProfilePhotoCache) {
                mProfilePhotoCache.put(mPlayer.getEmail(), result);
            }
        }
    }


}
