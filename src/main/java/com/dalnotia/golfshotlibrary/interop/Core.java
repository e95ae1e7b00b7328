/*
 * Bridges the app to a native library named "core": the static initializer loads it, and
 * initialize(context) must run before most other calls because it caches the context, resources
 * and display metrics that later methods read. During initialize, the device ID and auth token are
 * each resolved from a copy in app-private storage and a copy under Constants.DALNOTIA_PATH; both
 * go into the user-agent string and into the native init call. The rest of the class offers
 * helpers used around that bridge: toast messages posted through a Handler, file writers, SOAP
 * calls, a backup download that turns base64 into a temporary database file, phrase localization
 * and logout. All state is static and shared, so every caller sees the same cached token, device
 * ID and language table.
 */
package com.dalnotia.golfshotlibrary.interop;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.Base64Decoder;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.DateUtility;
import com.dalnotia.golfshotlibrary.utility.EncryptionHelper;
import com.dalnotia.golfshotlibrary.utility.FileUtility;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.webservices.FindUserAccountData;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.util.Locale;
import java.util.UUID;

public class Core {
    
    /**
     * Because loading sits in the static initializer, the first use of any Core member loads the
     * library, and no native method can run before it.
     */
    static
    {
        /* We load the native library that contains all of our native code. */
        System.loadLibrary("core");
    }
    
    /**
     * initialize passes the database paths, service URL, user agent, auth token and device ID
     * here, after it has computed each of them.
     */
    public static native void init(String databasePath, String statsDatabasePath, String eventLogDatabasePath, String serviceURL, String userAgent, String authToken, String deviceId);
    /**
     * Called by shutDown.
     */
    public static native void remove();
    /**
     * exit() passes 0 here, and logout ends by calling exit().
     */
    public static native void exit(int error);
    
    private static final float GESTURE_THRESHOLD_DIP = 16.0f;
    /**
     * Set in initialize as GESTURE_THRESHOLD_DIP converted to pixels and rounded to the nearest
     * whole pixel.
     */
    private static int _gestureThreshold;
    /**
     * Set by initialize; getAuthToken, setAuthToken, getDeviceID, _THaz and the toast runnable all
     * read it, so they need initialize to have run first.
     */
    private static Context _mContext;
    private static Resources _mResources;
    private static float _scale;
    private static DisplayMetrics _displayMetrics;
    private static int _densityDpi;
    private static String _userAgent;
    /**
     * Caches the dashed 36-character form built by getDeviceID, while the files hold the bare 32
     * characters. Null or empty means not yet resolved.
     */
    private static String _deviceid = null;
    /**
     * An empty value is not treated as cached, so getAuthToken reads the files again on every call
     * until a non-empty token is found.
     */
    private static String _authToken = null;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first loads
     * Core, so posted toasts run on that thread.
     */
    static final Handler uiHandler = new Handler();
    private static String uiDisplayMessageText = "";
    /**
     * Holds the wall-clock milliseconds of the last "Login failed." message, or 0 if none has been
     * shown yet.
     */
    public static long lastLoginFailed = 0L;
    /**
     * Reads the shared text that displayMessage sets just before calling run on the handler
     * thread, so each post shows its own message.
     */
    static final Runnable uiDisplayMessageRunnable = new Runnable() {
        public void run() 
        {
            // A message containing "logging currently disabled", in any letter case, is not shown
            // as a toast.
            if(!uiDisplayMessageText.toLowerCase().contains("logging currently disabled"))
                Toast.makeText(Core._mContext, uiDisplayMessageText, Toast.LENGTH_LONG).show();
            // The timestamp is set when the whole message is "Login failed." or when it is the
            // last line of a longer message. It is set even though no toast check applies here.
            if(uiDisplayMessageText.equals("Login failed.") || uiDisplayMessageText.endsWith("\nLogin failed.")){
                lastLoginFailed = System.currentTimeMillis(); 
            }
        }
    };
    /**
     * Callable from any thread, because the text is assigned and shown inside the posted runnable
     * rather than on the caller's thread.
     */
    public static void displayMessage(final String message) {
        uiHandler.post(new Runnable() {
            public void run() {
                uiDisplayMessageText = message;
                uiDisplayMessageRunnable.run();
            }
        });
    }
    
    /**
     * Resolves the text through string(), which needs initialize to have set the resources.
     */
    public static void displayMessage(int resource_id) {
        displayMessage(Core.string(resource_id));
    }

    public static String getUserAgent() {
        return _userAgent;
    }
    
