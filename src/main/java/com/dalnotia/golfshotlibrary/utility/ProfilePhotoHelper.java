/*
 * Finds a photo for a Player from two sources: a file downloaded from the player's profile photo
 * URL into a local cache directory, and the photo of a device contact whose email matches the
 * player's. cacheProfilePhoto starts a background download to a file name derived from the player
 * id and URL, and tells the delegate once the file is in place; after that the static availability
 * and drawable methods find it on disk. The static findFriendProfilePhotos call fetches the
 * server's friend list and writes photo URLs onto matching recent players, which changes their
 * cache paths until a new download runs. The contact photo lookup goes through the contacts
 * provider, and once a lookup completes its result is reused by that instance.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Player;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProfilePhotoHelper {
    private Context mContext;
    private Player mPlayer;
    private ProfilePhotoHelperDelegate mDelegate;

    /**
     * Set once the contacts lookup has run, so a player with no contact photo does not cause a new
     * provider query on every call.
     */
    private Boolean mContactPhotoChecked;
    /**
     * Memoized contact photo; stays null when no contact photo was found.
     */
    private Drawable mContactPhotoDrawable;

    /**
     * Last FindFriends response, shared by all instances; once non-null, findFriendProfilePhotos
     * parses it again instead of contacting the server.
     */
    static JSONObject findFriendsResponse = null;
    /**
     * Ids of players whose download has been started in this process; shared by every instance and
     * never cleared here.
     */
    private static ArrayList<String> recached = new ArrayList<>();

    public Player getPlayer() { return mPlayer; }
    /// <summary>
    /// Initialize ProfilePhotoHelper.
    /// </summary>
   public ProfilePhotoHelper(Context context, Player player) {
        mContext = context;
        mPlayer = player;

        mContactPhotoChecked = false;
        mContactPhotoDrawable = null;
    }


    /// <summary>
    /// Set the delegate for the ProfilePhotoHelper.
    /// </summary>
    public void setDelegate(ProfilePhotoHelperDelegate delegate) {
        mDelegate = delegate;
    }


    /// <summary>
    /// Re-download the profile photo once per player while the app runs.
    /// </summary>
    public void recacheProfilePhotoIfNeeded() {
        // The id is recorded before the download starts, so a download that fails or bails out (no
        // path or URL) is not attempted again through this method for the same id.
        if (!recached.contains(mPlayer.getId())) {
            recached.add(mPlayer.getId());
            cacheProfilePhoto();
        }
    }


    /// <summary>
    /// Get the path to a Player's profile photo.
    /// Returns a string with length zero if no photo is available.
    /// </summary>
    private static String getProfilePhotoPath(Player player) {
        // Both an id and a photo URL are required; the empty string is the result every caller
        // tests with length() == 0.
        if ((player.getId().length() == 0) || (player.getProfilePhotoURL().length() == 0)) return "";

        // Joins the first eight characters of the id with the first eight of the URL's hash, so
        // both must be at least eight characters long or substring throws. Example: id
        // "a1b2c3d4e5f6" gives PROFILE_PHOTO_PATH + "a1b2c3d4" + eight hash characters. A new URL
        // for the same player gives a new name, so the older file is no longer found.
        return new StringBuilder(String.valueOf(Constants.PROFILE_PHOTO_PATH)).append(player.getId().substring(0, 8)).append(EncryptionHelper.hash(player.getProfilePhotoURL()).substring(0, 8)).toString();
    }

    public static Boolean isPlayerProfilePhotoAvailable(Player player) {
        String fileName = getProfilePhotoPath(player);

        Boolean ret;
        if (fileName.length() == 0) {
            ret = false;
        } else {
            File file = new File(fileName);
            // Only existence is checked, not whether the file decodes as an image.
            if (file.exists())
                ret = true;
            else
                ret = false;
        }
        return ret;
    }

    public static Drawable getPlayerProfilePhotoDrawable(Player player) {
        String fileName = getProfilePhotoPath(player);
        Drawable ret;
        if (fileName.length() == 0) {
            ret = null;
        } else {
            // createFromPath returns null when the file is missing or cannot be decoded, so
            // callers still have to handle null.
            ret = Drawable.createFromPath(fileName);
        }
        return ret;
    }

    public static void clearProfilePhotoCache() {
        // Delete all cached profile photos
        File dir = new File(Constants.PROFILE_PHOTO_PATH);
        // listFiles returns null when the directory does not exist or cannot be read, hence the
        // guard.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Delete results are ignored and only direct children are touched; a non-empty
                // subdirectory is not removed.
                child.delete();
            }
        }
    }

    public static void findFriendProfilePhotos() {
        L.i("findFriendProfilePhotos");
        // Parsing the cached response reapplies its photo URLs to the current recent players
        // without a network round trip.
        if( findFriendsResponse != null ) {
            parseFindFriendsResponse(findFriendsResponse);
        }
        else {
            AsyncTask<Object, Integer, JSONObject> task = new AsyncTask<Object, Integer, JSONObject>() {
                protected JSONObject doInBackground(Object... params) {
                    // need URL and JSON
                    String URL = new StringBuilder(String.valueOf(Constants.RESTFUL_URL)).append("/FindFriends").toString();

                    // The request body carries the user agent, auth token and device id; an
                    // exception while filling it is swallowed and the request is sent with
                    // whatever was put.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("UserAgent", Core.getUserAgent());
                        jsonObject.put("AuthToken", Core.getAuthToken());
                        jsonObject.put("DeviceID", Core.getDeviceID());
                        jsonObject.put("AuthToken", Core.getAuthToken());
                    } catch (Exception e) {
                    }

                    // The request runs in its own WebGetJSON task, and the response is handled in
                    // this listener rather than through this task's return value.
                    WebGetJSON jsonTask = new WebGetJSON(new WebGetJSON.GetJSONListener() {


                        public void onRemoteCallComplete(JSONObject jsonFromNet) {
                            // Stored before the null check, so a failed request resets the cache
                            // and the next call asks the server again.
                            findFriendsResponse = jsonFromNet;
                            if (jsonFromNet == null) {
                                L.i("Response for findFriends:- null");
                            } else {
                                L.i("Response for findFriends:-" + jsonFromNet.toString());
                                parseFindFriendsResponse(findFriendsResponse);
                            }
                        }
                    });

                    // The URL and the serialized body are the two string parameters of the request
                    // task.
                    jsonTask.execute(new String[]{URL, jsonObject.toString()});
                    return findFriendsResponse;
                }

                protected void onPostExecute(JSONObject temp) {
                }
            };

            task.execute();
        }
    }

    /**
     * Expects an object with a boolean Success and an array Friends; a missing key or wrong type
     * throws JSONException, which is printed and ends processing, while players saved earlier in
     * the loop stay saved.
     */
    static void parseFindFriendsResponse(JSONObject jsonResponse) {
        try {
            // Reparsing the text yields a separate object, so the caller's instance is only read.
            JSONObject jsonObject = (JSONObject) new JSONTokener(jsonResponse.toString()).nextValue();
            Boolean bResponse = jsonObject.getBoolean("Success");
            if (bResponse) {
                // Only players returned by Player.findRecent can be matched.
                List<Player> friendList = Player.findRecent();
                JSONArray jsonFriendArray = (JSONArray) jsonObject.getJSONArray("Friends");
                for (int i = 0; i < jsonFriendArray.length(); i++) {
                    JSONObject jsonFriend = jsonFriendArray.getJSONObject(i);
                    // optString gives an empty string for a missing key, so such entries fail the
                    // length test below and are skipped.
                    String emailHash =  jsonFriend.optString( "EmailHash");
                    String profilePhotoURL = jsonFriend.optString(  "ProfilePhotoUrl");
                    if( emailHash.length() > 0 && profilePhotoURL.length() > 0 ) {
                        for (Player p : friendList ) {
                            // Each player's email is hashed again for every friend entry, so the
                            // work grows with entries times players; the comparison ignores case,
                            // so a hash in upper or lower case matches.
                            String friendEmailHash = EncryptionHelper.hash(p.getEmail());
                            if (friendEmailHash.equalsIgnoreCase(emailHash)) {
                                p.setProfilePhotoURL(profilePhotoURL);
                                // Only the first matching player is updated. No photo is
                                // downloaded here; the new URL only changes the path
                                // cacheProfilePhoto will use.
                                p.save();
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }


/// <summary>
/// Kick off the process of downloading a Player's profile photo from the web.
/// </summary>
public void cacheProfilePhoto() {
    String fileName = getProfilePhotoPath(mPlayer);

    // If we can't figure out where to store the photo, bail
    if (fileName.length() == 0) return;

    // If we can't get a URL for the photo, bail
    String url = mPlayer.getProfilePhotoURL();
    if ((url == null) || (url.length() <= 0)) return;

    // doInBackground runs off the main thread and onPostExecute on the UI thread, so the delegate
    // is called on the UI thread.
    AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>(){
        protected Boolean doInBackground(Object... params) {
            L.d( "ProfilePhotoHelper", "background task started" );

            // params[0] is the URL and params[1] the target path, the order passed to execute
            // below.
            Boolean downloaded = DownloadFromUrl( (String)params[0], (String)params[1] );
            return downloaded;
        }
        protected void onPostExecute(Boolean temp) {
            // Only successful downloads reach the delegate; failures appear only in the log.
            if (temp) {
                // The delegate is read when the download finishes, so one set after
                // cacheProfilePhoto was called still gets the callback.
                if (mDelegate != null) mDelegate.profilePhotoCached(ProfilePhotoHelper.this);
            }
        }
    };
    task.execute(url, fileName);
}

/**
 * Reads the whole body into memory, writes it to a sibling .tmp file and renames that over the
 * target, returning true only if every step succeeds; any exception, including a malformed URL
 * caught by the outer handler, gives false.
 */
public boolean DownloadFromUrl(String imageURL, String fileName) {
    L.d( "ProfilePhotoHelper", "downloading image:" + imageURL );

    boolean downLoaded = false;
    try {
        URL url = new URL(imageURL);
        File file = new File(fileName);

        long startTime = System.currentTimeMillis();

        /* Open a connection to that URL. */
        try {
            URLConnection ucon = url.openConnection();

            /*
             * Define InputStreams to read from the URLConnection.
             */
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            /*
             * Read bytes to the Buffer until there is nothing more to read.
             */
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            int current = 0;
            byte[] buffer = new byte[500];

            try {
                do {
                    // read returns -1 at end of stream, and the loop also stops on a zero-length
                    // read; each chunk holds up to 500 bytes and is appended to the growing
                    // buffer.
                    current = bis.read(buffer, 0, buffer.length);
                    if (current > 0) {
                        baf.append(buffer, 0, current);
                    }
                } while (current > 0);
            } finally {
                // The stream is closed even when a read throws; the exception still reaches the
                // IOException handler below.
                bis.close();
            }


            /* Write the bytes read to the file. */
            File tmp = new File(fileName + ".tmp");
            // Writing under a temporary name first means the target path holds either the old
            // photo, nothing, or the complete new one, never a partly written file.
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            // Removing the old file before the rename lets the new download take its place.
            if (file.exists()) {
                file.delete();
            }
            // A failed rename throws into the IOException handler, so the method returns false.
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed");
            }
            // Elapsed time is whole seconds by integer division: 1,500 ms logs as 1.
            L.d("ProfilePhotoHelper", "download ready in"
                    + ((System.currentTimeMillis() - startTime) / 1000)
                    + " sec");

            downLoaded = true;

        } catch (IOException e) {
            L.d("ProfilePhotoHelper", "Error: " + e);
            downLoaded = false;
        }
        catch (Exception ex) {
            L.i("download failed :" + ex.toString(), fileName);
            downLoaded = false;
        }
    }
    catch (Exception e) {
        L.i("download failed :" + e.toString(), fileName);
    }
    return downLoaded;
}

    /// <summary>
/// Is any photo available?
/// </summary>
public Boolean hasPhoto() {
    // Either source alone makes this true; the downloaded file is checked first.
    return (isPlayerProfilePhotoAvailable() || isContactPhotoAvailable()) ? true : false;
}

/// <summary>
/// Get photo drawable, if one available
/// </summary>
public Drawable getPhotoDrawable() {
    // The contact photo wins over the downloaded profile photo when both exist.
    if (isContactPhotoAvailable())
        return getContactPhotoDrawable();

    if (isPlayerProfilePhotoAvailable())
        return getPlayerProfilePhotoDrawable();

    return null;
}

    /// <summary>
    /// Get profile photo drawable, if one available
    /// </summary>
    public Drawable getProfilePhotoDrawable() {
        // Ignores any contact photo, unlike getPhotoDrawable.
        return (isPlayerProfilePhotoAvailable()) ? getPlayerProfilePhotoDrawable() : null;
    }

    public Boolean isPlayerProfilePhotoAvailable() {
        return isPlayerProfilePhotoAvailable(mPlayer);
    }

    private Drawable getPlayerProfilePhotoDrawable() {
        return getPlayerProfilePhotoDrawable(mPlayer);
    }

    /// <summary>
    /// Is the contact photo available?
    /// </summary>
    private Boolean isContactPhotoAvailable() {
        // On first use this runs the contact lookup, so it may query the contacts provider.
        return getContactPhotoDrawable() != null ? true : false;
    }

    /// <summary>
    /// Get contact photo drawable, if one available
    /// </summary>
    private Drawable getContactPhotoDrawable() {
        Drawable r;

        // Three cases: a found photo is returned from memory, an unchecked player is looked up,
        // and a checked player with no photo gets null.
        if (mContactPhotoDrawable != null) {
            r = mContactPhotoDrawable;
        } else if (!mContactPhotoChecked) {
            // First lookup: whatever it finds is remembered, including null, and the flag is set.
            // createFromStream returns null for bytes that do not decode, which is then treated
            // like a missing photo.
            InputStream imageStream = getContactPhotoStream();
            if (imageStream == null)
                mContactPhotoDrawable = null;
            else
                mContactPhotoDrawable = Drawable.createFromStream(imageStream, null);
            mContactPhotoChecked = true;
            r = mContactPhotoDrawable;
        } else {
            // Already looked up with nothing found, so null is returned without a new query.
            r = null;
        }
        return r;
    }

    /// <summary>
    /// Get contact photo stream or null if not available
    /// </summary>
    private InputStream getContactPhotoStream() {
        InputStream ret = null;
        // Two steps: the player's email gives a photo id, and that id selects the row whose blob
        // holds the image.
        String photoUri = findPhotoUriOfPlayer();

        if (photoUri.length() > 0) {
            // Selects Data rows whose PHOTO_ID equals the id found by email, bound as a selection
            // argument.
            Cursor pics = mContext.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO},
                    ContactsContract.Data.PHOTO_ID + "=?",
                    new String[]{photoUri}, null );
            try {
                if (pics.moveToFirst()) {
                    while (!pics.isAfterLast()) {
                        byte[] bytes = pics.getBlob(pics.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                        // The first row with non-null bytes wins; rows without a blob are skipped.
                        if( bytes != null ) {
                            // The stream wraps bytes already in memory, so it stays readable after
                            // the cursor is closed.
                            ret = new ByteArrayInputStream(bytes);
                            break;
                        }

                        pics.moveToNext();
                    }
                }
            }
            finally {
                pics.close();
            }
        }
        return ret;
    }

    /// <summary>
/// Get the photo id of the player's contact, or an empty string if none is found
/// </summary>
private String findPhotoUriOfPlayer() {
        // An empty string means no match; callers test its length, not null.
        String ret = "";
        if( mPlayer.getEmail().length() == 0 )
            return ret;

        // Matches email rows whose address equals the player's email exactly.
        Cursor contacts = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.PHOTO_ID},
                ContactsContract.CommonDataKinds.Email.DATA + "=?", new String[]{mPlayer.getEmail()}, null);

        try {
            int columnIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_ID);
            if (contacts.moveToFirst()) {
                while (!contacts.isAfterLast()) {
                    String photoUri = contacts.getString(columnIndex);
                    // Rows for contacts without a photo have a null PHOTO_ID and are passed over.
                    if (photoUri != null) {
                        ret = photoUri;
                        break;
                    }
                    contacts.moveToNext();
                }
            }
        }
        finally
        {
            contacts.close();
        }

        return ret;

    }

    /**
     * Returns the RAW_CONTACT_ID of the first email row matching the player's email as a decimal
     * string, or an empty string when the player has no email or nothing matches.
     */
    private String findDeviceIdOfPlayer() {
        String ret = "";
        if( mPlayer.getEmail().length() == 0 )
            return ret;

        Cursor contacts = mContext.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[] {ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID},
                ContactsContract.CommonDataKinds.Email.DATA + "=?", new String[]{mPlayer.getEmail()}, null);
        try {
            int columnIndex = contacts.getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID	);
            if (contacts.moveToFirst()) {
                while (!contacts.isAfterLast()) {
                    int contactID = contacts.getInt(columnIndex);
                    ret = String.valueOf(contactID);
                    // The break ends the loop after one pass, so only the first row is read.
                    break;
                }
            }
        }
        finally
        {
            contacts.close();
        }

        return ret;

    }

}
