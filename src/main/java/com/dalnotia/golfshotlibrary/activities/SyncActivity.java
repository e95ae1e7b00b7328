/*
 * Runs a full course-database sync as a chain of runnables posted on one handler. It can first
 * save settings in the background. It then fetches the modified-course list for each sync region,
 * one request at a time, sorts the combined list oldest first, and walks it, applying deletions
 * and course writes through native calls. Course payloads arrive in batches of up to fifty from a
 * separate request chain that runs alongside the walk, and the walk polls until the current
 * entry's payload is ready or the batches are exhausted. Database writes are grouped into native
 * transactions that restart every hundred writes and are ended on finish, back or destroy.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.GolfCourse;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.SyncRegion;
import com.dalnotia.golfshotlibrary.utility.Base64;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DateUtility;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.webservices.FindCourseDataService;
import com.dalnotia.golfshotlibrary.webservices.FindModifiedCoursesService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.StatusLine;

/**
 * Each step schedules the next through mHandler, so control passes from runnable to runnable
 * rather than through a loop. mCancelled is the one flag that stops the request callbacks, the
 * update walk and the final sync-date write.
 */
public class SyncActivity extends BaseActivity {

    /**
     * Created with the activity, so it posts to the thread that built the activity; every step and
     * every poll goes through it.
     */
    private Handler mHandler = new Handler();
    private ProgressBar mProgressBar;
    private TextView mStatusTextView;
    private TextView mSyncMessageTextView;
    /**
     * Set by back, finish and successful completion. It is checked by both request callbacks and
     * by initiateCourseUpdates before they do more work.
     */
    private boolean mCancelled = false;

    /**
     * Holds the stored regions plus the user's default region. Each region's downloadedList flag
     * marks it as already requested during this run.
     */
    private List<SyncRegion> mSyncRegions = new ArrayList<SyncRegion>();
    /**
     * Filled by processUpdateList across all regions, then sorted by modified date, oldest first,
     * before any course is applied; modifiedCourseListIndex walks it in that order.
     */
    private ArrayList<ModifiedCourse> mModifiedCourseList = new ArrayList<ModifiedCourse>();
    /**
     * Maps an uppercase course UID to its position in the sorted list, so a downloaded payload can
     * be matched back to its entry. It is built only after sorting, since earlier indexes would
     * point at the wrong entries; a UID listed twice keeps only its larger index.
     */
    private Hashtable<String, Integer> mModifiedCourseListTable = new Hashtable<String, Integer>();
    /**
     * The next entry to apply. It only ever advances, so progress is this index divided by the
     * list size.
     */
    private int modifiedCourseListIndex = 0;
    private boolean modifiedUpdatedInitiated = false;
    /**
     * Counts native deletes and writes together. recycleTransactions restarts the transaction
     * whenever this is a multiple of TRANSACTION_RECYCLER, and zero counts as one, so the first
     * write opens a transaction.
     */
    int transactionCount = 0;
    final int TRANSACTION_RECYCLER = 100;

    /**
     * Modification time, in whole seconds since the epoch, of the last entry the walk moved past.
     */
    long modified = 0;
    /**
     * Upper limit of non-deleted UIDs sent in one course-data request.
     */
    final int BUFFER_COUNT = 50;
    /**
     * Position in the sorted list where the next batch scan resumes; deleted entries are passed
     * over but still advance it.
     */
    int modifiedBufferingIndex;
    /**
     * Guards the first call to initiateModifiedBuffering; later batches are requested by
     * processUpdateData, not by the walk.
     */
    boolean modifiedBufferingInitiated;
    /**
     * Set once every batch of course data has been answered.
     */
    boolean modifiedBufferingDone;

    boolean mOnlySyncCourses = false;
    /**
     * Facility name of the last course written, shown in the status line. It is cleared while
     * waiting for data so the generic downloading text appears.
     */
    String lastFacilityName;

