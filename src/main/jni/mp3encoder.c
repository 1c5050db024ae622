/*
 * JNI side of com.dralatro.hdvoicerecorder.mp3encoder, over LAME: one encoder at a time, with the
 * input bytes read so far and a cancel flag shared with the Java side.
 */
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

#define FRAMES 8192

static lame_global_flags *lame;
static volatile jint progress;
static volatile int cancelled;

JNIEXPORT jstring JNICALL Java_com_dralatro_hdvoicerecorder_mp3encoder_getVersion(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, get_lame_version());
}

JNIEXPORT jint JNICALL Java_com_dralatro_hdvoicerecorder_mp3encoder_lameInit(JNIEnv *env, jclass cls, jstring fn)
{
	if (lame != NULL)
		lame_close(lame);
	lame = lame_init();
	progress = 0;
	cancelled = 0;
	return lame == NULL ? -1 : 0;
}

JNIEXPORT jint JNICALL Java_com_dralatro_hdvoicerecorder_mp3encoder_lameSetConfig(JNIEnv *env, jclass cls,
		jint channels, jint mode, jint samplerate, jint bitrate, jint vbr, jint vbrq)
{
	lame_set_num_channels(lame, channels);
	lame_set_mode(lame, mode);
	lame_set_in_samplerate(lame, samplerate);
	lame_set_brate(lame, bitrate);
	lame_set_VBR(lame, vbr);
	if (vbr != vbr_off)
		lame_set_VBR_q(lame, vbrq);
	return lame_init_params(lame);
}

/* Encodes the 16-bit PCM after the 44-byte WAV header of rawfile into mp3file. */
JNIEXPORT jint JNICALL Java_com_dralatro_hdvoicerecorder_mp3encoder_encodeFile(JNIEnv *env, jclass cls,
		jstring rawfile, jstring mp3file)
{
	const char *inName = (*env)->GetStringUTFChars(env, rawfile, NULL);
	const char *outName = (*env)->GetStringUTFChars(env, mp3file, NULL);
	FILE *in = fopen(inName, "rb");
	FILE *out = in == NULL ? NULL : fopen(outName, "w+b");
	(*env)->ReleaseStringUTFChars(env, rawfile, inName);
	(*env)->ReleaseStringUTFChars(env, mp3file, outName);
	if (out == NULL) {
		if (in != NULL)
			fclose(in);
		return in == NULL ? 1 : 2;
	}
	int channels = lame_get_num_channels(lame);
	static short pcm[FRAMES * 2];
	static unsigned char mp3[FRAMES * 5 / 4 + 7200];
	size_t frames;
	int n;
	fseek(in, 44, SEEK_SET);
	while (!cancelled && (frames = fread(pcm, sizeof(short) * channels, FRAMES, in)) > 0) {
		progress += frames * sizeof(short) * channels;
		if (channels == 2)
			n = lame_encode_buffer_interleaved(lame, pcm, frames, mp3, sizeof(mp3));
		else
			n = lame_encode_buffer(lame, pcm, pcm, frames, mp3, sizeof(mp3));
		if (n > 0)
			fwrite(mp3, 1, n, out);
	}
	n = lame_encode_flush(lame, mp3, sizeof(mp3));
	if (n > 0)
		fwrite(mp3, 1, n, out);
	lame_mp3_tags_fid(lame, out);
	fclose(out);
	fclose(in);
	return cancelled ? 3 : 0;
}

JNIEXPORT jint JNICALL Java_com_dralatro_hdvoicerecorder_mp3encoder_getConversionProgress(JNIEnv *env, jclass cls)
{
	return progress;
}

JNIEXPORT jint JNICALL Java_com_dralatro_hdvoicerecorder_mp3encoder_cancelMp3Encoder(JNIEnv *env, jclass cls)
{
	cancelled = 1;
	return 0;
}
