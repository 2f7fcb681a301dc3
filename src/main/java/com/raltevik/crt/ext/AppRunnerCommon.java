/*
 * Decides whether the app may run by resolving a droidapp address from debug properties and
 * resources, then allowing at once, vetoing, or handing control to a subclass's start() to
 * connect. start(Handler) must be called first: it stores the handler and builds the DroidApp
 * settings that checkResources() and start() rely on. allowRun and vetoRun report the outcome to
 * the handler. The dialog helpers ask about network access, failures or cancelling, and their
 * buttons either run a caller-supplied Runnable or veto. At most one dialog is tracked in
 * _alertDialog, and each helper closes the previous one before showing its own.
 */
package com.raltevik.crt.ext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

public abstract class AppRunnerCommon implements AppRunner {

    private static String               TAG = "java.AppRunner";

    /**
     * Settings resolved by _initDroidApp; a null address means no droidapp is contacted, and force
     * skips the checkResources() shortcut in start(Handler).
     */
    protected static class DroidApp {

        String address;
        boolean force;
        boolean forceMaliTextures;
    }

    protected Activity      _activity;

    /**
     * Rebuilt on every start(Handler) call, so it reflects the debug properties and resources at
     * that moment.
     */
    DroidApp                _droidApp;

    /**
     * Set in start(Handler); allowRun, vetoRun and the dialog buttons call it, so none of them may
     * run before start(Handler).
     */
    protected AppRunner.Handler   _handler;

    protected AlertDialog   _alertDialog;

    public AppRunnerCommon(Activity activity) {

        _activity                       = activity;
    }

    @Override
    public void start(AppRunner.Handler handler) {

        _handler = handler;
        // Passed false, so force can only come from the force_droidapp debug property here.
        _initDroidApp(false);

        if (_droidApp.address != null) {
            // When resources already pass checkResources(), the run is allowed without connecting;
            // forcing skips this shortcut and always goes on to connect.
            if (!_droidApp.force) {
                if (checkResources()) {
                    Log.i(TAG, "resources are correct - allow running");
                    _handler.onAllow();
                    return;
                }
                else {
                    Log.i(TAG, "resources are incorrect - continue connecting");
                }
            }
            else {
                Log.i(TAG, "force_droidapp: skip resources checking - continue connecting");
            }
            // Hands over to the subclass's connection logic; nothing on this path reports an
            // outcome to the handler by itself.
            start();
        }
        else {
            allowRun("droidapp is not specified");
        }
    }

    protected void allowRun(String msg) {

        // Closes any tracked dialog first so none stays on screen after the outcome is reported.
        Log.i(TAG, String.format("allow run: %s", msg));
        closeAlertDialog();

        _handler.onAllow();
    }

    protected void vetoRun(String msg) {

        Log.w(TAG, String.format("veto run: %s", msg));
        closeAlertDialog();

        _handler.onVeto();
    }

    protected void closeAlertDialog() {

        if (_alertDialog != null) {
            _alertDialog.dismiss();
            // Clearing the field after dismissing makes repeated calls harmless.
            _alertDialog = null;
        }
    }

