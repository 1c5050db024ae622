package com.dralatro.hdvoicerecorder;

/**
 * JNI bindings. The native library loads when the class first loads, and any call fails with
 * UnsatisfiedLinkError if the library is missing.
 */
public class mp3encoder {
	public native static String getVersion();
	public native static int lameInit(String fn);
	public native static int lameSetConfig(int channels,int mode,int samplerate,int bitrate,int vbr,int vbrq);
	public native static int encodeFile(String rawfile,String mp3file);
	public native static int getConversionProgress();
	public native static int cancelMp3Encoder();


	public static void cancelEncoding() {
		mp3encoder.cancelMp3Encoder();
	}
	
	public static int getProgress(){
		return mp3encoder.getConversionProgress();
	}
	
	/**
	 * Takes the channel count from the shared settings: mode 3 gives 2 channels, anything else
	 * gives 1, and encodes at 128 kbit/s constant bitrate. Returns encodeFile's code: 0 once the
	 * whole file is encoded, anything else when it failed or was cancelled.
	 */
	public static int encodeToMp3(String rawfile,String mp3file){
		int ch=1;
		if (RecorderSettings.channelMode == 3){
			ch=2;
		}
		mp3encoder.getVersion();
		mp3encoder.lameInit("sdcard/myFile.mp3");
		mp3encoder.lameSetConfig(ch,0,RecorderSettings.sampleRate,128,0,0);
		return mp3encoder.encodeFile(rawfile,mp3file);
	}
	static {
		// Must run before any native method is called. The static initializer guarantees that
		// order.
		System.loadLibrary("mp3encoder");
	}
}
