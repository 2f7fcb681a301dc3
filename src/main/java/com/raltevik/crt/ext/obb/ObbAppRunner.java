/*
 * Decides at app start whether the main expansion (OBB) file is present and correctly signed, and
 * either lets the app proceed or hands off to a downloader activity. start saves the handler and,
 * when enabled, purges stale files from the external files directory after a version change. It
 * then verifies the main OBB against an RSA public key read as a Base64 resource string. When a
 * download is started, start returns without a decision, and the saved handler is answered later
 * through onObbDownloaded or onObbDownloadCanceled. The constructor publishes itself in the static
 * instance field, so the most recently constructed runner is the one reachable there.
 */
package com.raltevik.crt.ext.obb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.raltevik.crt.ext.AppDialog;
import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.AppRunner;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URI;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

public class ObbAppRunner implements AppRunner {
	public static ObbAppRunner instance = null;

	private static final String RESOURCES_KEY = "resources_versionCode";
	private static final String RESOURCES_WHITE_LIST_KEY = "obb_runner_resources_white_list";
	private static final String USE_RESOURCES_CHECK_KEY = "obb_runner_use_resources_check";

	// Members
    private final AppGlue _activity;

    // Statics
    private static boolean _arrayContainsString(String[] array, String value) {
        // Linear scan with String.equals; an empty array, as used when no white-list resource
        // exists, never matches, so every entry gets processed.
        boolean contains = false;
        for (String element: array) {
            if (element.equals(value)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    // Constructor
    public ObbAppRunner(AppGlue activity) {
        _activity = activity;
        instance = this;
    }

    /**
     * Both callbacks answer the handler saved by start, so they only make sense after start has
     * run and taken the download path.
     */
    void onObbDownloaded() {
    	_handler.onAllow();
    }
    void onObbDownloadCanceled() {
    	_handler.onVeto();
    }

    /**
     * The version code drives both the resources purge and the expected OBB file name; any lookup
     * failure is rethrown unchecked and aborts start.
     */
    private int _getPackageVersionCode() {
    	try {
            PackageManager packageManager = _activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
            		_activity.getPackageName(), 0);
            return packageInfo.versionCode;
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	}
    }

    // Recursively deletes every file and emptied directory that is not white-listed
    // (white-list entries are paths relative to rootDirectory).
    private static void _processResourcesDirectory(File directory, File rootDirectory, String[] filesWhiteList) {
        // Relative paths come from URI relativization against the root. File.toURI gives existing
        // directories a trailing slash, so a white-listed folder must be written like music/ and
        // is then skipped with all its contents, while a file is matched as music/theme.ogg.
        File[] children = directory.listFiles();
        for (File f: children) {
            URI uri = f.toURI();
            uri = rootDirectory.toURI().relativize(uri);
            String relPath = uri.getPath();
            boolean whiteListed = _arrayContainsString(filesWhiteList, relPath);
            if (!whiteListed) {
                if (f.isDirectory()) {
                    _processResourcesDirectory(f, rootDirectory, filesWhiteList);
                    // A directory is removed only if the recursion left it empty, so one
                    // white-listed descendant keeps all its ancestors; a failed delete throws and
                    // stops the whole purge.
                    if (f.listFiles().length == 0) {
                        boolean deleted = f.delete();
                        if (!deleted) {
                            throw new RuntimeException("Couldn't delete directory: " + f.getAbsolutePath());
                        }
                    }
                } else {
                    boolean deleted = f.delete();
                    if (!deleted) {
                        throw new RuntimeException("Couldn't delete file: " + f.getAbsolutePath());
                    }
                }
            }
        }
    }
    
    private void _checkResources() {
    	// Note: we're not clearing any extension or internal directories.

        int versionCode = _getPackageVersionCode();
    	SharedPreferences prefs = _activity.getPreferences(Context.MODE_PRIVATE);
        // The default 0 means a first run always purges; the new version is written only after the
        // purge finishes, so a purge that throws is retried on the next start.
        int resourcesVersionCode = prefs.getInt(RESOURCES_KEY, 0);
        if (resourcesVersionCode != versionCode) {
            String filesWhiteListData = AppDialog.getResourceString(RESOURCES_WHITE_LIST_KEY);
            // Entries are separated by |, so a|b/ gives two entries; split takes a regex, hence
            // the escape.
            String[] filesWhiteList = (filesWhiteListData != null) ? filesWhiteListData.split("\\|") : new String[0];

            // Clear non-white-listed files from the external files folder.

	        File f = _activity.getExternalFilesDir(null);
	        if ((f != null) && f.isDirectory()) {
                _processResourcesDirectory(f, f, filesWhiteList);
	        }
	        
	        // And update version.
	        
	        prefs.edit().putInt(RESOURCES_KEY, versionCode).commit();
        }
    }

    // The OBB file ends with an RSA signature over its preceding content followed by its file name.
    private boolean _verifyObbSignature(File obbFile) throws Exception {
    	String obbSignerPublicKeyBase64 = AppDialog.getResourceString("obb_signer_public_key");
    	byte[] decodedKey = Base64.decode(obbSignerPublicKeyBase64, Base64.DEFAULT);
    	
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(decodedKey);
        RSAPublicKey rsaPubKey =
          (RSAPublicKey)keyFactory.generatePublic(x509KeySpec);
        // The signature size in bytes equals the modulus size: a 2048-bit key gives 256 bytes, so
        // a 10,000,000-byte file has 9,999,744 content bytes and its last 256 bytes are the
        // signature.
        int signatureLength = (rsaPubKey.getModulus().bitLength()/8);
        
    	int contentLength = (int)obbFile.length();
    	contentLength -= signatureLength;
    	// A file shorter than one signature cannot be valid, so it fails without being read.
    	if (contentLength < 0) {
    	    return false;
    	}

        Signature signature = Signature.getInstance("SHA1withRSA");
       	signature.initVerify(rsaPubKey);

       	byte[] sig = new byte[signatureLength];

        RandomAccessFile obbReader = new RandomAccessFile(obbFile, "r");
        try {
        	// Content is hashed in 1 MiB blocks; the 9,999,744-byte example takes nine full
        	// 1,048,576-byte blocks and a final 562,560-byte block.
        	int blockSize = 1024 * 1024;
        	byte[] block = new byte[blockSize];
        	while (contentLength > 0) {
        		int toRead = Math.min(contentLength, block.length);
        		// read may return fewer bytes than asked; contentLength counts down by the bytes
        		// actually read.
        		int bytesRead = obbReader.read(block, 0, toRead);
        		if (bytesRead == -1) throw new Exception("File cannot be read!");
        		contentLength -= bytesRead;
        		signature.update(block, 0, bytesRead);
        	}
        	// The file pointer now sits right after the content, so this reads the trailing
        	// signature bytes.
        	int bytesRead = obbReader.read(sig);
            if (bytesRead == -1) throw new Exception("File cannot be read!");
        }
        finally {
        	obbReader.close();
        }
        // The file name is hashed after the content, so a signed file renamed to another version
        // or type fails verification; getBytes uses the platform default charset.
        byte[] fileName = obbFile.getName().getBytes();
        signature.update(fileName);
        return signature.verify(sig);
    }

    private boolean _isObbFileValid(boolean main) {
    	int versionCode = _getPackageVersionCode();
    	// main selects the main rather than the patch expansion file; the name embeds the current
    	// version code, so an OBB for another version counts as missing.
    	String obbFileName = Helpers.getExpansionAPKFileName(_activity, main, versionCode);
    	String obbFilePath = Helpers.generateSaveFileName(_activity, obbFileName);
        File obbFile = new File(obbFilePath);
        
        if (obbFile.exists()) {
			try {
				return _verifyObbSignature(obbFile);
			} catch (Exception e) {
				// A missing file is a plain false result, but read or crypto errors during
				// verification are rethrown unchecked.
				throw new RuntimeException(e);
			}
        }
        return false;
    }

    // AppRunner members
    
    private Handler _handler;
    
    @Override
    public void start(Handler handler) {
    	_handler = handler;
        String useResourcesCheckValue = AppDialog.getResourceString(USE_RESOURCES_CHECK_KEY);
        if ((useResourcesCheckValue != null) && (useResourcesCheckValue.equals("true"))) {
            _checkResources();
        }
        
    	boolean haveObb = _isObbFileValid(true);

    	if (!haveObb) {
	        // Build an Intent to start the downloader activity from the Notification
	        Intent notifierIntent = new Intent(_activity, ObbDownloaderActivity.class);      
	        // The PendingIntent lets the download notification reopen the downloader activity;
	        // FLAG_UPDATE_CURRENT refreshes an existing intent instead of creating another.
	        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
	        PendingIntent pendingIntent = PendingIntent.getActivity(_activity, 0, 
	                notifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	
	        int startResult = 0;
	
	        try {
				startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(_activity, pendingIntent,
				        ObbDownloaderService.class);
			} catch (PackageManager.NameNotFoundException e) {
				throw new RuntimeException(e);
			}
	
	        // When a download is needed the activity takes over and start returns without calling
	        // the handler; when the service reports none is required, control falls through to
	        // onAllow.
	        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
	        	Intent downloaderIntent = new Intent(_activity, ObbDownloaderActivity.class);
	            _activity.startActivity(downloaderIntent);
	            return;
	        }
    	}
    	
    	handler.onAllow();
    }
}
