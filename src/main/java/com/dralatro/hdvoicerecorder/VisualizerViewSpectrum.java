/*
 * Draws the latest PCM buffer handed to setSamples as vertical bars around the view's middle,
 * scaled so a sample of 32768 spans the full height. When RecorderSettings.showSilenceStep is set,
 * it also draws the shared silenceStep threshold as two lines, a shaded band and a dB label. A
 * touch then moves that threshold to the touched height and saves it in the default preferences.
 */
package com.dralatro.hdvoicerecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class VisualizerViewSpectrum extends View {
	private short[] samples;
	private float[] points;
	private Rect mRect = new Rect();
	private Paint mForePaint = new Paint();
	private Paint mEdgePaint = new Paint();
	private Paint mTextPaint = new Paint();
	private Paint stepPaint = new Paint();

	private Paint mFillPaint = new Paint();

	SharedPreferences prefs;

	// constructors
	public VisualizerViewSpectrum(Context context) {
		super(context);
		init();
	}

	public VisualizerViewSpectrum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VisualizerViewSpectrum(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void init() {
		samples = null;
		mForePaint.setStrokeWidth(1f);
		mForePaint.setAntiAlias(true);
		mForePaint.setColor(Color.rgb(255, 255, 255));
		mEdgePaint.setStrokeWidth(1f);
		mEdgePaint.setAntiAlias(true);
		mEdgePaint.setColor(Color.argb(180, 255, 255, 255));
		stepPaint.setStrokeWidth(2f);
		stepPaint.setAntiAlias(true);
		stepPaint.setColor(Color.argb(230, 255, 128, 64));
		mFillPaint.setColor(Color.argb(10, 255, 213, 191));
		mFillPaint.setAlpha(10);
		mTextPaint.setColor(Color.rgb(255, 255, 255));
		mTextPaint.setTextSize(14);
	}

	/**
	 * Keeps the array reference itself, not a copy, so later writes to it show on the next draw,
	 * which invalidate requests.
	 */
	public final void setSamples(short[] samples) {
		this.samples = samples;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (samples == null) {
			return;
		}

		if ((points == null) || (points.length < samples.length)) {
			points = new float[samples.length * 4];
		}

		mRect.set(0, 0, getWidth(), getHeight());
		
		for (int i = 0; i < samples.length - 1; i++) {
			// Spreads samples evenly across the width: with 301 samples and width 300, sample 150
			// lands at x 150.
			float curX = (mRect.width() * i) / ((float) (samples.length - 1));
			
			// With height 200, a sample of 16384 gives 50, so the bar runs from y 50 to y 150; a
			// negative sample gives a negative value and a bar of the same length.
			float halfHeight=mRect.height() / 32768f * samples[i] / 2;
			
			canvas.drawLine(curX, mRect.height() / 2 - halfHeight, curX, mRect.height()/ 2 + halfHeight, mForePaint);
			// A second, fainter line slants one pixel right to widen each bar.
			canvas.drawLine(curX, mRect.height() / 2 - halfHeight, curX+1, mRect.height()/ 2 + halfHeight, mEdgePaint);

					
		}
		if (RecorderSettings.showSilenceStep){
		
			float halfHeight=mRect.height() / 32768f * RecorderSettings.silenceStep / 2;
			// Threshold in decibels below full scale: 500 gives 20 times log10(500/32768), about
			// -36.3 dB.
			float stepDb=(float) (20*Math.log10(RecorderSettings.silenceStep / 32768f));			
			DecimalFormat df = new DecimalFormat("##.# dB");
			float ytext=mRect.height() / 2 - halfHeight-3;
			// Keeps the label baseline at least 20 pixels down, so a high threshold does not push
			// the text above the view.
			if (ytext<20){
				ytext=20;
			}
			
			canvas.drawText("Silence step: "+df.format(stepDb),mRect.width()-140, ytext,mTextPaint);
			stepPaint.setAlpha(230);
			stepPaint.setStrokeWidth(1);
			canvas.drawLine(0,mRect.height() / 2 - halfHeight, mRect.width(),mRect.height()/ 2 - halfHeight, stepPaint);
			canvas.drawLine(0,mRect.height() / 2 + halfHeight, mRect.width(),mRect.height()/ 2 + halfHeight, stepPaint);
			stepPaint.setStrokeWidth(1);
			// The same paint at low alpha fills the band between the two lines; alpha goes back to
			// 230 before the lines are drawn on the next pass.
			stepPaint.setAlpha(60);
			canvas.drawRect(0, mRect.height() / 2 - halfHeight, mRect.width(),mRect.height()/ 2 + halfHeight, stepPaint);
			
		}
	}
	public boolean onTouchEvent(MotionEvent event) {
		if (RecorderSettings.showSilenceStep){
			float y = event.getY();
			// The rectangle is otherwise only set by onDraw, so a touch before the first draw would
			// divide by a zero height.
			mRect.set(0, 0, getWidth(), getHeight());
			// Distance from the bottom as a fraction of the height, times 32768: height 200 and y
			// 150 give 8192.
			RecorderSettings.silenceStep = (int) ((mRect.height() - y)/mRect.height()*32768);
			prefs=PreferenceManager.getDefaultSharedPreferences(this.getContext());
			SharedPreferences.Editor editor = prefs.edit();
	              
            editor.putInt("RECORDER_SLIENCE_STEP", RecorderSettings.silenceStep);
            // commit writes the value to storage before returning, and the redraw then shows the
            // new threshold.
            editor.commit();
            this.invalidate();
			
		}
		return super.onTouchEvent(event);
	}

	
}