    protected void showAskInetDialog(final Runnable onOkRunnable) {

        closeAlertDialog();

        // Not cancelable, so the user must choose: yes runs onOkRunnable, no vetoes the run.
        _alertDialog = AppDialog.createAlertDialogBuilder()
            .setTitle(R.string.runner_ask_inet_head)
            .setMessage(R.string.runner_ask_inet_msg)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int id) {
    
                    dlg.dismiss();
                    onOkRunnable.run();
                }
            })
            .setCancelable(false)
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int id) {
    
                    Log.i(TAG, "connecting disallowed");
                    dlg.dismiss();
    
                    _handler.onVeto();
                }
            })
            .create();
        _alertDialog.show();
    }

    protected void showCustomAskInetDialog(final Runnable onOkRunnable) {

        closeAlertDialog();

        // Texts come from printable resource strings; unlike showAskInetDialog there is no
        // negative button and the dialog stays cancelable, so cancelling it, for example with
        // back, fires the cancel listener, which vetoes.
        _alertDialog = AppDialog.createAlertDialogBuilder()
            .setTitle(AppDialog.getPrintableResourceString("custom_ask_inet_head"))
            .setMessage(AppDialog.getPrintableResourceString("custom_ask_inet_msg"))
            .setPositiveButton(AppDialog.getPrintableResourceString("custom_ask_inet_button"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int id) {
    
                    dlg.dismiss();
                    onOkRunnable.run();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dlg) {
    
                    Log.i(TAG, "connecting disallowed");
                    dlg.dismiss();
    
                    _handler.onVeto();
                }
            })
            .create();
        _alertDialog.show();
    }

    protected void showFailedInetDialog(final Runnable onOkRunnable) {

        closeAlertDialog();

        // Not cancelable: yes runs onOkRunnable, no vetoes the run.
        _alertDialog = AppDialog.createAlertDialogBuilder()
            .setCancelable(false)
            .setTitle(R.string.runner_fail_head)
            .setMessage(R.string.runner_fail_msg)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int id) {
    
                    dlg.dismiss();
                    onOkRunnable.run();
                }
            })
            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dlg, int id) {
    
                    dlg.dismiss();
                    _handler.onVeto();
                }
            })
            .create();
        _alertDialog.show();
    }

    protected boolean handleBackKeyAsCancelDialog(int keyCode, KeyEvent keyEvent, final Runnable onCancelRunnable) {

        boolean handled = false;
        // Only the first down event of a back press reacts; repeats and the up event fall through
        // as unhandled, so holding back does not reopen the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
        
            closeAlertDialog();
            // Replaces any current dialog with a cancel confirmation; yes runs onCancelRunnable,
            // while no only closes it and leaves whatever was in progress untouched.
            _alertDialog = AppDialog.createAlertDialogBuilder()
                .setCancelable(false)
                .setTitle(R.string.runner_cancel_head)
                .setMessage(R.string.runner_cancel_msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int id) {
        
                        dlg.dismiss();
                        Log.i(TAG, "connection cancel required - initiate communication/download canceling");
                        onCancelRunnable.run();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dlg, int id) {
        
                        dlg.dismiss();
                    }
                })
                .create();
            _alertDialog.show();

            handled = true;
        }

        return handled;
    }

    private void _initDroidApp(boolean force_droidapp) {

        _droidApp = new DroidApp();

        _droidApp.force = force_droidapp;
        if (!_droidApp.force) {
            // parseBoolean accepts "true" in any letter case; a missing property gives false.
            _droidApp.force = Boolean.parseBoolean(PlatformDetector.debugProperties.getProperty("force_droidapp"));
            if (_droidApp.force) {
                Log.i(TAG, "force_droidapp enabled by config");
            }
        }
        else {
            Log.i(TAG, "force_droidapp enabled explicitly");
        }

        String droidappResources = AppDialog.getResourceString("droidapp");
        Log.i(TAG, String.format("resources droidapp: %s", droidappResources));
        // Empty strings count as unset, so an empty value never wins the priority lookup below.
        if (droidappResources != null && droidappResources.isEmpty()) {
            droidappResources = null;
        }

        String droidappConfig = PlatformDetector.debugProperties.getProperty("droidapp");
        Log.i(TAG, String.format("config's  droidapp: %s", droidappConfig));
        if (droidappConfig != null && droidappConfig.isEmpty()) {
            droidappConfig = null;
        }

        // droidapp lookup by priority

        if (PlatformDetector.isDebuggable) {
            // In debuggable builds the config address wins; without one, resources are used only
            // when force is on, so a debug build with neither config nor force leaves address null
            // and start(Handler) allows the run straight away.
            if (droidappConfig != null) {
                Log.i(TAG, "debuggable mode: using config's droidapp");
                _droidApp.address = droidappConfig;
            } else if (!_droidApp.force) {
                Log.i(TAG, "debuggable mode: skip droidapp connecting");
            } else if (droidappResources != null) {
                Log.i(TAG, "debuggable mode: using resource droidapp (force_droidapp enabled explicitly)");
                _droidApp.address = droidappResources;
            }
        }
        else {
            // Release builds fall back from config to resources; the warning flags that a debug
            // property is steering a release build.
            if (droidappConfig != null) {
                Log.w(TAG, "!!!! release mode: using config's droidapp !!!!");
                _droidApp.address = droidappConfig;
            }
            else if (droidappResources != null) {
                Log.i(TAG, "release mode: using resource droidapp");
                _droidApp.address = droidappResources;
            }
            else {
                Log.i(TAG, "release mode: skip droidapp connecting");
            }
        }

        if (_droidApp.address != null && _droidApp.address.startsWith("http://")) {
            _droidApp.address = _droidApp.address.substring(7);
        }

        // The debug property overrides the resource; only the exact, case-sensitive "true" enables
        // it, unlike force above, where "TRUE" also counts.
        String droidAppForceMaliString = PlatformDetector.debugProperties.getProperty("droidappForceMali");
        if (droidAppForceMaliString == null) {
            droidAppForceMaliString = AppDialog.getResourceString("droidappForceMali");
        }
        if (droidAppForceMaliString != null) {
            if (droidAppForceMaliString.equals("true")) {
                _droidApp.forceMaliTextures = true;
            }
        }
    }

    /**
     * Called only when a droidapp address exists and force is off; true lets start(Handler) allow
     * the run without connecting.
     */
    protected abstract boolean checkResources();

    /**
     * Called by start(Handler) when an address exists and the resource check was skipped or
     * failed.
     */
    protected abstract void start();
}
