/*
 * Process-wide mutable settings and recorder state held in static fields. The formatter, encoder,
 * visualizer and recorder code read and write them directly, and recordDir is fixed when the class
 * loads.
 */
package com.dralatro.hdvoicerecorder;

import android.os.Environment;

public final class RecorderSettings {
	public static final String recordDir=Environment.getExternalStorageDirectory().getPath()+"/AudioTools/HDMp3Recorder/";
	public static int sampleRate = 44100;
	public static int channelMode = 3; //3 stereo, otherwise mono
	public static int bitsMode = 2; //2 16 bit, otherwise 8 bit
	/**
	 * Amplitude threshold on the 0 to 32768 sample scale.
	 */
	public static int silenceStep = 500;
	public static boolean showSilenceStep = false;
	public static int status = 0;
	public static boolean isRecording = false;
	public static boolean isPaused = false;
	public static boolean isMonitoring = false;
	
	public static int fileIndex = 0;
	
	public static long elapsedMillis = 0;
	public static long maxRecordMillis = 15000;

}