    /**
     * Low density uses a fixed 0.75 and medium uses 1.0. Any other density uses the display's
     * density factor, so 10 dip at density 2.0 gives 20.0.
     */
    public static double dipToPixels(double dip) {
        if (_densityDpi == DisplayMetrics.DENSITY_LOW) {
            return dip * 0.75; // Low
        } else if (_densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            return dip * 1.0; // Medium (standard)
        } else {
            return dip * _scale; // High+
        }
    }
    
    public static void exit() {
        Core.exit(0);
    }

    /**
     * Order matters here: context and resources are stored first, since getDeviceID and
     * getAuthToken read _mContext, and the user agent must be built before it is passed to native
     * init.
     */
    public static void initialize(Context context) {
        _mContext = context;
        _mResources = context.getResources();
        
        // Grab a reference to the display metrics.
        _scale = _mResources.getDisplayMetrics().density;  
        // The same DisplayMetrics object provides the scale, the dpi bucket read by dipToPixels,
        // and the metrics cached here.
        _displayMetrics = _mResources.getDisplayMetrics();
        _densityDpi = _mResources.getDisplayMetrics().densityDpi;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At scale 1.5, 16 × 1.5 + 0.5
        // = 24.5, which gives 24. At scale 1.33, 21.28 + 0.5 gives 21.
        _gestureThreshold = (int)(GESTURE_THRESHOLD_DIP * _scale + 0.5f);
              
        // Ensure that all directories exist.
        new File(Constants.IMGS_PATH).mkdirs();
        new File(Constants.DALNOTIA_PATH).mkdirs();
        new File(Constants.ROOT_PATH).mkdirs();
        new File(Constants.PROFILE_PHOTO_PATH).mkdirs();
        
        // Make sure the path to our round memory files exists, and remove any
        // old round memory database.
        new File(Constants.ROUNDMEMORY_PATH).mkdirs();
        // The old round-memory database file is deleted on every initialize, after its directory
        // has been created.
        File old_round_memory_db = new File(Constants.ROUNDMEMORY_DB_PATH);
        if (old_round_memory_db.exists()) {
            old_round_memory_db.delete();
        }
         
        // Form the user agent.
        _userAgent = 
            "softwareType: " + Constants.SOFTWARE_TYPE + "; " +
            "softwareIdentifier: " + Constants.SOFTWARE_IDENTIFIER + "; " +
            "softwareVersion: " + getVersionName() + "; " +
            "softwareSDK: " + getSoftwareSDK() + "; " +
            "deviceModel: " + Build.MODEL + "; " +
            "deviceID: " + Core.getDeviceID() + "; " +
            "deviceOSName: Android OS; " +
            "deviceOSVersion: " + Build.VERSION.RELEASE + "; " +
            "deviceCountryCode: " + Locale.getDefault().getCountry().toUpperCase() + "; " +
            "deviceLanguageCode: " + Locale.getDefault().getLanguage().toLowerCase() + "; " +
            "deviceGPSHardware: YES; " +
            "deviceCellularHardware: YES; " +
            "HWMachine: " + getHWMachine();
        // Building the user agent called getDeviceID, so _deviceid is already cached by this
        // point.
        L.i(_userAgent);

        // Initialize the auth token.
        Core.getAuthToken();
        // The preceding getAuthToken call filled _authToken, possibly with an empty string, and
        // getDeviceID filled _deviceid, so both values passed here are resolved ones.
        Core.init(
            Constants.DB_PATH,
            Constants.STATS_DB_PATH,
            Constants.EVENTLOG_DB_PATH,
            Constants.SERVICE_URL,
            _userAgent,
            _authToken, 
            _deviceid);
        
        // Start the background services.
        BackgroundServices.getInstance().startAll();
            
    }

    /**
     * Reads and writes a static flag on Constants, so the state is shared process-wide and not
     * saved by this class.
     */
    public static boolean getRegisterState() {
        return Constants.firstTimeRegister;
    }

    public static void setRegisterState(boolean register) {
        Constants.firstTimeRegister = register;
    }

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    private static String getHWMachine(){
    	return "unknown";
    }
    
    /**
     * Any SOFTWARE_TYPE other than exactly "GPS" counts as the lite app.
     */
    public static boolean isLiteApp()
    {
        return !Constants.SOFTWARE_TYPE.equals("GPS");
    }
    
    private static String getSoftwareSDK() {
        return "1.0";
    }
    
