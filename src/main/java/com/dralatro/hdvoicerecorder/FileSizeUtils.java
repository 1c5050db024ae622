/*
 * Turns byte counts into whole Ko, Mo or Go labels, and raw PCM byte counts into seconds using the
 * shared recorder settings.
 */
package com.dralatro.hdvoicerecorder;

import java.text.DecimalFormat;

public final class FileSizeUtils {
	
	private static final long[] UNIT_SIZES = { 1024, 1024 * 1024, 1024 * 1024 * 1024 };
	
	private static final String[] UNIT_LABELS = { "Ko", "Mo", "Go" };
	
	public static String formatSize(long bytes) throws Exception 
		{
		String result = null;
		
		for (int i = 0; i < UNIT_SIZES.length; ++i) 
			{
			// Integer division drops fractions: 5,000,000 bytes is 4882 Ko, which is over 1024, so
			// the next pass gives 4 Mo; above 1024 Go the result stays null.
			long unitValue = bytes / UNIT_SIZES[i];
			
			if (unitValue <= 1024) 
				{
				String unitLabel = UNIT_LABELS[i];	
				DecimalFormat df = new DecimalFormat("#,##0.#");
				result = df.format(unitValue) + " " + unitLabel;				

				break;
				}
			}
		
		return result;
		}
	public static int bytesToSeconds(long bytes){
		int ch; int bs; int sr=RecorderSettings.sampleRate;
		if (RecorderSettings.channelMode==3){
			ch=2;
		}else{
			ch=1;
		}
		if (RecorderSettings.bitsMode==2){
			bs=16;//2 bytes
		}else{
			bs=8;//1 byte
		}
		// Stereo 16-bit at 44100 Hz is 176400 bytes per second, so 1,764,000 bytes gives 10.
		return (int)((float)bytes/(ch*sr*(bs/8)));
		
	}
}
