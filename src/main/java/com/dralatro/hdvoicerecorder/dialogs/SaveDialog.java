/*
 * Lets the user name a finished wav recording and then either keep it, convert it to mp3, or
 * discard it, inside an AlertDialog built on an inflated layout. The constructor inflates the view
 * and wires every button, and show or showConversion must be called next, because the listeners
 * dismiss the dialog those methods create. The static RecorderSettings.isPaused flag is tied to
 * the library checkbox and decides whether a saved file is inserted into the MediaStore.
 * Conversion runs on two threads: one encodes, and the other polls the encoder's progress until
 * conversionDone is set.
 */
package com.dralatro.hdvoicerecorder.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.hdvoicerecorder.R;
import com.dralatro.hdvoicerecorder.RecorderSettings;
import com.dralatro.hdvoicerecorder.FileSizeUtils;
import com.dralatro.hdvoicerecorder.mp3encoder;

import java.io.File;

public class SaveDialog extends Activity {

	View dialogView;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	Context context;
	/**
	 * Path of the recording as passed in; renames never update it, so the save listener and
	 * startConversion track the renamed file in their own locals.
	 */
	private String wavPath;
	/**
	 * Appended to the typed name when renaming, so it must include its dot, e.g. ".wav".
	 */
	private String extension;
	ContentResolver contentResolver = null;
	LinearLayout containerLayout;
	LinearLayout conversionLayout;
	ProgressBar progressBar;
	TextView detailText;
	mp3encoder encoder;
	File wavFile;
	String mp3Path;
	SharedPreferences preferences;
	CheckBox libraryCheckBox;
	/**
	 * Asks the running encoder to stop; the worker thread keeps the wav whenever encodeToMp3
	 * returns anything other than 0.
	 */
	private View.OnClickListener cancelConversionListener = new View.OnClickListener() {
		public void onClick(View v) {

			encoder.cancelEncoding();

		}
	};

