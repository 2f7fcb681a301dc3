/*
 * Robolectric tests of PlatformDetector: what init collects at start, how fields are read from
 * cpuinfo text, and which source getUniqueDeviceId uses. The device id test calls init again
 * before each read and changes one source at a time. The expected order is IMEI, then serial, then
 * ANDROID_ID, then UNKNOWN, with each value prefixed and uppercased.
 */
package com.raltevik.crt.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.raltevik.robolectric.AppStart;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformDetectorTest {
	private static final String CPUINFO_V7 = "Processor\t: ARMv7 Processor rev 10 (v7l)\nFeatures\t: swp half thumb vfp neon vfpv3\nCPU architecture: 7\n";

	@Test
	public void platformDataIsCollectedAtStart() throws Exception {
		AppGlue glue = AppStart.launch().get();
		Properties debug = new Properties();
		debug.setProperty("droidapp", "127.0.0.1:1");
		File debugXml = new File(glue.getExternalFilesDir(null), "debug.xml");
		debug.storeToXML(new FileOutputStream(debugXml), null);
		ShadowBuild.setManufacturer("samsung");
		ShadowBuild.setModel("GT-I9000");
		try {
			// init reads debug.xml, so the file is deleted only after init returns.
			PlatformDetector.init(glue);
		}
		finally {
			debugXml.delete();
		}
		// The manufacturer samsung is capitalised and put before the model.
		assertEquals("Samsung GT-I9000", PlatformDetector.getDeviceModel());
		assertEquals("127.0.0.1:1", PlatformDetector.debugProperties.getProperty("droidapp"));
		assertEquals("1", PlatformDetector.getInstance().getPlatformInfo().get("package.versionCode"));
		assertEquals(glue.getExternalFilesDir(null).getAbsolutePath(), PlatformDetector.externalOrInternalFilesDir);

		ShadowBuild.setModel("samsung X");
		PlatformDetector.init(glue);
		// A model that already starts with the manufacturer is not prefixed again, only
		// capitalised.
		assertEquals("Samsung X", PlatformDetector.getDeviceModel());
	}

	@Test
	public void cpuinfoFieldsGiveNeonAndArmV7() {
		// The field value is the text after the tab, colon and space, up to the end of the line.
		assertEquals("swp half thumb vfp neon vfpv3", PlatformDetector._extractCpuInfoField(CPUINFO_V7, "Features"));
		assertTrue(PlatformDetector._initIsNeonSupported(CPUINFO_V7));
		assertTrue(PlatformDetector._initIsARMv7(CPUINFO_V7));
		// An ARMv6 core that claims architecture 7, a non-numeric architecture, no fields at all.
		assertFalse(PlatformDetector._initIsARMv7(CPUINFO_V7.replace("(v7l)", "(v6l)")));
		assertFalse(PlatformDetector._initIsARMv7("CPU architecture: AArch64\n"));
		assertFalse(PlatformDetector._initIsNeonSupported("flags\t\t: fpu sse2\n"));
		// With no space after the colon, the field is expected not to be found.
		assertNull(PlatformDetector._extractCpuInfoField("Features\t:neon\n", "Features"));
	}

	private static String deviceId(AppGlue glue) {
		// init runs again so each changed source is read afresh.
		PlatformDetector.init(glue);
		return PlatformDetector.getUniqueDeviceId();
	}

	@Test
	public void uniqueDeviceIdTakesTheFirstValidSource() {
		AppGlue glue = AppStart.launch().get();
		TelephonyManager telephony = (TelephonyManager)glue.getSystemService(Context.TELEPHONY_SERVICE);
		// Wi-Fi off and its toggle refused (airplane mode): the probe and the MAC lookup give up waiting.
		glue.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
		ShadowWifiManager wifi = shadowOf((WifiManager)glue.getSystemService(Context.WIFI_SERVICE));
		wifi.setWifiState(WifiManager.WIFI_STATE_DISABLED);
		wifi.setWifiModifiable(false);
		Settings.Secure.putString(glue.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// With only this ANDROID_ID available, no source is accepted.
		assertEquals("UNKNOWN", deviceId(glue));
		Settings.Secure.putString(glue.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		// An accepted ANDROID_ID gets the A_ prefix and is uppercased.
		assertEquals("A_0123456789ABCDEF", deviceId(glue));

		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "MSM8960XYZ");
		// This serial is refused, so the ANDROID_ID still wins; r58m12ab below is accepted and
		// wins over it as S_R58M12AB.
		assertEquals("A_0123456789ABCDEF", deviceId(glue));
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "r58m12ab");
		assertEquals("S_R58M12AB", deviceId(glue));

		// IMEI: 14 to 16 hex digits, check digit dropped; "0" must lead "01"; known fakes refused.
		shadowOf(telephony).setDeviceId("0212345678901234");
		assertEquals("S_R58M12AB", deviceId(glue));
		shadowOf(telephony).setDeviceId("352005048247251");
		assertEquals("S_R58M12AB", deviceId(glue));
		shadowOf(telephony).setDeviceId("01a45678901234");
		// A 14-digit IMEI starting with 01 is kept whole, as I_01A45678901234.
		assertEquals("I_01A45678901234", deviceId(glue));
		shadowOf(telephony).setDeviceId("353456789012347");
		// 353456789012347 has 15 digits, and dropping its last, check digit leaves 35345678901234.
		assertEquals("I_35345678901234", deviceId(glue));
	}
}