    private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = GolfshotGPSApplication.getSharedApplication();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * Falls back to "0.0" when the package lookup fails, so the user agent and version description
     * always contain a version.
     */
    private static String getVersionName() {
        try {
            PackageInfo packageInfo = getPackageInfo();
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0";
        }
    }
    
    /**
     * Returns false on null or any length other than 32. Otherwise each character is tested
     * against three ranges in turn, and the first character outside all of them makes the result
     * false.
     */
    private static boolean isValidDeviceID(String did){
        // A device ID must be 32 characters long and made of the accepted characters.
        if(did != null && did.length() == 32){
            for(int i = 0;i < did.length(); i++){
                char c = did.charAt(i);
                boolean accepted = false;
                if(c >= 'a' && c <= 'f')
                    accepted = true;
                if(!accepted)
                    if(c >= 'A' && c <= 'f')
                        accepted = true;
                if(!accepted)
                    if(c >= '0' && c <= '9')
                        accepted = true;
                if(!accepted){
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Null and "" are both invalid, and any other content is accepted without further checks.
     */
    private static boolean isValidAuthToken(String authToken){
        // An auth token is valid when it is not empty.
        if(authToken != null && authToken.length() > 0){
            return true;
        }
        return false;
    }

    // Saved to internal storage; any external copy is removed.
    public static void setAuthToken(String authToken) {
        // Writes the token, even an empty one, to app-private storage and deletes the external
        // copy, so getAuthToken later finds only the internal file. The cache and the native side
        // are updated after that.
        String internalAuthPath = _mContext.getFilesDir().getPath() + "/auth.token";
        String externalAuthPath = Constants.DALNOTIA_PATH + "auth.token";
                
        FileUtility.writeTextFile(internalAuthPath, authToken);
        new File(externalAuthPath).delete();
        
        _authToken = authToken;
        Core.nativeSetAuthToken(_authToken);
    }

	/**
	 * Resolves the token once by reconciling the internal and external files, and caches it. An
	 * external token always ends up deleted, and a mismatch between the two yields an empty token.
	 */
	public static String getAuthToken() {
		if(_authToken == null || _authToken.equals("")){
			_authToken = "";
	        String internalAuthPath = _mContext.getFilesDir().getPath() + "/auth.token";
	        String externalAuthPath = Constants.DALNOTIA_PATH + "auth.token";
            
	        L.i("internalAuthToken path " + internalAuthPath);
	        L.i("externalAuthToken path " + externalAuthPath);
        
            
            String internalAuthToken = FileUtility.readTextFile(internalAuthPath);
            String externalAuthToken = FileUtility.readTextFile(externalAuthPath);
            
            boolean validInternalAuthToken = isValidAuthToken(internalAuthToken);
            boolean validExternalAuthToken = isValidAuthToken(externalAuthToken);
            
            // A valid external token is copied inward only when the internal one is invalid. In
            // both cases the external file is removed.
            if(validExternalAuthToken){
                if(!validInternalAuthToken){
                    internalAuthToken = externalAuthToken;
                    FileUtility.writeTextFile(internalAuthPath, internalAuthToken);
                }
                new File(externalAuthPath).delete();
            }
            else{
                // Without a valid external token, a valid internal one is mirrored in memory so
                // the comparison below matches. If neither is valid, both become "".
                if(validInternalAuthToken){
                    externalAuthToken = internalAuthToken;
                }
                else{
                    internalAuthToken = "";
                    externalAuthToken = "";
                }
            }
	        
	        // The only case that can reach the mismatch branch is when both files held valid but
	        // different tokens. Then the result is "", and only the internal file remains.
	        if (internalAuthToken.equals(externalAuthToken)) { 
	            L.i("internal and external auth tokens match!");
	            _authToken = internalAuthToken;
	        } else {
	            L.i("internal and external auth tokens !!!DO NOT!!! match!");
	            _authToken = "";
	        }
		}
		return _authToken;
	}

	public static String getDeviceID() {
		// The external copy wins when valid and is copied inward if needed. Otherwise a valid
		// internal copy is written outward. If neither is valid, a new ID is generated and written
		// to both files.
		if(_deviceid == null || _deviceid.equals("")){
	        String internalDeviceIDPath = _mContext.getFilesDir().getPath() + "/deviceid";
	        String externalDeviceIDPath = Constants.DALNOTIA_PATH + "deviceid";
            
            String internalDid = FileUtility.readTextFile(internalDeviceIDPath);
            String externalDid = FileUtility.readTextFile(externalDeviceIDPath);
            
            boolean validInternalDid = isValidDeviceID(internalDid);
            boolean validExternalDid = isValidDeviceID(externalDid);
            
            // A file path counts only if isValidDeviceID accepts it, so a stored ID is always 32
            // characters, while a freshly generated one can be shorter.
            String rightDid = "";
            if(validExternalDid){
                rightDid = externalDid;
                if(!validInternalDid){
                    FileUtility.writeTextFile(internalDeviceIDPath, rightDid);
                }
            }
            else{
                if(validInternalDid){
                    rightDid = internalDid;
                    FileUtility.writeTextFile(externalDeviceIDPath, rightDid);
                }
                else{
                    rightDid = generateDeviceID();
                    FileUtility.writeTextFile(externalDeviceIDPath, rightDid);
                    FileUtility.writeTextFile(internalDeviceIDPath, rightDid);
                }
            }
	        
            String deviceid = rightDid;

            // Valid stored IDs and UUID-based IDs are already 32 characters long, so only a short
            // generated ID, such as one built from a MAC address, needs the repeat step.
            if (deviceid != null && deviceid != "") {
                // Repeat the ID until it is at least 32 characters long, then cut it
                // to exactly 32 characters.
                while (deviceid.length() < 32) {
                    deviceid += deviceid;
                }
                // A 12-character ID such as abcdef012345 doubles to 24, then 48 characters, and is
                // cut to 32. The result is then split 8-4-4-4-12 into a 36-character dashed
                // string.
                deviceid = deviceid.substring(0, 32);
            
                // Now format the GUID,
                deviceid = deviceid.substring(0, 8) + "-" +
                           deviceid.substring(8, 12) + "-" +
                           deviceid.substring(12, 16) + "-" +
                           deviceid.substring(16, 20) + "-" +
                           deviceid.substring(20);
            }
	        
            // Only the dashed form is cached, while the files keep the undashed form, which is why
            // isValidDeviceID is applied only to file contents.
            _deviceid = deviceid;
		}
        return _deviceid;
	}

	/**
	 * Produces the undashed lowercase ID, either the Wi-Fi MAC address without colons (12
	 * characters) or a random UUID without dashes (32 characters).
	 */
	private static String generateDeviceID() {
        // Use the Wi-Fi MAC address, or a random UUID when it is not available.
        String deviceid = "";
        
        try {
            // Any exception here, including a null manager, null info or null address, is caught
            // and falls through to the UUID path.
            WifiManager wm = (WifiManager) GolfshotGPSApplication.getSharedApplication().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            deviceid = wi.getMacAddress();
            deviceid = deviceid.replace(":", "");
            deviceid = deviceid.toLowerCase().trim();
            // Either of these two address values is treated as unavailable, so a UUID is used
            // instead.
            if (deviceid.equals("000000000000") || deviceid.equals("020000000000"))
                deviceid = "";
        } catch (Exception e2) 
        {
            deviceid = "";
        }
        
        
        if (deviceid == null || deviceid.equals("")) {
                deviceid = createUuid();
                deviceid = deviceid.replace("-", "");
                deviceid = deviceid.toLowerCase();
        }
        return deviceid;
	}
    
    /**
     * Closes the source stream it is given, so callers must not reuse it. Errors are logged and
     * not thrown, so a failed copy can leave a partial or empty destination file.
     */
    public static void copyFile(InputStream sourceInputStream, File destinationPath) {
        OutputStream localFolderOut = null;
        try {
            destinationPath.createNewFile();
            localFolderOut = new FileOutputStream(destinationPath);
            byte[] buffer = new byte[1024];
            int len;
            // The copy stops on a read of 0 or -1 and writes only the bytes actually read in each
            // 1024-byte chunk.
            while((len = sourceInputStream.read(buffer)) > 0)
                localFolderOut.write(buffer, 0, len);
            sourceInputStream.close();
            localFolderOut.close();
        }
        catch(Exception e) {
            L.i("Unable to create database", e);
        }
        finally {
            // A second close after the one in the try block has no effect, and it ensures both
            // streams close when the copy fails partway.
            try {
                sourceInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (localFolderOut != null) {
                try {
                    localFolderOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
   
    public static void shutDown() {
        Core.remove();
    }
    
    /**
     * Decodes the bytes with the platform default charset, unlike callService, which names UTF-8
     * explicitly.
     */
    public static String convertResponseToString(byte[] responseData) throws IllegalStateException, IOException {
        String response = "";                
        StringBuffer lastMatcher = new StringBuffer();

        ByteArrayInputStream instream = new ByteArrayInputStream(responseData);
        
        int contentLength = responseData.length;
        
        if (contentLength >= 0) {
            // The buffer is as long as the input array, so one read normally returns everything
            // and the next returns -1.
            byte[] buf = new byte[contentLength];
            int len;
            try {
                while ((len = instream.read(buf)) != -1) {
                    L.i("length of buffer:"+len);
                    lastMatcher.append(new String(buf, 0, len));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            try {
                instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }   
                
            response = lastMatcher.toString();
        }

        return response;
    }

    /**
     * Creates or overwrites the file. The result is true only when both the write and the close in
     * the try block succeed.
     */
    public static boolean WriteBytesToFile(String filePath, byte[] data){
        boolean bValue = false;//Assume failure.
        FileOutputStream fos = null;
        
        try {
            fos = new FileOutputStream(filePath);
            fos.write(data);
            fos.close();
            // Set after close, so a failure to flush on close leaves the result false.
            bValue = true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        
        return bValue;
    }

    /**
     * Creates or overwrites the file using FileWriter's default charset.
     */
    public static boolean WriteTextFile(String filePath, String text){
        boolean bValue = false;//Assume failure.
        Writer output = null;
        try {
            File file = new File(filePath);
            output = new BufferedWriter(new FileWriter(file));
            output.write(text);       
            // The result is set once write returns, before the buffered data is flushed by close
            // in the finally block.
            bValue = true;
        } catch ( IOException e ) {
            e.printStackTrace();
        }finally{
            if ( output != null ) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }    
        
        return bValue;
    }    

    /**
     * Requests the account backup over SOAP, using the same user agent, device ID and token as the
     * native side. It decodes the base64 <Data> element into a temporary file and returns that
     * file's path, or null on any failure.
     */
    public static String callGetDatabaseBackup(){
        // Form the request.
        FindUserAccountData service = new FindUserAccountData();
        service.userAgent =  Core.getUserAgent();
        service.deviceId = Core.getDeviceID();
        service.authToken = Core.getAuthToken();
        
        // Send the request.
        String dbFileName = null;
        File responseFile = null;
        FileReader fileReader = null;
        File archiveDbFile = null;
        FileOutputStream fos = null;
        
        try 
        {
            // The raw response goes to a temporary file, so a large backup is never held in memory
            // whole.
            responseFile = File.createTempFile("userdat", "xml");
            WebGet.Result result = WebGet.executeSoap(Constants.SERVICE_URL, service.generateMessage(), responseFile);
            
            if (result.fileWritten)
            {
                fileReader = new FileReader(responseFile);
                char [] chars = new char[1000];
                // Only the first 1000 characters are checked, so both the success marker and the
                // <Data> tag must appear within them.
                int val = fileReader.read(chars, 0, chars.length);
                if(val != -1){
                    String strData = new String(chars);
                    if(strData.contains("<Success>true</Success>")){
                        int idx = strData.indexOf("<Data>"); 
                        if(idx != -1){
                            fileReader.close();
                            fileReader = new FileReader(responseFile);
                            // Reopening the reader and skipping idx + 6 characters positions it
                            // just after <Data>. If the tag is found at index 500, reading resumes
                            // at character 506.
                            fileReader.skip(idx+"<Data>".length());

                            // A chunk of 3000 characters holds 750 whole base64 groups of four
                            // characters, so a full chunk can be decoded by itself.
                            char [] chars2 = new char[3000]; 
                            archiveDbFile = File.createTempFile("user", "db");
                            fos = new FileOutputStream(archiveDbFile);
                            int endIdx = -1;
                            int readByte;
                            
                            do{
                                readByte = fileReader.read(chars2, 0, chars2.length);
                                if(readByte == -1){
                                    // Then just be done, we are at the end of the file.
                                    break;
                                }
                                
                                // Search through the character data to see if the data block ends.
                                for(int k=0; k < chars2.length; k++){
                                    // Once we reach an XML tag, stop reading in new characters, we are at the end of the block.
                                    if(chars2[k] == '<'){
                                        // The first '<' in the chunk marks the closing tag, so
                                        // only the characters before it are base64.
                                        endIdx = k;
                                        break;
                                    }
                                }
                            
                                // Make sure we dont have too many characters, if we do, we need to teminate this string at an 
                                // index lower than the one that we have just read in.
                                if(endIdx >= 0){
                                    // If '<' is found at index 120, only 120 characters of this
                                    // chunk are decoded.
                                    readByte = endIdx;
                                }
                                
                                // The loop repeats until a '<' is found after the start of a chunk
                                // or the reader runs out.
                                String base64String = new String(chars2, 0, readByte);
                                
                                byte [] rawData = Base64Decoder.decode(base64String);
                                
                                fos.write(rawData);   
                            }while(endIdx <= 0);
                            
                            fos.close();
                            dbFileName = archiveDbFile.getPath(); 
                        }                   
                    }
                }
                // The response file is removed in both the success and the failure case, and the
                // finally block deletes it again if an exception skipped this point.
                fileReader.close();
                
                responseFile.delete();
            }
        } catch (IOException e) 
        {
            e.printStackTrace();
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // When no path was produced, a partly written database file is deleted, so callers get
            // either a complete path or null.
            if (dbFileName == null && archiveDbFile != null) {
                archiveDbFile.delete();
            }
            if (responseFile != null) {
                responseFile.delete();
            }
        }

        return dbFileName;
    }
    
    /**
     * Returns the response decoded as UTF-8, or "" when the call reports an exception or returns
     * no data. Callers cannot tell an empty reply from a failure.
     */
    public static String callService(String SERVICE_URL, String message) {
        String xmlResponse = "";    
        
        // Call the service, and received a WebGet.Result object that includes
        // data from the web service, or information about any error that might
        // have occurred while communicating with the web service.
        WebGet.Result result = WebGet.executeSoap(SERVICE_URL, message);
        // Data is decoded only when there is no exception, so a result with no exception and null
        // data also yields "".
        if (result.exception == null && result.data != null) {
            L.i("Response size:xml" + result.data.length +":--"+ message);
            try {
                xmlResponse = new String(result.data, "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (result.exception == null) {
            L.i("Soap response received [length: " + xmlResponse.length() + "]");
            L.i("Soap response received : " + xmlResponse);
        } else {
            if (result != null) {
                L.i("Service call failed.", result.exception);
            }
            // Clears any text decoded earlier, so a failed call always returns "".
            xmlResponse = "";
        }
        
        // Now return the response, or an empty string if the web service call
        // didn't work.
        return xmlResponse;
    }
    
    //-------------------------------------------------------- encrypt/decrypt
    
    public static byte[] decrypt(String algo, String cipherString, byte[] keyBytes, byte[] buf) {
        // A GeneralSecurityException is swallowed, so null signals failure. Other exception types
        // still propagate.
        byte result[] = null; 
        try {
            result = EncryptionHelper.decrypt(algo, cipherString, keyBytes, buf);
        } catch (GeneralSecurityException e) {
        }
        return result;
    }

    public static byte[] encrypt(String algo, String cipherString, byte[] keyBytes, byte[] buf) {
        // Same contract as the byte-array decrypt: null means the helper threw a
        // GeneralSecurityException.
        byte result[] = null; 
        try {
            result = EncryptionHelper.encrypt(algo, cipherString, keyBytes, buf);
        } catch (GeneralSecurityException e) {
        }
        return result;
    }
    
    /**
     * Returns the standard 36-character dashed form, and generateDeviceID strips the dashes.
     */
    public static String createUuid() {
        String randomUUIDString = UUID.randomUUID().toString();
        return randomUUIDString;
    }
    
    /**
     * Null or empty input returns "" without calling native code. Any other input goes to
     * nativeDecrypt.
     */
    public static String decrypt(String cipherData) {
        // Handle the "we don't really have any data" case.
        if ((cipherData == null) || (cipherData.length() == 0)) {
            return "";
        }

        // Call into native code to decrypt our string.
        return Core.nativeDecrypt(cipherData);
    }
    /**
     * The begin and end calls are expected to be used in pairs around native database work.
     */
    public static native void beginDatabaseTransaction();
    public static native void endDatabaseTransaction();
    public static native String nativeDecrypt(String cipherData);
    /**
     * setAuthToken calls this after updating the Java cache, keeping the native copy the same.
     */
    public static native void nativeSetAuthToken(String token);
    private static native void nativeGetUserAccountData();
    /**
     * An instance method, unlike the rest of the class, so it needs a Core object even though it
     * only forwards to a static native call.
     */
    public void getUserAccountData() {
        Core.nativeGetUserAccountData();
    }
    
    
    // Busy-waits for the given number of milliseconds.
    public static void block(int timeInMillis){
        // Zero or negative durations return immediately. Otherwise the thread spins without
        // sleeping until the elapsed milliseconds reach the target.
        long begin = System.currentTimeMillis();
        while (System.currentTimeMillis()-begin < timeInMillis)
        {
            
        }
    }
    
    public static void restartApp(){
        // Asks the system ActivityManager to restart the package named in the call.
        ActivityManager am = (ActivityManager)GolfshotGPSApplication.getSharedApplication().getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage("com.dalnotia.golfshotlibrary");
    }
    
    public static String getFullVersionDescription(){
        // Build the full version description
        String fullVersionDescription = Core.getVersionName();
        // A null or empty build tag leaves just the version name. Otherwise the result is the tag,
        // " - ", then the version name.
        if (Constants.SOFTWARE_BUILD_TAG != null) {
            if (Constants.SOFTWARE_BUILD_TAG.length() > 0) {
                fullVersionDescription = Constants.SOFTWARE_BUILD_TAG + " - " + fullVersionDescription;
            }
        }
        return fullVersionDescription;
    }
    
    /**
     * Deletes the main and stats databases and clears the event log. It then blanks the token,
     * empties the round-memory table and folder, and finally exits through native code.
     */
    public static void logout(){
        // Kill the DB immediately
        File dbFile = new File(Constants.DB_PATH);
        if(dbFile.exists())
            dbFile.delete();
        File statsDbFile = new File(Constants.STATS_DB_PATH);
        if(statsDbFile.exists())
            statsDbFile.delete();
        
        EventLog.clear();
        
        // Clearing the token before exit writes an empty internal token file, removes the external
        // one and tells the native side, so the next getAuthToken finds nothing valid.
        Core.setAuthToken("");
        DatabaseHelper.getRoundMemoryDB().execSQL("delete from item");
        Core.deleteDirectory(new File(Constants.ROUNDMEMORY_PATH));
        // Runs last, so all Java-side cleanup finishes before the native exit with code 0.
        Core.exit();
    }
    
    /**
     * Deletes files first and recurses into subdirectories, because a directory must be empty
     * before it can be deleted. The return value reflects only the top-level delete, and is false
     * if the path did not exist.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    // The result for the subdirectory is ignored, and a failure there shows up
                    // only as a false result for the parent.
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        return( path.delete() );
    }    

    //
    // Hazard-specific methods
    //
    
    private static String _TLang = null;
    /**
     * Indexed by hazard number from the resource file. Slots the file does not fill hold "".
     */
    private static String[] _THazPhrases = new String[256];
    /**
     * Replaces a "{H:n}" token with hazard name n for the current language, loading the table only
     * when the language code has changed since the last successful load.
     */
    private static String _THaz(String phrase) {
        
        //
        // We cache the hazard names per language to avoid parsing the raw
        // resource file on every call.
        //
        if (_TLang == null || !_TLang.equals(Core.getLanguageCode())) {
            // A failure in this block leaves _TLang unchanged, so the load is tried again on the
            // next call.
            try {
                
                // Clearing every slot first keeps names from a previous language out of slots the
                // new file omits.
                for (int i = 0; i < _THazPhrases.length; i++) {
                    _THazPhrases[i] = "";       
                }
                
                // The raw resource is read whole into a buffer sized by available(), then split
                // into lines.
                InputStream input = _mContext.getResources().openRawResource(R.raw.hazard_names);
                int size = input.available();
                byte[] buffer = new byte[size];
                input.read(buffer);
                input.close();
                
                String[] lines = new String(buffer, "UTF-8").split("\n");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i].trim();
                    if (line.length() > 0) {
                        String[] fields = line.split(",");
                        // A row must have at least five comma-separated fields. Field 0 is the
                        // slot number and field 3 the name, and rows with fewer fields are
                        // ignored.
                        if (fields.length > 4) {
                            try {
                                int index = Integer.parseInt(fields[0]);
                                String name = fields[3].trim();
                                // Numbers of 256 and above are dropped. A negative number throws
                                // an array index error, which the catch below skips like a parse
                                // error.
                                if (index < 256) {
                                    _THazPhrases[index] = name;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }
                
                // Set only after the whole table is loaded, so a partial load never counts as
                // cached.
                _TLang = Core.getLanguageCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        
        // Grab the hazard from the phrase
        int loc_h_s = phrase.indexOf("{H:");
        // Only the first token's number is parsed, but replace substitutes every copy of that
        // exact token. For example, "Carry {H:7}" becomes "Carry " followed by slot 7's name.
        if (loc_h_s > -1) {
            int loc_h_e = phrase.indexOf("}", loc_h_s);
            if (loc_h_e > loc_h_s) {
                // A non-numeric number throws NumberFormatException, and a value outside 0–255
                // throws on the array lookup. Neither is caught here.
                int index = Integer.parseInt(phrase.substring(loc_h_s + 3, loc_h_e));
                String lookup = "{H:" + index + "}";
                phrase = phrase.replace(lookup, _THazPhrases[index]);
            }
        }
        
        return phrase;
    }
    
    /**
     * Compares the phrase, ignoring letter case, against fixed English phrases in order, and the
     * first match wins. An unmatched phrase is returned unchanged.
     */
    public static String T(String phrase) {
        if (phrase.equalsIgnoreCase("Male")) {
            phrase = Core.string(R.string.Male);
        } else if (phrase.equalsIgnoreCase("Female")) {
            phrase = Core.string(R.string.Female);
        } else if (phrase.equalsIgnoreCase("Not Set")) {
            phrase = Core.string(R.string.NotSet);
        } else if (phrase.equalsIgnoreCase("Other / Not Known")) {
            phrase = Core.string(R.string.OtherNotKnown);
        } else if (phrase.equalsIgnoreCase("Yards / Miles")) {
            phrase = Core.string(R.string.YardsMiles);
        } else if (phrase.equalsIgnoreCase("Meters / Kilometers")) {
            phrase = Core.string(R.string.MetersKilometers);
        } else if (phrase.equalsIgnoreCase("Full Stats")) {
            phrase = Core.string(R.string.FullStats);
        } else if (phrase.equalsIgnoreCase("Strokes and Putts")) {
            phrase = Core.string(R.string.StrokesPutts);
        } else if (phrase.equalsIgnoreCase("Strokes Only")) {
            phrase = Core.string(R.string.StrokesOnly);
        } else if (phrase.equalsIgnoreCase("Stroke Play")) {
            phrase = Core.string(R.string.StrokePlay);
        } else if (phrase.equalsIgnoreCase("Stableford")) {
            phrase = Core.string(R.string.Stableford);
        } else if (phrase.equalsIgnoreCase("BACK EDGE")) {
            phrase = Core.string(R.string.BackEdge);
        } else if (phrase.equalsIgnoreCase("FRONT EDGE")) {
            phrase = Core.string(R.string.FrontEdge);
        } else if (phrase.contains("{H:")) {
            // This test comes before the remaining checks, so any phrase containing "{H:" goes
            // through the hazard table even if it also ends in " Bogey".
            phrase = Core._THaz(phrase);
        } else if (phrase.equalsIgnoreCase("Did not play")) {
            phrase = Core.string(R.string.DidNotPlay);
        } else if (phrase.equalsIgnoreCase("In one")) {
            phrase = Core.string(R.string.InOne);
        } else if (phrase.equalsIgnoreCase("Eagle")) {
            phrase = Core.string(R.string.Eagle);
        } else if (phrase.equalsIgnoreCase("Birdie")) {
            phrase = Core.string(R.string.Birdie);
        } else if (phrase.equalsIgnoreCase("Par")) {
            phrase = Core.string(R.string.Par);
        } else if (phrase.equalsIgnoreCase("Bogey")) {
            phrase = Core.string(R.string.Bogey);
        } else if (phrase.equalsIgnoreCase("Picked Up")) {
            phrase = Core.string(R.string.PickedUp);
        } else if (phrase.equalsIgnoreCase("Long")) {
            phrase = Core.string(R.string.Long); 
        } else if (phrase.equalsIgnoreCase("Left")) {
            phrase = Core.string(R.string.Left);
        } else if (phrase.equalsIgnoreCase("Hit")) {
            phrase = Core.string(R.string.Hit);
        } else if (phrase.equalsIgnoreCase("Rgt")) {
            phrase = Core.string(R.string.Right);
        } else if (phrase.equalsIgnoreCase("Short")) {
            phrase = Core.string(R.string.Short);
        } else if (phrase.endsWith(" Bogey")) {
            // Plain "Bogey" was already matched above, so this handles longer phrases ending in "
            // Bogey" by localizing only that word.
            phrase = phrase.replace(" Bogey", " " + Core.string(R.string.Bogey));
        }
        return phrase;
    }
    
    /**
     * Needs initialize to have set the resources.
     */
    public static String string(int resourceId) {
        return _mResources.getString(resourceId);
    }

	/**
	 * Delegates entirely to DateUtility.soapString.
	 */
	public static String getSoapTime(double dateValue) {
		return DateUtility.soapString(dateValue);
	}
    
    /**
     * Only prints a stack trace created here, so it shows where the Java side was when the native
     * code reported the crash, and nothing is thrown.
     */
    public static void nativeCrashed(){
        new RuntimeException("JNI code crashed").printStackTrace();
    }
}
