/*
 * Robolectric tests of ObbAppRunner, which checks the main expansion file before letting the app
 * start. _writeObb writes a signed file at the place Helpers gives for version 1. Each test looks
 * at what the runner settled in the shared settled list and whether it started a service. A new
 * version clears stale files from the external files dir while keeping debug.xml. A validly signed
 * file allows at once, while a missing, altered or misnamed file settles nothing at first.
 */
package com.raltevik.crt.ext.obb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.raltevik.crt.ext.AppGlue;
import com.raltevik.crt.ext.AppRunner;
import com.raltevik.crt.ext.R;
import com.raltevik.robolectric.AppStart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbAppRunnerTest {
	/**
	 * Filled by the handler with allow or veto; it is static and cleared by start, so it holds one
	 * launch's outcomes plus those of any later _run calls.
	 */
	static final List<String> settled = new ArrayList<String>();

	/** Starts ObbAppRunner on the started AppGlue, as AppGlue does when it is the app_runner. */
	static AppGlue start() {
		settled.clear();
		AppGlue glue = AppStart.launch().get();
		_run(glue);
		return glue;
	}

	private static void _run(AppGlue glue) {
		new ObbAppRunner(glue).start(new AppRunner.Handler() {
			public void onAllow() { settled.add("allow"); }
			public void onVeto() { settled.add("veto"); }
		});
	}

	private static File _write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return file;
	}

	/** Writes the main OBB of version 1: content, then its signature over content and signedName. */
	private static void _writeObb(byte[] content, String signedName) throws Exception {
		// Reads the PKCS#8 private key from a PEM resource; stripping the header and footer lines
		// leaves base64 that the MIME decoder accepts across line breaks.
		String pem = new String(ObbAppRunnerTest.class.getResourceAsStream("obb_signer.pem").readAllBytes(), "US-ASCII");
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]*-----", "")))));
		signature.update(content);
		// The file name is signed after the content, so the same bytes under another name fail to
		// verify.
		signature.update(signedName.getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(content);
		// The file is the content followed directly by the signature.
		out.write(signature.sign());
		Application app = RuntimeEnvironment.getApplication();
		_write(new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1))), out.toByteArray());
	}

	@Test
	public void newVersionSweepsAndSignedObbAllows() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File debug = _write(new File(app.getExternalFilesDir(null), "debug.xml"), new byte[0]);
		File stale = _write(new File(app.getExternalFilesDir(null), "old/stale.pak"), new byte[1]);
		_writeObb(new byte[] { 1, 2, 3 }, Helpers.getExpansionAPKFileName(app, true, 1));
		AppGlue glue = start();
		assertTrue(debug.exists());
		// The stale directory is gone while debug.xml survives.
		assertFalse(stale.getParentFile().exists());
		// The same version sweeps no more.
		_write(stale, new byte[1]);
		_run(glue);
		assertTrue(stale.exists());
		assertEquals(Arrays.asList("allow", "allow"), settled);
		// A valid file starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void missingObbShowsUnlicensedFailureAndVetoes() throws Exception {
		AppGlue glue = start();
		assertTrue(settled.isEmpty());
		// launchStarted runs the activity the runner started, whose status text shows the failure;
		// the veto arrives only then.
		TextView status = (TextView)AppStart.launchStarted(glue).findViewById(R.id.statusText);
		assertEquals(glue.getString(R.string.state_failed_unlicensed), status.getText().toString());
		assertEquals(Arrays.asList("veto"), settled);
	}

	@Test
	public void tamperedOrRenamedObbFailsSignature() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] content = new byte[300];
		_writeObb(content, Helpers.getExpansionAPKFileName(app, true, 1));
		File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, 1)));
		byte[] tampered = Files.readAllBytes(obb.toPath());
		// Flipping one bit in the content breaks the signature.
		tampered[5] ^= 1;
		_write(obb, tampered);
		start();
		assertTrue(settled.isEmpty());
		// A bad file leaves the runner unsettled and starts a service instead.
		assertNotNull(shadowOf(app).getNextStartedService());
		// An older version's OBB under this version's name.
		_writeObb(content, Helpers.getExpansionAPKFileName(app, true, 2));
		start();
		assertTrue(settled.isEmpty());
		assertNotNull(shadowOf(app).getNextStartedService());
	}
}
