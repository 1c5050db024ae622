/*
 * Drives the recorder screen through the service interface that ServiceBinder exposes once binding
 * completes. onCreate loads the stored silence step, runs the rating check and binds. The
 * connection callback starts a 100 ms tick that refreshes the visualizer and the elapsed time, and
 * that stops and saves the recording when the service reports its limit. The click handlers read
 * the same shared interface, so they rely on the binding having connected.
 */
package com.dralatro.hdvoicerecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatro.hdvoicerecorder.dialogs.SaveDialog;

/**
 * Launcher: binds the recorder service, shows the live samples and the elapsed time, and opens
 * the save dialog, the records and the about screens.
 */
public class MainActivity extends Activity {

	/**
	 * Kept from bind so onDestroy can hand the same token back to unbind.
	 */
	private ServiceBinder.BindToken bindToken;
	private VisualizerViewSpectrum visualizer;
	private TextView timeText;
	private Button recordButton;
	private Button pauseButton;
	/**
	 * Created on the thread that builds the activity, so tick runs there and can update the views
	 * directly.
	 */
	private final Handler tickHandler = new Handler();

	/**
	 * Every 100 ms while bound: the latest samples, the elapsed time, and the free version's limit.
	 */
	private final Runnable tick = new Runnable() {
		// Before the interface exists it returns without rescheduling. Otherwise it reschedules
		// itself at the end, even after a RemoteException, and stops only when removeCallbacks
		// runs on disconnect or destroy.
		public void run() {
			ServiceRecorderInterface recorder = ServiceBinder.serviceInterface;
			if (recorder == null) {
				return;
			}
			try {
				visualizer.setSamples(servicerecorder.latestSamples);
				long time = recorder.getElapsedMillis();
				// Minutes and seconds come from milliseconds: 75500 ms gives 75500 / 60000 = 1 and
				// 15500 / 1000 = 15, shown as 01:15.
				timeText.setText(String.format("%02d:%02d", time / (1000 * 60), time % (1000 * 60) / 1000));
				if (recorder.isRecordingNow() && recorder.isLimitReached()) {
					Toast.makeText(MainActivity.this, "The free version records 15 seconds at most", Toast.LENGTH_LONG).show();
					// stopAndSave clears the recording flag, so the next tick does not show the
					// toast again.
					stopAndSave(recorder);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			tickHandler.postDelayed(this, 100);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		visualizer = (VisualizerViewSpectrum) findViewById(R.id.visualizer);
		timeText = (TextView) findViewById(R.id.timeText);
		recordButton = (Button) findViewById(R.id.recordButton);
		pauseButton = (Button) findViewById(R.id.pauseButton);
		AppRater.maybeShowRatePrompt(this);
		// Falls back to the current value when the preference is absent.
		RecorderSettings.silenceStep = PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("RECORDER_SLIENCE_STEP", RecorderSettings.silenceStep);
		// Ticking starts only once the service has connected, and stops on disconnect.
		bindToken = ServiceBinder.bind(this, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				tickHandler.post(tick);
			}
			public void onServiceDisconnected(ComponentName name) {
				tickHandler.removeCallbacks(tick);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removing the callback first keeps tick from touching views after the activity is gone.
		tickHandler.removeCallbacks(tick);
		ServiceBinder.unbind(bindToken);
		super.onDestroy();
	}

	private void stopAndSave(ServiceRecorderInterface recorder) throws RemoteException {
		// Stop must come first, because saveRecording returns without writing while the service
		// still records. The path handed to the dialog is read after saving and still names the
		// file just written, since saving does not change fileIndex.
		recorder.stopRecording();
		recorder.saveRecording();
		recordButton.setText("Record");
		pauseButton.setText("Pause");
		new SaveDialog(this, servicerecorder.wavPath(), ".wav", getContentResolver()).show();
	}

	public void recordClick(View view) throws RemoteException {
		ServiceRecorderInterface recorder = ServiceBinder.serviceInterface;
		// One button toggles: when recording it stops and offers the save dialog, otherwise it
		// starts and relabels itself Stop.
		if (recorder.isRecordingNow()) {
			stopAndSave(recorder);
		} else {
			recorder.startRecording();
			recordButton.setText("Stop");
		}
	}

	public void pauseClick(View view) throws RemoteException {
		ServiceRecorderInterface recorder = ServiceBinder.serviceInterface;
		if (recorder.isPausedNow()) {
			recorder.resumeRecording();
		} else {
			recorder.pauseRecording();
		}
		// The label follows the state read back after the call, so a pause while not recording,
		// which the service leaves unpaused, keeps the Pause label.
		pauseButton.setText(recorder.isPausedNow() ? "Resume" : "Pause");
	}

	public void monitorClick(View view) throws RemoteException {
		ServiceRecorderInterface recorder = ServiceBinder.serviceInterface;
		recorder.setMonitoring(!recorder.isMonitoringNow());
	}

	public void silenceClick(View view) throws RemoteException {
		ServiceRecorderInterface recorder = ServiceBinder.serviceInterface;
		boolean on = !recorder.isSilenceMode();
		recorder.setSilenceMode(on);
		RecorderSettings.showSilenceStep = on;
		// Redraws the visualizer after the shared flag changes.
		visualizer.invalidate();
	}

	public void recordsClick(View view) {
		startActivity(new Intent(this, Records.class));
	}

	public void aboutClick(View view) {
		startActivity(new Intent(this, aboutcls.class));
	}
}
