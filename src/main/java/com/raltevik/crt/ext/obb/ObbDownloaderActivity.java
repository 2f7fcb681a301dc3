/*
 * Client of the expansion-file downloader library. It connects to the download service between
 * onStart and onStop and turns state and progress callbacks into status text, a progress bar and a
 * pause button label. _settle reports exactly one outcome to ObbAppRunner.instance. Completion
 * reports allow and closes the screen. The cancel button aborts the download, vetoes and closes. A
 * failure state vetoes, hides the pause button and stays open.
 */
package com.raltevik.crt.ext.obb;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltevik.crt.ext.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Shows the OBB downloader's state and progress, lets the user pause, resume or cancel, and ends
 * ObbAppRunner's wait: allow on completion, veto on cancel or failure. A failure stays on screen.
 */
public class ObbDownloaderActivity extends Activity implements IDownloaderClient {
	private static String TAG = "java.ObbDownloaderActivity";

	private TextView _statusText;
	private ProgressBar _progressBar;
	private TextView _progressAsFraction;
	private TextView _progressAsPercentage;
	private TextView _progressAverageSpeed;
	private TextView _progressTimeRemaining;
	private Button _pauseButton;

	private IDownloaderService _service;
	/**
	 * Mirrors the last reported state, so one button serves as both pause and resume.
	 */
	private boolean _paused;
	/**
	 * Makes a later cancel click after a failure, or a repeated state, report nothing more.
	 */
	private boolean _settled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obb_downloader);
		_statusText = (TextView)findViewById(R.id.statusText);
		_progressBar = (ProgressBar)findViewById(R.id.progressBar);
		_progressAsFraction = (TextView)findViewById(R.id.progressAsFraction);
		_progressAsPercentage = (TextView)findViewById(R.id.progressAsPercentage);
		_progressAverageSpeed = (TextView)findViewById(R.id.progressAverageSpeed);
		_progressTimeRemaining = (TextView)findViewById(R.id.progressTimeRemaining);
		_pauseButton = (Button)findViewById(R.id.pauseButton);

		_pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks that come before the service connects are ignored.
				if (_service == null) {
					return;
				}
				if (_paused) {
					_service.requestContinueDownload();
				} else {
					_service.requestPauseDownload();
				}
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_service != null) {
					_service.requestAbortDownload();
				}
				// The veto is sent even if the service never connected, so the runner's wait
				// always ends.
				_settle(false);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the disconnect in onStop, so callbacks arrive only while the activity is
		// started.
		DownloaderClientMarshaller.connect(this, this);
	}

	@Override
	protected void onStop() {
		DownloaderClientMarshaller.disconnect(this, this);
		super.onStop();
	}

	// Ends ObbAppRunner's wait, once.
	private void _settle(boolean allow) {
		if (_settled) {
			return;
		}
		_settled = true;
		if (allow) {
			ObbAppRunner.instance.onObbDownloaded();
		} else {
			ObbAppRunner.instance.onObbDownloadCanceled();
		}
	}

	/**
	 * Any state not listed here shows the unknown-state text.
	 */
	private static int _getStateString(int state) {
		switch (state) {
		case STATE_IDLE: return R.string.state_idle;
		case STATE_DOWNLOADING: return R.string.state_downloading;
		case STATE_COMPLETED: return R.string.state_completed;
		case STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
		case STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
		case STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
		default: return R.string.state_unknown;
		}
	}

	// IDownloaderClient members

	@Override
	public void onServiceConnected(IDownloaderService service) {
		_service = service;
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		_statusText.setText(_getStateString(newState));
		Log.i(TAG, String.format("download state: %s", _statusText.getText()));
		// Every other state, failures included, shows the Pause label.
		_paused = (newState == STATE_PAUSED_BY_REQUEST);
		_pauseButton.setText(_paused ? R.string.text_button_resume : R.string.text_button_pause);
		if (newState == STATE_COMPLETED) {
			_settle(true);
			finish();
		} else if (newState == STATE_FAILED_UNLICENSED || newState == STATE_FAILED_CANCELED) {
			_pauseButton.setVisibility(View.GONE);
			_settle(false);
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// For example, 250 of 1000 bytes gives 25, shown as "25%" and on the bar.
		int percent = Helpers.getDownloadProgressPercent(progress.overallProgress, progress.overallTotal);
		_progressBar.setProgress(percent);
		_progressAsPercentage.setText(percent + "%");
		_progressAsFraction.setText(Helpers.getDownloadProgressString(progress.overallProgress, progress.overallTotal));
		_progressAverageSpeed.setText(getString(R.string.kilobytes_per_second, Helpers.getSpeedString(progress.currentSpeed)));
		_progressTimeRemaining.setText(getString(R.string.time_remaining, Helpers.getTimeRemaining(progress.timeRemaining)));
	}
}
