package com.raltevik.crt.ext;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class PlatformDetector {
	private static String TAG = "java.PlatformDetector";
	// A Wi-Fi state change is waited for in at most this many steps of 100 ms: a toggle that is
	// refused or ignored (e.g. in airplane mode) never shows.
	private static final int WIFI_TOGGLE_WAITS = 30;

	// singleton access
	private static PlatformDetector _instance;
	
	private Activity _activity;
	private GLDetectorView _glDetectorView;
	private Runnable _dataCollectedCallback;

    private Semaphore _dataCollectedSema;
    private HashMap<String, String> _platformInfo; 
    
    public static void init(Activity activity) {
		_instance = new PlatformDetector(activity);
	}
	/**
	 * Null until init has been called; the static getters below dereference it.
	 */
	public static PlatformDetector getInstance() {
		return _instance;
	}
	public boolean isARMv7() {
	    return _isARMv7;
	}

	public  static String   internalFilesDir;
	public  static String   externalFilesDir;
	public  static String   externalOrInternalFilesDir;
	public  static boolean  isDebuggable;
	public  static boolean	isNeonSupported;
	// ARMv7 or above
	private boolean			_isARMv7;
	private String 			_cpuinfo;
	private String			_uniqueDeviceId;
	private String			_deviceModel;
	public  static Properties debugProperties;
	
	private PlatformDetector(Activity activity) {
		_activity = activity;
		
		final Context ctx = _activity; 
		
		_platformInfo = new HashMap<String, String>();

        // Zero permits, so acquire blocks until the GL view has reported its extension strings
        // from onSurfaceCreated.
        _dataCollectedSema = new Semaphore(0);

        _glDetectorView = new GLDetectorView(ctx);
		// The view must be attached for its surface to be created; until that happens the GL
		// entries are absent from the info map and the semaphore stays unreleased.
		_activity.addContentView(_glDetectorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
       
        isDebuggable = (0 != (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        _putInfoAndPrint("debuggable", Boolean.toString(isDebuggable));
        
		// NOTE: these paths may be nil, so should be used with care  
        internalFilesDir = ctx.getFilesDir().getAbsolutePath();
        _putInfoAndPrint("internalFilesDir", internalFilesDir, "internal files dir");
        
        // externalFilesDir stays null when external storage is unavailable;
        // externalOrInternalFilesDir then falls back to the internal path.
        File externalFilesDirFile = ctx.getExternalFilesDir(null);
        if (externalFilesDirFile != null) {
        	externalFilesDir = externalFilesDirFile.getAbsolutePath(); 
        	externalOrInternalFilesDir = externalFilesDir;
        }
        else {
        	externalOrInternalFilesDir = internalFilesDir;
        }
        _putInfoAndPrint("externalFilesDir", externalFilesDir, "external files dir");

        _putInfoAndPrint("externalStorageDir", Environment.getExternalStorageDirectory().getAbsolutePath(), "external storage dir");
	        
        // begin fill up platform info
        _cpuinfo = _readTextFile(new File("/proc/cpuinfo"));
        _platformInfo.put("cpuinfo", _cpuinfo);

        isNeonSupported = _initIsNeonSupported(_cpuinfo);
        _putInfoAndPrint("isNeonSupported", Boolean.toString(isNeonSupported), "NEON support detected");
        
	    _isARMv7 = _initIsARMv7(_cpuinfo);
	    _putInfoAndPrint("isARMv7", Boolean.toString(_isARMv7), "ARMv7 support detected");
        
        _platformInfo.put("version.codename", Build.VERSION.CODENAME);
        _platformInfo.put("version.release", Build.VERSION.RELEASE);
        _platformInfo.put("version.incremental", Build.VERSION.INCREMENTAL);
        Log.i(TAG, String.format("\tcodename/release/incremental: %s/%s/%s", Build.VERSION.CODENAME, Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL)); 
        _platformInfo.put("version.sdk", Integer.toString(Build.VERSION.SDK_INT));
        Log.i(TAG, String.format("\tsdk version: %d", Build.VERSION.SDK_INT));

        TelephonyManager telephonyMgr = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        _putInfoAndPrint("telephony.device_id", telephonyMgr.getDeviceId(), "telephony device id");
        _putInfoAndPrint("telephony.software_version", telephonyMgr.getDeviceSoftwareVersion(), "telephony software version");
        _putInfoAndPrint("telephony.line1_number", telephonyMgr.getLine1Number(), "telephony phone line1 number");
        
        _putInfoAndPrint("locale", Locale.getDefault().toString(), "locale code");
        
        _uniqueDeviceId = _getUniqueDeviceId(_activity);
        _putInfoAndPrint("uniqueDeviceId", _uniqueDeviceId, "uniqueDeviceId");

        _deviceModel = _getDeviceModel();
        _putInfoAndPrint("deviceModel", _deviceModel, "device model");
                
        try {
			PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			_putInfoAndPrint("package.versionCode", Integer.toString(packageInfo.versionCode));
			_putInfoAndPrint("package.versionName", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			PackageInfo info = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Every signature writes the same key, so the map holds only the hash of the last
			// signature.
			for (Signature signature : info.signatures) {
			        MessageDigest md = MessageDigest.getInstance("SHA");
			        md.update(signature.toByteArray());
			        _putInfoAndPrint("package.keyhash", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			        }
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		
		
		// will check debug properties in these folders, in this order
		String debugPropertiesFolders[] = {
				// these directories in internal memory of device gives possibility 
				// to provide per-application debug properties without
				// need to distribute it with application
				String.format("/data/local/creat/%s/", _activity.getPackageName()),
				externalFilesDir
		};
		
		// The first folder whose debug.xml loads wins; an IOException moves on to the next folder.
		// If none loads, the properties stay empty.
		PlatformDetector.debugProperties = new Properties();
		// try to load any debug properties in order given
		for (String debugPropertiesFolder : debugPropertiesFolders) {
			try {
				File debugPropertiesFile = new File(debugPropertiesFolder, "debug.xml");
				PlatformDetector.debugProperties.loadFromXML(new FileInputStream(debugPropertiesFile));
				Log.i(TAG, String.format("\tdebug config loaded: %s", debugPropertiesFile.getAbsolutePath()));
				Log.d(TAG, String.format("\tdebug config props: %s", PlatformDetector.debugProperties));
				break;
			}
			catch (IOException ioException) {
				continue;
			}
		} 
	}
	
	public static String getUniqueDeviceId() {
		return _instance._uniqueDeviceId;
	}
	
	public static String getDeviceModel() {
		return _instance._deviceModel;
	}

    public boolean isDataCollected() {
    	// Becomes true only after the GL view has released the semaphore.
    	return _dataCollectedSema == null;
    }

    public void setDataCollectedCallback(Runnable dataCollectedCallback) {
    	Log.i(TAG, "someone setups callback for data collecting finish");
        _dataCollectedCallback = dataCollectedCallback;
    }

    /**
     * Returns false only if the thread is interrupted while waiting; returns true at once when
     * collection has already finished.
     */
    public boolean waitUntilDataCollected() {
    	boolean collected = true;
    	Semaphore dataCollectedSema = _dataCollectedSema;
        if (dataCollectedSema != null) {
        	Log.i(TAG, "someone starts waiting data collecting finish");
        	collected = false;
        	try {
                dataCollectedSema.acquire();
                // The permit is passed on to the next waiter.
                dataCollectedSema.release();
                collected = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        	Log.i(TAG, String.format("someone released waiting data collecting finish: %s", collected));
        }
    	return collected;
	}
    
    
    /**
     * This is the live map: the GL extension entries are added later on the UI thread.
     */
    public Map<String, String> getPlatformInfo() {
    	return _platformInfo;
    }
    
	private void _putInfoAndPrint(String key, String value) {
		_putInfoAndPrint(key, value, key);
	}
	private void _putInfoAndPrint(String key, String value, String description) {
		// The map keeps the value even when it is null, as telephony getters may return.
		_platformInfo.put(key, value);
		Log.i(TAG, String.format("\t%s: %s", description, value));
	}

	public static String _readTextFile(File filePath) {
		String lineSep = System.getProperty("line.separator");
		StringBuilder fileContents = new StringBuilder();
		
		// Now read line-by-line from the file
		String nextLine = "";
		try {
			BufferedReader buffreader = new BufferedReader(new FileReader(filePath));
			try {
				while ((nextLine = buffreader.readLine()) != null) {
					fileContents.append(nextLine);
					// A separator is appended after every line, the last one included; on an
					// IOException the text read so far is returned, which may be empty.
					fileContents.append(lineSep);
				}
			} finally {
				// Close the InputStream
				buffreader.close();
			}
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		
		return fileContents.toString();
	}

	// NULL on "Field" means something wrong with processor type (like intel's - it doesn't have such a field at all!)
	public static String _extractCpuInfoField(String cpuInfo, String fieldName) {
		String fieldValue = null;
		if (cpuInfo != null) {
			Scanner scannerCpuInfo = new Scanner(cpuInfo);
			while (scannerCpuInfo.hasNextLine()) {
				String nextLine = scannerCpuInfo.nextLine();
				if (nextLine.startsWith(fieldName)) {
					int colonIdx = nextLine.indexOf(':', fieldName.length());
					// The value starts two characters after the colon, past ": ". For example
					// "Features\t: swp half thumb neon" yields "swp half thumb neon". Matching
					// uses startsWith, so the first line that begins with the field name is used.
					if (colonIdx >= 0 && nextLine.charAt(colonIdx + 1) == ' ') {
						fieldValue = nextLine.substring(colonIdx + 2);
						break;
					}
				}
			}
		}
		return fieldValue;
	}

	public static boolean _initIsNeonSupported(String cpuInfo) {
		String neonFeature = _extractCpuInfoField(cpuInfo, "Features");
		// Plain substring search: "neon" anywhere in the Features value counts.
		return neonFeature != null && neonFeature.indexOf("neon") >= 0;
	}
	private static int _strtol_positive_10(String text) { // mimics C-function strtol but only for positive decimal numbers
		int ret = 0;
		text = text.trim();
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) {
				ret = ret * 10 + c - '0';
			}
			else {
				break;
			}
		}
		return ret;
	}
    public static boolean _initIsARMv7(String cpuInfo) {
    	boolean isARMv7 = false;
    	String cpuArchitecture = _extractCpuInfoField(cpuInfo, "CPU architecture");
		if (cpuArchitecture != null) { 
			try {
				// A non-numeric architecture value throws and leaves the result false.
				int cpuArchitectureVersion = Integer.parseInt(cpuArchitecture);
				if (cpuArchitectureVersion >= 7) {
					String cpuProcessor = _extractCpuInfoField(cpuInfo, "Processor");
					// the processor name may still report an ARMv6 core despite the architecture field
					if (cpuProcessor != null && cpuProcessor.indexOf("(v6l)") >= 0) {
						Log.w(TAG, String.format("\tCPU processor and architecture mismatch:"));
						Log.w(TAG, String.format("\t\tCPU architecture: %s", cpuArchitecture));
						Log.w(TAG, String.format("\t\tProcessor: %s", cpuProcessor));
					}
					else {
						isARMv7 = true;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
    	return isARMv7;
    }

	// Tries IMEI, then Wi-Fi MAC, then serial, then Android ID; each gets its own prefix
	private static String _getUniqueDeviceId(Activity activity) {
		String uniqueDeviceId = null;
		
		// Sources are tried in a fixed order and the first non-null one wins; its prefix records
		// the source, e.g. "I_" followed by 14 IMEI characters.
		if (null != (uniqueDeviceId = _getImeiWithoutCheckDigit(activity))) {
			uniqueDeviceId = "I_" + uniqueDeviceId;
		}
		else if (null != (uniqueDeviceId = _getWifiMacAddress(activity))) {
			uniqueDeviceId = "W_" + uniqueDeviceId;
		}
		else if (null != (uniqueDeviceId = _getAndroidSerial())) {
			uniqueDeviceId = "S_" + uniqueDeviceId;
		}
		else if (null != (uniqueDeviceId = _getAndroidId(activity))) {
			uniqueDeviceId = "A_" + uniqueDeviceId; 
		}
		else {
			uniqueDeviceId = "UNKNOWN";
		}

		return uniqueDeviceId;
	}
	
	// NOTE: IMEI may be unavailable, e.g. on devices without GSM/CDMA modem
	private static String _getImeiWithoutCheckDigit(Context context) {
		String uniqueDeviceId = null;
		TelephonyManager telephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		uniqueDeviceId =  telephonyMgr.getDeviceId();
		if (uniqueDeviceId != null) {
			int uniqueDeviceIdLen = uniqueDeviceId.length();
			// For example "123456789012347" becomes "12345678901234". Any length outside 14..16 is
			// rejected.
			if (uniqueDeviceIdLen >= 14 && uniqueDeviceIdLen <= 16) { // 15 or 14 digits with or without check digit
				uniqueDeviceId = uniqueDeviceId.substring(0, 14).toUpperCase(); // Take first 14 digits removing possible check digit
				for (int i = 0; i < 14; ++i) {
					// Every one of the 14 characters must be a hex digit, otherwise the id is
					// dropped.
					if (Character.digit(uniqueDeviceId.charAt(i), 16 /*radix*/) == -1) {
						uniqueDeviceId = null;
						break;
					}
				}
				// This blacklist however is not 100% complete because some 
				// manufacturers put arbitrary values in same memory chip where
				// they store real IMEI
				if (uniqueDeviceId != null)  {
					int firstCharAsDigit = Character.digit(uniqueDeviceId.charAt(0), 16);
					// A leading '0' is accepted only when followed by '1': "01..." is kept, while
					// "00..." or "02..." is rejected.
					if (firstCharAsDigit == 0 &&
						Character.digit(uniqueDeviceId.charAt(1), 16) != 1) {
						uniqueDeviceId = null;
					}
					else {
						final String uniqueDeviceIdBlackList[] = {
							"01234567890123",
							"0123456789ABCD",
							"11111111111111",
							"35200504824725",
							"88508850885050",
							"A8888888888888",
						};
						
						for (int i = 0; i < uniqueDeviceIdBlackList.length; ++i) {
							if (uniqueDeviceId.equals(uniqueDeviceIdBlackList[i])) {
								uniqueDeviceId = null;
								break;
							}
						}
					}
				}
			}
			else {
				uniqueDeviceId = null;
			}
		}
		return uniqueDeviceId;
	}
	
	private static String _getWifiMacAddressByInterface() {
		String wifiMacAddress = null;
		
		try {
			List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : networkInterfaces) {
				if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
					byte[] macSequence = networkInterface.getHardwareAddress();
					if (macSequence == null) {
						// A wlan0 interface without a hardware address ends the search with null.
						break;
					}
					StringBuilder wifiMacAddressBuilder = new StringBuilder();
					for (byte macByte : macSequence) {
						// Each byte becomes two hex digits and a colon, negative bytes included
						// (-1 gives "FF"); after the trailing colon is removed, 6 bytes give
						// "AA:BB:CC:DD:EE:FF".
						wifiMacAddressBuilder.append(String.format("%02X:", macByte));
					}
					if (wifiMacAddressBuilder.length() > 0) {
						wifiMacAddressBuilder.deleteCharAt(wifiMacAddressBuilder.length() - 1);
					}
					wifiMacAddress = wifiMacAddressBuilder.toString();
					break;
				}
			}
		}
		catch (Exception e) {
			Log.w(TAG, "Failed to get Wi-Fi MAC address by interface", e);
		}
		
		return wifiMacAddress;
	}

	private static String _getWifiMacAddressByFile() {
		// Try to read mac address from the sysfs file of the wlan0 interface
		String wifiMacAddress = null;
		BufferedReader fileReader = null;
		try {
			fileReader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
			wifiMacAddress = fileReader.readLine();
		}
		catch (Exception e) {
			Log.w(TAG, "Failed to get Wi-Fi MAC address by file", e);
		}
		finally {
			if (fileReader != null) {
				// Ignore exceptions on closing
				try {
					fileReader.close();
				}
				catch (IOException ioException) {
				}
			}
		}
		return wifiMacAddress;
	}
	
	// NOTE: may temporarily enable Wi-Fi to read the MAC address and
	//       disable it again afterwards
	private static String _getWifiMacAddress(Activity activity) {
		String wifiMacAddress = null;
		
		final WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);

		// Cache whether Wi-Fi state may be toggled, because a SecurityException
		// may be thrown on the first attempt
		final String CACHED_WIFI_MAC_PREFERENCE_KEY = "PlatformDetector_WiFiMac";
		final SharedPreferences cacheWiFiMacPreference = activity.getPreferences(Activity.MODE_PRIVATE);
		// Cached values: -1 means not probed yet, 0 means toggling Wi-Fi threw SecurityException,
		// 1 means toggling worked. The value is kept in this activity's preferences, so the probe
		// runs once.
		final int cacheWiFiMac = cacheWiFiMacPreference.getInt(CACHED_WIFI_MAC_PREFERENCE_KEY, /*invalid value meaning real detection needed*/-1);
		int wiFiMacAvailable = -1;
		if (cacheWiFiMac == -1) {
			try {
				// The probe flips the Wi-Fi state and then restores it, waiting after each call
				// until the new state is reported or the wait runs out.
				final boolean wifiPrevState = wifiManager.isWifiEnabled();
				// !!! NOTE !!! there is no guarantee that after call of one of .setWifiEnabled
				//              the new setting will be visible with .isWifiEnabled
				wifiManager.setWifiEnabled(!wifiPrevState);   		
				for (int wait = 0; wait < WIFI_TOGGLE_WAITS && wifiManager.isWifiEnabled() != !wifiPrevState; wait++) {
					SystemClock.sleep(100);
				}
				wifiManager.setWifiEnabled(wifiPrevState);
				for (int wait = 0; wait < WIFI_TOGGLE_WAITS && wifiManager.isWifiEnabled() != wifiPrevState; wait++) {
					SystemClock.sleep(100);
				}
				wiFiMacAvailable = 1;
			}
			catch (SecurityException e) {
				Log.d(TAG, "Wi-Fi MAC acquisition is not possible due to exception: " + e);
				wiFiMacAvailable = 0;
			}
			// Both outcomes, 0 and 1, are stored, so later runs never repeat the probe.
			cacheWiFiMacPreference.edit().putInt(CACHED_WIFI_MAC_PREFERENCE_KEY, wiFiMacAvailable).commit();
		}
		else {
			wiFiMacAvailable = cacheWiFiMac;
		}
		
		if (wiFiMacAvailable == 0) {
			// Live WiFi-MAC address reading is not possible, so return explicit null
			wifiMacAddress = null;
		}
		else {
			// 0. Ask WifiManager for the MAC address first
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			wifiMacAddress = wifiInfo.getMacAddress();
			
			// 1. If no address is reported while Wi-Fi is disabled, enable Wi-Fi,
			//    read the address and disable Wi-Fi again
			if (null == wifiMacAddress && !wifiManager.isWifiEnabled()) {
				// Wi-Fi is switched on only to read the address and is switched off again right
				// afterwards.
				wifiManager.setWifiEnabled(true);
				for (int wait = 0; wait < WIFI_TOGGLE_WAITS && !wifiManager.isWifiEnabled(); wait++) {
					SystemClock.sleep(100);
				}
				wifiInfo = wifiManager.getConnectionInfo();
				wifiMacAddress = wifiInfo.getMacAddress();
				wifiManager.setWifiEnabled(false);
			}
		
			// 2. "02:00:00:00:00:00" is not a real Wi-Fi MAC, so fall back to other sources
			if (wifiMacAddress == null || wifiMacAddress.equalsIgnoreCase("02:00:00:00:00:00")) {
				wifiMacAddress = _getWifiMacAddressByInterface();
				if (wifiMacAddress == null || wifiMacAddress.equalsIgnoreCase("02:00:00:00:00:00")) {
					wifiMacAddress = _getWifiMacAddressByFile();
					// Last resort: read the sysfs file again with Wi-Fi switched on.
					if (wifiMacAddress == null && !wifiManager.isWifiEnabled()) {
						wifiManager.setWifiEnabled(true);
						for (int wait = 0; wait < WIFI_TOGGLE_WAITS && !wifiManager.isWifiEnabled(); wait++) {
							SystemClock.sleep(100);
						}
						wifiMacAddress = _getWifiMacAddressByFile();
						wifiManager.setWifiEnabled(false);
					}
					if (wifiMacAddress == null || wifiMacAddress.equalsIgnoreCase("02:00:00:00:00:00")) {
						// Leaves null when no source produced a usable address, which sends the id
						// lookup on to the next source.
						wifiMacAddress = null;
					}
				}
			}
		
			if (wifiMacAddress != null) {
				// Uppercasing keeps the "W_" id identical whichever of the three sources supplied
				// it.
				wifiMacAddress = wifiMacAddress.toUpperCase();
			}
		}
		
		return wifiMacAddress;
	} 
	
	private static String _getAndroidSerial() {
		String uniqueDeviceId = null;
		try {
			// Read by reflection, so a missing SERIAL field or a null value ends up in the catch
			// and yields null.
			uniqueDeviceId = Build.class.getField("SERIAL").get(null).toString();
		} catch (Exception e) {
		}
		// Serials shorter than 8 characters are rejected.
		if (uniqueDeviceId == null || uniqueDeviceId.length() < 8) {
			uniqueDeviceId = null;
		}
		else {
			uniqueDeviceId = uniqueDeviceId.toUpperCase();

			// serials shared by many devices
			final String uniqueDeviceIdBlackList[] = {
				"0123456789ABCDE", 
				"0123456789ABCDEF",
				"XD00000000",
				"123456789012",
			};
			for (int i = 0; i < uniqueDeviceIdBlackList.length; ++i) {
				if (uniqueDeviceId.equals(uniqueDeviceIdBlackList[i])) {
					uniqueDeviceId = null;
					break;
				}
			}
			
			if (uniqueDeviceId != null) {
				final String uniqueDeviceIdRegExpBlackList[] = {
						"0000012\\d\\d\\dABCDEF",
						"MSM8.*",
				};
				for (int i = 0; i < uniqueDeviceIdRegExpBlackList.length; ++i) {
					if (uniqueDeviceId.matches(uniqueDeviceIdRegExpBlackList[i])) {
						uniqueDeviceId = null;
						break;
					}
				}
			}
		}

		return uniqueDeviceId;
	}
	
	private static String _getAndroidId(Context context) {
		String uniqueDeviceId = null;
		uniqueDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Only a 16-character Android ID is accepted; anything else yields null.
		if (uniqueDeviceId != null && uniqueDeviceId.length() == 16) {
			uniqueDeviceId = uniqueDeviceId.toUpperCase();
			// Android ID shared by many devices
			final String uniqueDeviceIdBlackList[] = {
				"9774D56D682E549C",
			};
			for (int i = 0; i < uniqueDeviceIdBlackList.length; ++i) {
				if (uniqueDeviceId.equals(uniqueDeviceIdBlackList[i])) {
					uniqueDeviceId = null;
					break;
				}
			}
		}
		else {
			uniqueDeviceId = null;
		}
		return uniqueDeviceId;
	}
	
	// Prefixes the model with the manufacturer unless the model already starts with it
	private String _getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String deviceModel = null;
		// The comparison is case-sensitive. For example manufacturer "samsung" and model
		// "GT-I9000" give "Samsung GT-I9000", while a model "samsung X" becomes "Samsung X".
		if (model.startsWith(manufacturer)) {
			deviceModel = _capitalize(model); 
		} else {
			deviceModel = _capitalize(manufacturer) + " " + model;
		}
		return deviceModel;
	}

	/**
	 * Only the first character changes; null or empty input gives "".
	 */
	private static String _capitalize(String text) {
		if (text == null || text.length() == 0) {
			return "";
		}
		char first = text.charAt(0);
		if (Character.isUpperCase(first)) {
			return text;
		} else {
			return Character.toUpperCase(first) + text.substring(1);
		}
	} 


	class GLDetectorView extends GLSurfaceView implements GLSurfaceView.Renderer {

		public GLDetectorView(Context context) {
			super(context);
			
			setEGLContextClientVersion(2);
			setRenderer(this);
			setWillNotDraw(false);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Query EGL and GL extension strings on the GL thread, then report them
			// and remove this view on the UI thread
			EGL10 egl10 = (EGL10)EGLContext.getEGL();
		    EGLDisplay eglDisplay = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);		

		    final String eglExtensions = egl10.eglQueryString(eglDisplay, EGL10.EGL_EXTENSIONS);		    
		    final String glExtensions = gl.glGetString(GL10.GL_EXTENSIONS);		    

			// removeView and the callback have to run on the UI thread; the extension strings are
			// captured into finals on the GL thread first.
			_activity.runOnUiThread(new Runnable() {
				public void run() {
		   			_putInfoAndPrint("eglExtensions", eglExtensions);
		   			_putInfoAndPrint("glExtensions", glExtensions);

					((ViewGroup)_glDetectorView.getParent()).removeView(_glDetectorView);
					_glDetectorView = null;
					Log.i(TAG, "data collecting finished - release waiter");
					// Releasing the single permit wakes the callers blocked in
					// waitUntilDataCollected, one after another; nulling the field afterwards makes
					// isDataCollected true and lets later waiters return at once without blocking.
					_dataCollectedSema.release();
					_dataCollectedSema = null;
					if (_dataCollectedCallback != null) {
						Log.i(TAG, "calling callback for data collecting finish");
						_dataCollectedCallback.run();
						_dataCollectedCallback = null;
					}
				}
			});
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		public void onDrawFrame(GL10 gl) {
		}

	}

}