    /**
     * Intent extra key. When true, the settings save is skipped and the sync starts at the course
     * list request.
     */
    static final String ONLY_SYNC_COURSES = "ONLY_SYNC_COURSES";

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, SyncActivity.class);
        return i;
    }

    /**
     * Passing true skips the settings save. The plain overload leaves the extra absent, which
     * onCreate reads as false.
     */
    public static Intent createIntent(Context context, boolean onlySyncCourses) {
        Intent i = new Intent(context, SyncActivity.class);
        i.putExtra(ONLY_SYNC_COURSES, onlySyncCourses);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync);
        setTitle(R.string.Sync);
        setSubtitle(null);

        Facility.nearbyReset();

        mOnlySyncCourses = getIntent().getBooleanExtra(ONLY_SYNC_COURSES, false);

        mSyncMessageTextView = (TextView)findViewById(R.id.SyncMessageTextView);
        mStatusTextView = (TextView)findViewById(R.id.StatusTextView);
        mProgressBar = (ProgressBar)findViewById(R.id.ProgressBar);

        mProgressBar.setProgress(0);
        mStatusTextView.setText("");

        // The layout's message carries a %@ placeholder that is replaced with the platform name.
        String statusText = mSyncMessageTextView.getText().toString();
        statusText = statusText.replace("%@", "Android");
        mSyncMessageTextView.setText(statusText);

        // if only doing course list sync, then don't bother saving settings
        if (!mOnlySyncCourses) {
            mStatusTextView.setText(R.string.SavingSettings);
            // Posted rather than called, so the first step runs after onCreate returns; both
            // branches enter the same chain.
            mHandler.postDelayed(updateSettings, 100);
        }
        else {
            // skip saving settings and just download the course list
            mStatusTextView.setText(Core.string(R.string.DownloadingCourseList) + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
            mHandler.postDelayed(initiateFindModifiedCoursesRequest,0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the page view
        EventLog.logPageView(getClass());
    }

    @Override
    public void finish() {
        // The run is marked cancelled before the transaction ends, so request replies that arrive
        // afterwards do nothing.
        mCancelled = true;
        completeDBTransaction();
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back cancels, not repeats. Pending handler messages with code 0
        // are removed, the transaction is ended, and the default handling then closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            mHandler.removeMessages(0);
            mCancelled = true;
            completeDBTransaction();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Ends the native transaction on destroy as well, so it is ended whichever path closes the
        // activity.
        completeDBTransaction();
        super.onDestroy();
    }

    private void markSettingsAsSynced() {
        Settings settings = Settings.find();
        // Current time as whole seconds since the epoch, narrowed to int.
        settings.setLastSyncDate((int)(new Date().getTime() / 1000));
        settings.save(false);
    }

    private void completeDBTransaction() {
        // Only ends the transaction; a new one is begun by recycleTransactions at the next write,
        // not here.
        nativeEndTransaction();
    }

    /**
     * Saves settings off the main thread. On failure it shows a dialog whose button closes the
     * activity, so the sync goes no further; on success it posts the course list step.
     */
    private Runnable updateSettings = new Runnable() {
        @Override
        public void run() {
            L.i("SYNC", "updateSettings");

            AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    Settings settings = Settings.find();
                    return settings.save(true);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (!result) {
                        // Built with no data and no exception only to reuse its dialog with a
                        // custom message.
                        ServiceHelper serviceHelper = new ServiceHelper((byte[]) null, (Exception) null);
                        serviceHelper.displayDialog(SyncActivity.this, Core.string(R.string.CannotSaveSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncActivity.this.finish();
                            }
                        });
                    }
                    else {
                        mStatusTextView.setText(Core.string(R.string.DownloadingCourseList) + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
                        mHandler.postDelayed(initiateFindModifiedCoursesRequest,0);
                    }
                }
            };
            task.execute();
        }
    };

    /**
     * Resets the course list and lookup table and loads the stored regions. It adds the user's
     * default region if it is not already present, refreshes each region's modified value and then
     * starts the per-region requests.
     */
    private Runnable initiateFindModifiedCoursesRequest = new Runnable() {
        @Override
        public void run() {
            L.i("SYNC", "initiateFindModifiedCoursesRequest");

            mModifiedCourseList = new ArrayList<ModifiedCourse>();
            mModifiedCourseListTable = new Hashtable<String, Integer>();

            mSyncRegions = SyncRegion.find();
            Settings settings = Settings.find();
            String country = settings.getCountry();
            SyncRegion region = null;

            // the user picked a default country
            if (country != null && country.length() == 2) {
                boolean regionAlreadyExists = false;

                region = new SyncRegion();

                country = country.toUpperCase();
                // US and CA need a two-letter state as well. Without one no region is added,
                // because regionAlreadyExists doubles as the skip flag. For example, country us
                // with state wa becomes US/WA, while country fr becomes FR with an empty state.
                if (country.equals("US") || country.equals("CA")) {
                    String state = settings.getState();
                    if (state != null && state.length() == 2) {
                        state = state.toUpperCase();
                        region.country = country;
                        region.state = state;
                    }
                    else {
                        regionAlreadyExists = true;
                    }
                }
                else {
                    region.country = country;
                    region.state = "";
                }

                for (int i=0; i<mSyncRegions.size(); i++) {
                    SyncRegion iSyncRegion = mSyncRegions.get(i);

                    // Both country and state match case-insensitively, so a stored us/wa stops
                    // US/WA from being added twice.
                    if (iSyncRegion.country.equalsIgnoreCase(region.country) &&
                            iSyncRegion.state.equalsIgnoreCase(region.state)) {
                        regionAlreadyExists = true;
                        break;
                    }
                }

                if (!regionAlreadyExists) {
                    mSyncRegions.add(region);
                }
            }

            for (int i=0; i<mSyncRegions.size(); i++) {
                region = mSyncRegions.get(i);
                // The refreshed value is what nextFindCourseRequest sends as service.modified, so
                // this must run before the first request.
                region.refreshLastModified();

                L.i("SYNC", String.format("region { country=%s, state=%s, modified=%.8f }",
                        region.country,
                        region.state,
                        region.modified));
            }

            mHandler.postDelayed(nextFindCourseRequest,0);
        }
    };

    /**
     * Requests the list for one region per run: the first region not yet flagged downloadedList is
     * flagged and requested, and the success callback posts this runnable again. Regions are
     * therefore requested strictly one after another. When none is left, the combined list is
     * sorted and indexed and the walk begins.
     */
    private Runnable nextFindCourseRequest = new Runnable() {
        @Override
        public void run() {
            L.i("SYNC", "nextFindCourseRequest");

            SyncRegion nextSyncRegion = null;

            for (int i=0; i<mSyncRegions.size(); i++) {
                SyncRegion iSyncRegion = mSyncRegions.get(i);

                if (!iSyncRegion.downloadedList) {
                    // Flagged before the request is sent, so a failed region is not retried in
                    // this run; the failure dialog closes the activity instead.
                    iSyncRegion.downloadedList = true;
                    nextSyncRegion = iSyncRegion;
                    break;
                }
            }

            if (nextSyncRegion == null) {
                // the course lists of all regions have been downloaded, now order and index them.

                L.i("SYNC", "nextFindCourseRequest (nextSyncRegion == null)");
                // Oldest first, so entries are applied in modification order. For example,
                // timestamps 30, 10, 20 are applied as 10, 20, 30.
                Collections.sort(mModifiedCourseList, new Comparator<ModifiedCourse>()
                {
                    @Override
                    public int compare(ModifiedCourse object1, ModifiedCourse object2) {
                        return object1.modifiedDate.compareTo(object2.modifiedDate);
                    }
                });

                int count = mModifiedCourseList.size();
                // Built after sorting so each stored index is the entry's final position; a
                // repeated UID is overwritten by its later position.
                for (int i=0;i<count;i++) {
                    ModifiedCourse iModifiedCourse = mModifiedCourseList.get(i);
                    mModifiedCourseListTable.put(iModifiedCourse.golfCourseUID, i);
                }

                mHandler.postDelayed(initiateCourseUpdates, 0);
                return;
            }

            String country = nextSyncRegion.country;
            String state = nextSyncRegion.state;

            FindModifiedCoursesService service = new FindModifiedCoursesService();
            service.authToken = Core.getAuthToken();
            service.deviceId = Core.getDeviceID();
            service.userAgent = Core.getUserAgent();
            service.modified = nextSyncRegion.modified;
            service.country = nextSyncRegion.country;
            service.state = nextSyncRegion.state;

            L.i("SYNC", service.country + "/" + service.state);
            String message = service.generateMessage();
            L.i("SYNC", ">>>" + message);

            new WebGet(SyncActivity.this).soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {

                @Override
                public void onComplete(byte[] data, StatusLine status, Header[] headers, Exception ex, Object state) {

                    // Once the run is cancelled, a late reply is dropped and the chain ends here.
                    if (!mCancelled) {
                        ServiceHelper serviceHelper = new ServiceHelper(data, ex);
                        if (serviceHelper.isSuccess()) {
                            String soapMessage = serviceHelper.getSoapMessage();
                            // Appends this region's entries to the shared list before the next
                            // region is requested.
                            processUpdateList(soapMessage);

                            mHandler.postDelayed(nextFindCourseRequest,0);
                        }
                        else {
                            serviceHelper.displayDialog(SyncActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SyncActivity.this.finish();
                                }
                            });
                        }
                    }
                }
            });
        }
    };

    /**
     * Handles one list entry per run and posts itself again. Deleted entries are removed natively,
     * entries whose payload has arrived are written, and entries that will get no payload are
     * skipped; otherwise it starts the batch download once and polls again after 500 ms. When the
     * index passes the end, it ends the transaction, records the sync date and closes.
     */
    private Runnable initiateCourseUpdates = new Runnable() {
        @Override
        public void run() {
            L.i("SYNC", "initiateCourseUpdates (modifiedCourseListIndex == " + modifiedCourseListIndex + ")");
            if (mCancelled) {
                return;
            }

            int listCount = mModifiedCourseList.size();
            if (modifiedCourseListIndex >= listCount) {

                mStatusTextView.setText(Core.string(R.string.FinishingUp) + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
                completeDBTransaction();

                // The sync date is recorded only if nothing cancelled the run during the 100 ms
                // wait. mCancelled is then set so later callbacks stop, and finish sets it again.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            markSettingsAsSynced();
                            completeDBTransaction();
                            mCancelled = true;
                            finish();
                        }
                    }
                }, 100);
            }
            else {
                // The downloading text is set once, at the first entry the walk reaches.
                if (!modifiedUpdatedInitiated) {
                    modifiedUpdatedInitiated = true;
                    mStatusTextView.setText(Core.string(R.string.DownloadingGolfCourses) + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
                }

                ModifiedCourse modifiedCourse = mModifiedCourseList.get(modifiedCourseListIndex);
                boolean isDeleted = modifiedCourse.isDeleted;
                Date modifiedDate = modifiedCourse.modifiedDate;
                boolean recordIsForward = false;

                if (isDeleted) {
                    String golfCourseUID = modifiedCourse.golfCourseUID;
                    // Runs before the delete so the shared counter is checked at its current
                    // value.
                    recycleTransactions();
                    nativeDeleteCourse(golfCourseUID);
                    transactionCount++;
                    recordIsForward = true;
                }
                else {
                    if (modifiedCourse.updateReady) {
                        L.i("SYNC", "initiateCourseUpdates (updateGolfCourseInDatabase)");
                        boolean success = updateGolfCourseInDatabase(modifiedCourse);
                        // A failed write stops the walk: nothing is posted again, and the dialog's
                        // button closes the activity.
                        if (!success) {
                            // write failed, stop the sync
                            displayFailedMessage();
                            return;
                        }
                        recordIsForward = true;
                    }
                    else if (modifiedBufferingDone) {
                        // the server sent no data for this course: skip it
                        recordIsForward = true;
                    }
                }

                // When true, the next entry is tried at once rather than after a delay. For
                // example, with 200 entries, moving past entry 24 sets the index to 25.
                if (recordIsForward) {
                    // remember the modified date of the last applied record
                    modified = modifiedDate.getTime() / 1000;

                    modifiedCourseListIndex += 1;
                    mHandler.postDelayed(initiateCourseUpdates, 0);
                }
                else {
                    // course data not downloaded yet: start buffering once and poll again
                    if (!modifiedBufferingInitiated) {
                        // Scanning from zero loses nothing. Any entry the walk has passed by the
                        // time this first runs is a deleted one, and the scan skips deleted
                        // entries anyway.
                        modifiedBufferingIndex = 0;
                        initiateModifiedBuffering();
                        modifiedBufferingInitiated = true;
                    }

                    // Cleared so the status line shows the generic downloading text while waiting.
                    lastFacilityName = null;
                    // Polls every 500 ms until processUpdateData marks this entry ready, or an
                    // empty batch scan sets modifiedBufferingDone.
                    mHandler.postDelayed(initiateCourseUpdates, 500);
                }

                // After a deletion the previous facility name is still shown, since only a course
                // write changes it.
                if (lastFacilityName != null) {
                    mStatusTextView.setText(lastFacilityName + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
                }
                else {
                    mStatusTextView.setText(Core.string(R.string.DownloadingGolfCourses) + "...\n" + Core.string(R.string.ThisMayTakeAFewMinutes));
                }

                // listCount is at least one in this branch, so there is no division by zero.
                // Casting to float avoids integer division; for example, 25 of 200 gives 12.
                int progress = (int)((float)modifiedCourseListIndex / listCount * 100.0);
                mProgressBar.setProgress(progress);
            }
        }
    };

    /**
     * Writes one downloaded course through the native call and returns false if anything in the
     * write throws. It also stores the facility name for the status line and releases the entry's
     * payload and parsed course after the write.
     */
    private boolean updateGolfCourseInDatabase(ModifiedCourse modifiedCourse) {
        boolean success = true;

        GolfCourse golfCourse = modifiedCourse.course;
        lastFacilityName = golfCourse.getFacilityName();

        recycleTransactions();
        try {
            // Fractional seconds here, unlike the whole seconds kept in the modified field; for
            // example, 1500 ms becomes 1.5.
            double modified = modifiedCourse.modifiedDate.getTime() / 1000.0;
            String logLine = String.format("writing {course=%s - %s, modified=%.8f, data=%d bytes }",
                    golfCourse.getFacilityName(),
                    golfCourse.getCourseName(),
                    modified,
                    modifiedCourse.data.length
            );
            L.i("SYNC", logLine);

            nativeUpdateCourseData(
                    golfCourse.getCourseId(),
                    golfCourse.getLat(),
                    golfCourse.getLon(),
                    golfCourse.getHoleCount(),
                    golfCourse.getFacilityName(),
                    golfCourse.getCourseName(),
                    golfCourse.getCity(),
                    golfCourse.getState(),
                    golfCourse.getCountry(),
                    modified,
                    modifiedCourse.data);

            // The list keeps every entry until the activity ends, so dropping these references
            // lets each written payload be collected.
            modifiedCourse.data = null; // explicit memory management
            modifiedCourse.course = null;
            // Counted only after the native call returns, so a throwing write does not advance the
            // recycle count.
            transactionCount++;

            success = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Shown when a course write throws. Its button calls finish, which also ends the transaction.
     */
    private void displayFailedMessage() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(SyncActivity.this).create();
        alertDialog.setTitle(getString(R.string.SyncFailed));
        alertDialog.setMessage(getString(R.string.ThereMayNotBeEnoughDiskSpace));
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * Collects up to BUFFER_COUNT non-deleted UIDs, starting at modifiedBufferingIndex, and
     * requests their course data. The reply handler calls back here, so batches follow one after
     * another until a scan finds nothing. For example, with 120 entries of which 10 are deleted,
     * the first scan stops wherever the 50th non-deleted UID lies.
     */
    private void initiateModifiedBuffering() {
        L.i("SYNC", "initiateModifiedBuffering");

        List<String> guids = new ArrayList<String>();
        while (modifiedBufferingIndex < mModifiedCourseList.size() && guids.size() < BUFFER_COUNT) {
            ModifiedCourse modifiedCourse = mModifiedCourseList.get(modifiedBufferingIndex);
            if (!modifiedCourse.isDeleted) {
                guids.add(modifiedCourse.golfCourseUID);
            }
            modifiedBufferingIndex++;
        }

        // An empty scan means every earlier batch has been answered, which lets the walk skip
        // entries that still lack data.
        modifiedBufferingDone = guids.size() == 0;
        if (guids.size() > 0) {
            FindCourseDataService service = new FindCourseDataService();

            String userAgent = Core.getUserAgent();
            String authToken = Core.getAuthToken();
            String deviceId = Core.getDeviceID();

            service.userAgent = userAgent;
            service.authToken = authToken;
            service.deviceId = deviceId;
            String[] guidsArr = new String[guids.size()];
            guids.toArray(guidsArr);
            service.golfCourseIDList = guidsArr;

            String message = service.generateMessage();

            // On failure the chain stops with a dialog, modifiedBufferingDone stays false, and the
            // walk keeps polling until the dialog's button closes the activity.
            new WebGet(this).soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {

                @Override
                public void onComplete(byte[] data, StatusLine status, Header[] headers, Exception ex, Object state) {
                    if (!mCancelled) {
                        ServiceHelper serviceHelper = new ServiceHelper(data, ex);
                        if (serviceHelper.isSuccess()) {
                            // The raw reply bytes are scanned, not the extracted SOAP message.
                            processUpdateData(data);
                        }
                        else {
                            serviceHelper.displayDialog(SyncActivity.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SyncActivity.this.finish();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Scans the reply bytes by hand for CourseData elements and records where each UniqueID and
     * Data value starts and ends. At each closing tag it attaches the decoded payload to the
     * matching list entry and marks that entry ready, then requests the next batch.
     */
    private void processUpdateData(byte[] data) {
        // <CourseData>
        //     <UniqueID>...</UniqueID> [reference to modifiedCourse.golfCourseUID]
        //     <Data>Base64Value</Data>
        // </CourseData>

        int p = 0;
        int dataLen = data.length;
        // The extra zero byte is the scanner's stop mark. Each tag test is a chain of &&
        // comparisons, and no tag letter equals zero, so any test that reaches the mark fails
        // there and no index goes past dataLen.
        byte[] d = new byte[dataLen + 1];

        // zero-terminated copy so the scanner can stop at the end
        System.arraycopy(data, 0, d, 0, dataLen);
        d[dataLen] = 0;
        // A zero byte inside the reply also ends the scan at that point.
        while (d[p] != 0) {
            if (d[p] == '<' && d[p+1] == 'C' && d[p+2] == 'o' && d[p+3] == 'u' && d[p+4] == 'r' && d[p+5] == 's' && d[p+6] == 'e' && d[p+7] == 'D' && d[p+8] == 'a' && d[p+9] == 't' && d[p+10] == 'a' && d[p+11] == '>') {

                // Skips the 12 bytes of the opening tag; the inner loop then reads this one
                // element up to its closing tag.
                p += 12;

                int UniqueID_ptrStart, UniqueID_ptrEnd, Data_ptrStart, Data_ptrEnd;
                UniqueID_ptrStart = UniqueID_ptrEnd = Data_ptrStart = Data_ptrEnd = 0;

                while (d[p] != 0) {
                    if (d[p] == '<') {
                        p++;

                        if      (d[p] == 'U' && d[p+1] == 'n' && d[p+2] == 'i' && d[p+3] == 'q' && d[p+4] == 'u' && d[p+5] == 'e' && d[p+6] == 'I' && d[p+7] == 'D' && d[p+8] == '>') {
                            p += 9;

                            UniqueID_ptrStart = p;
                            // End offsets are reset at each tag, so a value with no following '<'
                            // keeps an end of zero and fails the check at the closing tag.
                            UniqueID_ptrEnd = 0;

                            while (d[p] != 0) {
                                if (d[p] == '<') {
                                    UniqueID_ptrEnd = p;
                                    break;
                                }
                                p++;
                            }
                        }
                        else if (d[p] == 'D' && d[p+1] == 'a' && d[p+2] == 't' && d[p+3] == 'a' && d[p+4] == '>') {
                            p += 5;

                            Data_ptrStart = p;
                            Data_ptrEnd = 0;

                            while (d[p] != 0) {
                                if (d[p] == '<') {
                                    Data_ptrEnd = p;
                                    break;
                                }
                                p++;
                            }
                        }
                        else if (d[p] == '/' && d[p+1] == 'C' && d[p+2] == 'o' && d[p+3] == 'u' && d[p+4] == 'r' && d[p+5] == 's' && d[p+6] == 'e' && d[p+7] == 'D' && d[p+8] == 'a' && d[p+9] == 't' && d[p+10] == 'a' && d[p+11] == '>') {
                            p += 12;

                            // Both values must be non-empty. The offsets index straight into data
                            // because d is a copy of data starting at position zero.
                            if (UniqueID_ptrStart != 0 && UniqueID_ptrEnd > UniqueID_ptrStart && Data_ptrStart != 0 && Data_ptrEnd > Data_ptrStart) {
                                // Uppercased to match the keys stored by processUpdateList; a UID
                                // that is not in the table is ignored.
                                String uniqueID = new String(data, UniqueID_ptrStart, UniqueID_ptrEnd - UniqueID_ptrStart).toUpperCase();
                                String base64data = new String(data, Data_ptrStart, Data_ptrEnd - Data_ptrStart);

                                Integer tableIndex = mModifiedCourseListTable.get(uniqueID.toUpperCase());
                                if (tableIndex != null) {
                                    byte[] courseData = Base64.decode(base64data);
                                    // The parsed course supplies the fields that
                                    // updateGolfCourseInDatabase passes to the native write.
                                    GolfCourse gc = new GolfCourse(courseData, true);

                                    ModifiedCourse modifiedCourse = mModifiedCourseList.get(tableIndex);
                                    modifiedCourse.updateReady = true;
                                    modifiedCourse.data = courseData;
                                    modifiedCourse.course = gc;
                                }
                            }

                            // Leaves the inner loop, so the outer scan looks for the next
                            // CourseData just after this closing tag.
                            break;
                        }

                        // An unmatched tag name falls through to here with its '<' already
                        // consumed; its remaining bytes are passed one at a time by the p++ below.
                        continue;
                    }

                    p++;
                }
            }
            else {
                p++;
            }
        }

        // Requested only after this batch is processed, so at most one batch request is in flight
        // at a time.
        initiateModifiedBuffering(); // request the next batch
    }

    /**
     * Ends the current native transaction and begins a new one whenever transactionCount is a
     * multiple of TRANSACTION_RECYCLER. Writes 1 to 100 therefore share the first transaction, and
     * the 101st write starts the second.
     */
    private void recycleTransactions() {
        if (transactionCount % TRANSACTION_RECYCLER == 0) {
            nativeEndTransaction();
            nativeBeginTransaction();
        }
    }

    /**
     * Splits the SOAP message on each Course opening tag and reads UniqueID, ModifiedTS and
     * IsDeleted from each piece by index search. Pieces missing UniqueID or ModifiedTS are
     * dropped, a missing IsDeleted means not deleted, and entries are appended so all regions
     * build one list.
     */
    private void processUpdateList(String string) {
        // parse the list of records, read into ModifiedCourse instances and add
        // to the mModifiedCourseList

        L.i("SYNC", "processUpdateList");

        // The first piece is whatever comes before the first Course tag; it is dropped unless it
        // happens to hold both values.
        String[] courses = string.split("<Course>");

        for (int i = 0; i < courses.length; i++) {
            // extract UniqueID
            int UniqueIDStartIndex = courses[i].indexOf("<UniqueID>", 0);
            if (UniqueIDStartIndex != -1) {
                // 10 is the length of the UniqueID opening tag; 12 and 11 below are the lengths of
                // the ModifiedTS and IsDeleted opening tags.
                UniqueIDStartIndex = UniqueIDStartIndex + 10;

                int UniqueIDEndIndex = courses[i].indexOf("</UniqueID>", UniqueIDStartIndex);
                if (UniqueIDEndIndex != -1) {
                    // finally have a UniqueID
                    String uniqueID = courses[i].substring(UniqueIDStartIndex, UniqueIDEndIndex).toUpperCase();

                    int ModifiedTSStartIndex = courses[i].indexOf("<ModifiedTS>", 0);
                    if (ModifiedTSStartIndex != -1) {
                        ModifiedTSStartIndex = ModifiedTSStartIndex + 12;

                        int ModifiedTSEndIndex = courses[i].indexOf("</ModifiedTS>", ModifiedTSStartIndex);
                        if (ModifiedTSEndIndex != -1) {
                            // finally have a Modified Date
                            String modifiedDateStr = courses[i].substring(ModifiedTSStartIndex, ModifiedTSEndIndex);

                            Date modifiedDate = DateUtility.soapDate(modifiedDateStr);
                            ModifiedCourse modifiedCourse = new ModifiedCourse();
                            modifiedCourse.golfCourseUID = uniqueID;
                            modifiedCourse.modifiedDate = modifiedDate;

                            int isDeletedEndIndex;
                            String isDeletedStr = null;

                            int isDeletedStartIndex = courses[i].indexOf("<IsDeleted>", 0);
                            if (isDeletedStartIndex != -1) {
                                isDeletedStartIndex = isDeletedStartIndex + 11;

                                isDeletedEndIndex = courses[i].indexOf("</IsDeleted>", isDeletedStartIndex);
                                if (isDeletedEndIndex != -1) {
                                    isDeletedStr = courses[i].substring(isDeletedStartIndex, isDeletedEndIndex);
                                }
                            }

                            // Compared ignoring case, so True and TRUE both mark a deletion.
                            modifiedCourse.isDeleted = (isDeletedStr != null && isDeletedStr.toLowerCase().equalsIgnoreCase("true"));
                            mModifiedCourseList.add(modifiedCourse);
                        }
                    }
                }
            }
        }

        L.i("SYNC", "processUpdateList : done, " + mModifiedCourseList.size() + " items");
    }

    /**
     * One entry of the modified list. The UID, date and deleted flag come from the list reply;
     * course and data are filled by processUpdateData when updateReady is set, and both are
     * cleared after the write.
     */
    class ModifiedCourse {
        public String golfCourseUID;
        public Date modifiedDate;
        public GolfCourse course;
        public boolean isDeleted;
        public boolean updateReady;
        protected byte[] data;
    }

    /**
     * Native database operations. Begin and end bracket the batches of deletes and course writes
     * made by the walk.
     */
    private static native void nativeBeginTransaction();
    private static native void nativeEndTransaction();
    private static native void nativeDeleteCourse(String golfCourseUID);

    /**
     * Takes the modified time as fractional seconds, plus the raw decoded payload alongside the
     * fields read from the parsed course.
     */
    private static native void nativeUpdateCourseData(
            String golfCourseUID,
            double latitude,
            double longitude,
            int holeCount,
            String facilityName,
            String courseName,
            String city,
            String state,
            String country,
            double modified,
            byte[] data);
}