	/**
	 * Discarding deletes the file at wavPath, which is the path before any rename.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {

			File wf = new File(wavPath);
			if (wf.exists()) {
				wf.delete();
			}

			dialog.dismiss();

		}
	};

	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {

			String name = nameField.getText().toString();
			String currentPath = wavPath;

			// A blank or whitespace-only name skips renaming, and the file is saved at wavPath.
			if (!"".equals(name.trim())) {

				File tmp = new File(wavPath);
				String dir = tmp.getParent() + "/";

				if (tmp.exists()) {

					int count = 1;

					// With name "memo" and memo.wav taken, the loop tries memo(1).wav, then
					// memo(2).wav, and so on.
					File newName = new File(dir + name + extension);

					// Picks the first free name, as startConversion does, so an earlier recording
					// is not overwritten.
					while (newName.exists()) {
						newName = new File(dir + name + "(" + count + ")" + extension);
						count++;
					}

					// If the rename fails, currentPath stays at the original wav.
					if (tmp.renameTo(newName)) {
						currentPath = newName.getPath();
					}

				}

			}

			try {

				// Insert the saved files on the android media library for
				// better browsing
				if (RecorderSettings.isPaused) {
					
					// The duration is derived from the file size by FileSizeUtils and stored in
					// milliseconds, e.g. 12 seconds becomes 12000.
					File f = new File(currentPath);
				long sizeInBytes = f.length();
				int seconds = FileSizeUtils.bytesToSeconds(sizeInBytes);
					
					try {
						File file = new File ( currentPath );
						ContentValues values = new ContentValues ( 6 );
						values.put("_display_name", file.getName());  
						values.put(MediaStore.Audio.Media.TITLE, file.getName());
						values.put(MediaStore.Audio.Media.DATA, currentPath);
						values.put(MediaStore.Audio.Media.SIZE, file.length());  
						// The MIME type is "audio/" plus the text after the last dot, e.g.
						// /x/memo.wav gives audio/wav.
						values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/" + currentPath.substring(currentPath.lastIndexOf(".") + 1, currentPath.length()) );
						values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);  
					
						contentResolver.insert( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values );
					} catch ( Exception e ) {   
						e.printStackTrace ( );   }  
					}
								
			}
			catch (Exception ex) {
				ex.printStackTrace();	
			}
			
			dialog.dismiss();

			// This flag is set after every save, whether or not the library insert succeeded.
			RecorderSettings.isRecording = true;

		}
	};

	EditText nameField;
	long fileLength = 0;
	boolean conversionDone = false;

	private View.OnClickListener saveMp3Listener = new View.OnClickListener() {
		public void onClick(View v) {

			startConversion();

		}
	};

	public SaveDialog(Context context, String filePath, String extension, ContentResolver resolver) {

		contentResolver = resolver;

		this.context = context;
		wavPath = filePath;
		this.extension = extension;

		// Views are inflated and wired here, so they exist before show builds the dialog around
		// them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.custom_dialog, null);

		Button bSave = (Button) dialogView.findViewById(R.id.bSave);
		Button bCancel = (Button) dialogView.findViewById(R.id.bCancel);
		Button bSaveMp3 = (Button) dialogView.findViewById(R.id.bSaveMp3);

		nameField = (EditText) dialogView.findViewById(R.id.tbName);

		containerLayout = (LinearLayout) dialogView.findViewById(R.id.linearContainer);
		conversionLayout = (LinearLayout) dialogView.findViewById(R.id.linearContainerConversion);

		Button bCancelConversion = (Button) dialogView.findViewById(R.id.buttonCancelConversion);
		bCancelConversion.setOnClickListener(cancelConversionListener);
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBarConversion);

		detailText = (TextView) dialogView.findViewById(R.id.convDetail);

		libraryCheckBox = (CheckBox) dialogView.findViewById(R.id.checkBoxAddLibrary);		
		// The checkbox writes straight into the static flag, so the choice carries over to later
		// dialogs in the same process, and the check below restores it.
		libraryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RecorderSettings.isPaused = isChecked;
				
			}
		});
		
		if (RecorderSettings.isPaused) {
			libraryCheckBox.setChecked(true);
		}
		
		
		bSave.setOnClickListener(saveListener);
		bSaveMp3.setOnClickListener(saveMp3Listener);
		bCancel.setOnClickListener(cancelListener);

		// Below 22050 Hz the mp3 option is hidden; INVISIBLE still keeps its space in the layout.
		if (RecorderSettings.sampleRate < 22050) {
			bSaveMp3.setVisibility(View.INVISIBLE);
		}

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

	}

	/**
	 * Each call builds a new AlertDialog on the same view, and the dialog field points at the
	 * newest one.
	 */
	public void show() {

		builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * This skips the naming form, so the name field is whatever the inflated layout holds; if it
	 * is empty, the wav is converted at wavPath.
	 */
	public void showConversion() {

		builder = new AlertDialog.Builder(context);
		builder.setView(dialogView);
		dialog = builder.create();
		dialog.show();

		containerLayout.setVisibility(View.GONE);
		conversionLayout.setVisibility(View.VISIBLE);

		startConversion();

	}

	private void startConversion() {

		String name = nameField.getText().toString();

		if (!"".equals(name.trim())) {
			wavFile = new File(wavPath);
			String dir = wavFile.getParent() + "/";

			if (wavFile.exists()) {

				int count = 1;

				// The free-name search matches the save listener's: memo.wav, then memo(1).wav,
				// and so on.
				File newName = new File(dir + name + extension);

				while (newName.exists()) {
					newName = new File(dir + name + "(" + count + ")" + extension);
					count++;

				}

				// If the rename fails, the wav is converted where it is.
				if (wavFile.renameTo(newName)) {
					wavFile = new File(newName.getAbsolutePath());
				}

			}

		}
		else {
			wavFile = new File(wavPath);
		}

		encoder = new mp3encoder();

		// The mp3 path comes from the wav path, e.g. memo.wav becomes memo.mp3, or memo(1).mp3 if
		// that file already exists.
		mp3Path = wavFile.getAbsolutePath();
		mp3Path = mp3Path.replace(".wav", ".mp3");

		int count = 1;
		String mp3PathOriginal = mp3Path;
		File mp3File = new File(mp3Path);

		while (mp3File.exists()) {
			mp3Path = mp3PathOriginal.replace(".mp3", "(" + count + ").mp3");
			mp3File = new File(mp3Path);
			count++;

		}

		containerLayout.setVisibility(View.GONE);
		conversionLayout.setVisibility(View.VISIBLE);

		conversionDone = false;

		// The length is read before encoding because the wav may be deleted afterwards; the
		// progress thread divides by it.
		fileLength = wavFile.length();
		progressBar.setMax(100);

		// All blocking work runs here so the UI thread is not held; dismissing and setting the
		// flags happen only once encoding ends.
		new Thread(new Runnable() {
			public void run() {

				// This call runs on this worker thread, and the library insert, delete and dismiss
				// below run only after it returns.
				// A cancelled or failed conversion keeps the wav, and its partial mp3 is not added
				// to the library.
				boolean encoded = encoder.encodeToMp3(wavFile.getAbsolutePath(), mp3Path) == 0;

				try {

					if (encoded && RecorderSettings.isPaused) {
						
					// duration is taken from the source wav before it is deleted
					long sizeInBytes = wavFile.length();
					int seconds = FileSizeUtils.bytesToSeconds(sizeInBytes);
						
					try {
						
						File file = new File ( mp3Path );
						ContentValues values = new ContentValues ( 6 );
						values.put("_display_name", file.getName());  
						values.put(MediaStore.Audio.Media.TITLE, file.getName());
						values.put(MediaStore.Audio.Media.DATA, mp3Path);
						values.put(MediaStore.Audio.Media.SIZE, file.length());  
						values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/" + mp3Path.substring(mp3Path.lastIndexOf(".") + 1, mp3Path.length()) );
						values.put(MediaStore.Audio.Media.DURATION, seconds * 1000);  
					
						contentResolver.insert( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values );
					} catch ( Exception e ) {   
						e.printStackTrace ( );   }  
					}
								
				}
				catch (Exception ex) {
					ex.printStackTrace();	
				}
				
				
				// The wav is deleted only after a complete conversion, and after its length has been
				// read for the duration above.
				if (encoded) {
					wavFile.delete();
				}

				// Set after the delete so the polling thread stops only once all file work is
				// done.
				conversionDone = true;

				dialog.dismiss();

				RecorderSettings.isRecording = true;
			}
		}).start();

		// Polls every 500 ms; with getProgress at 500000 and fileLength at 2000000, the bar shows
		// 25.
		new Thread(new Runnable() {
			public void run() {

				int percent = 0;

				while (!conversionDone) {

					percent = (int) ((float) encoder.getProgress() / fileLength * 100);

					progressBar.setProgress(percent);

					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();

	}

}
