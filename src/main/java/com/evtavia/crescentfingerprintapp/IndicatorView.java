/*
 * An ImageView used as a status light: gray, steady or blinking green, or steady or blinking red.
 * Blinking is a Runnable that flips isBright, sets the bright or dim drawable for the current
 * colour, and reposts itself on the view's Handler every blinkDelay ms. Each show method removes
 * that Runnable first, so a new state replaces any running blink. Call cleanup when the view is
 * discarded to stop the reposting.
 */
package com.evtavia.crescentfingerprintapp;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndicatorView extends ImageView {
	/**
	 * This value is static, so it is shared by all instances; at 500 a full bright-and-dim cycle
	 * takes 1 second.
	 */
	public static int blinkDelay = 500;
	private Handler mHandler = new Handler();
	private boolean isBright = false, isRed = false;

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			isBright = !isBright;
			if (isRed) {
				if (isBright)
					setImageResource(R.drawable.light_bright_red);
				else
					setImageResource(R.drawable.light_red);
			} else {
				if (isBright)
					setImageResource(R.drawable.light_bright_green);
				else
					setImageResource(R.drawable.light_green);
			}

			mHandler.postDelayed(mUpdateTimeTask, blinkDelay);
		}
	};

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showGrayLight();
	}

	public IndicatorView(Context context) {
		super(context);
		showGrayLight();
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showGrayLight();
	}

	public void cleanup() {
		stopBlinking();
	}

	public void showGrayLight() {
		stopBlinking();
		setImageResource(R.drawable.light_gray);
	}

	public void showGreenLight() {
		stopBlinking();
		isRed = false;
		setImageResource(R.drawable.light_green);
	}

	public void showBlinkingGreenLight() {
		// This is reset to false so the first tick flips it to true and shows the bright image.
		isBright = false;
		showGreenLight();
		mHandler.postDelayed(mUpdateTimeTask, blinkDelay);
	}

	public void showRedLight() {
		stopBlinking();
		isRed = true;
		setImageResource(R.drawable.light_red);
	}

	public void showBlinkingRedLight() {
		isBright = false;
		showRedLight();
		mHandler.postDelayed(mUpdateTimeTask, blinkDelay);
	}

	public void stopBlinking() {
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
}
