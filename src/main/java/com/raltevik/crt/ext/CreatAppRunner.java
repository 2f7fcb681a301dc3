/*
 * Checks whether the downloaded resources match the installed package version, and if not runs a
 * download flow. It asks the user, then shows a connecting dialog that only Back can cancel. A
 * worker thread fetches and unzips the archive, and the outcome is handled on the UI thread. The
 * package version code stored in the activity's private preferences is the marker, and it is
 * written only after a full unpack. Cancel sets _canceled and disconnects the live connection, so
 * the worker's late result is ignored.
 */
package com.raltevik.crt.ext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Default runner: when the resources of this version are missing, asks, then downloads
 * resources.zip from the droidapp server and unpacks it into the files folder.
 */
public class CreatAppRunner extends AppRunnerCommon {

    private static String               TAG = "java.CreatAppRunner";

    /**
     * Preferences key that holds the version code of the last complete download; an absent key
     * reads as 0.
     */
    private static final String         RESOURCES_KEY = "droidapp_versionCode";

    /**
     * Both fields are volatile because the UI thread and the download thread each read what the
     * other writes.
     */
    private volatile boolean            _canceled;
    private volatile HttpURLConnection  _connection;

    /**
     * The ask dialog and the failure dialog both get this same runnable, so a retry runs _download
     * again.
     */
    protected final Runnable            _downloadRunnable = new Runnable() {
        @Override
        public void run() {
            _download();
        }
    };

    public CreatAppRunner(Activity activity) {

        super(activity);
    }

    private int _getPackageVersionCode() {

        // parseInt throws NumberFormatException if the platform info has no numeric
        // package.versionCode.
        return Integer.parseInt(PlatformDetector.getInstance().getPlatformInfo().get("package.versionCode"));
    }

    private SharedPreferences _getPreferences() {

        return _activity.getPreferences(Context.MODE_PRIVATE);
    }

    /**
     * True when the last complete download was made for this package version.
     */
    @Override
    protected boolean checkResources() {

        // For example, a stored 41 with package 42 gives false, so the resources are fetched again
        // after an update.
        return _getPreferences().getInt(RESOURCES_KEY, 0) == _getPackageVersionCode();
    }

    @Override
    protected void start() {

        showAskInetDialog(_downloadRunnable);
    }

    private void _download() {

        // Reset on each attempt, because a retry reuses this runner.
        _canceled = false;

        // Closes the ask or failure dialog before _alertDialog is replaced with the connecting
        // dialog.
        closeAlertDialog();
        _alertDialog = AppDialog.createAlertDialogBuilder()
            .setMessage(R.string.runner_connecting)
            .setCancelable(false)
            .setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent keyEvent) {

                    return handleBackKeyAsCancelDialog(keyCode, keyEvent, new Runnable() {
                        @Override
                        public void run() {
                            _canceled = true;
                            // Copied to a local because the worker sets the field to null when it
                            // finishes.
                            HttpURLConnection connection = _connection;
                            if (connection != null) {
                                // Disconnecting closes the stream the worker reads from. Whatever
                                // the worker ends with is ignored, because _canceled is already
                                // true.
                                connection.disconnect();
                            }
                            vetoRun("download canceled");
                        }
                    });
                }
            })
            .create();
        _alertDialog.show();

        String address = String.format("http://%s/resources.zip", _droidApp.address);
        if (_droidApp.forceMaliTextures) {
            address += "?forceMaliTextures=true";
        }
        final String resourcesUrl = address;
        final File resourcesDir = new File(PlatformDetector.externalOrInternalFilesDir);

        // The network and disk work runs off the UI thread; Android does not allow network access
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                IOException failure = null;
                try {
                    _unpackResources(resourcesUrl, resourcesDir);
                }
                catch (IOException e) {
                    Log.w(TAG, String.format("download failed: %s", resourcesUrl), e);
                    failure = e;
                }
                final boolean downloaded = (failure == null);
                // The outcome goes back to the UI thread because dialogs and allowRun need it.
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A canceled download has been vetoed already.
                        if (_canceled) {
                            return;
                        }
                        if (downloaded) {
                            // The version is recorded before allowRun. An interrupted unpack never
                            // reaches this line, so the next launch downloads again.
                            _getPreferences().edit().putInt(RESOURCES_KEY, _getPackageVersionCode()).commit();
                            allowRun("resources downloaded");
                        }
                        else {
                            showFailedInetDialog(_downloadRunnable);
                        }
                    }
                });
            }
        }).start();
    }

    private void _unpackResources(String resourcesUrl, File resourcesDir) throws IOException {

        Log.i(TAG, String.format("downloading %s into %s", resourcesUrl, resourcesDir.getAbsolutePath()));
        // Stored in the field so the Back handler can disconnect it.
        _connection = (HttpURLConnection)new URL(resourcesUrl).openConnection();
        try {
            // A non-200 reply, such as 404, becomes IOException("HTTP 404"), which the worker
            // reports as a failure and the retry dialog follows.
            if (_connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("HTTP %d", _connection.getResponseCode()));
            }
            ZipInputStream zip = new ZipInputStream(_connection.getInputStream());
            try {
                byte[] buffer = new byte[64 * 1024];
                ZipEntry entry;
                // Each entry is written under resourcesDir by its own path, replacing any file
                // already there.
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(resourcesDir, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are created because a file entry can come without its
                    // directory entry.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int bytesRead;
                        // read returns -1 at the end of the current entry, not of the whole
                        // archive.
                        while ((bytesRead = zip.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                    }
                    finally {
                        out.close();
                    }
                }
            }
            finally {
                zip.close();
            }
        }
        finally {
            // Cleared after the transfer so a later Back press finds nothing to disconnect.
            _connection.disconnect();
            _connection = null;
        }
    }
}
