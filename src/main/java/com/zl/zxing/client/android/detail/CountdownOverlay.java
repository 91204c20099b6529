/*
 * Builds a floating overlay that shows a PageCurlView inside a padded frame, with a close button
 * in the top-right corner that stays hidden until a countdown ends. getInstance keeps one shared
 * overlay and updates the static config that startCountdown and resetCurlView read. startCountdown
 * hides the button and runs an OverlayTimer for config.views seconds, after which the button is
 * shown again. Touches go to a static TouchListener together with this overlay's index.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zxing.client.android.FloatWindow;
import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.PackedBitmapLoader;

public class CountdownOverlay extends RelativeLayout {
	public static CountdownOverlay current = null;
	/**
	 * Single shared overlay returned by getInstance; it is built on the first call only.
	 */
	public static CountdownOverlay instance = null;
	/**
	 * Static, so every overlay reads the record last passed to the constructor or to getInstance.
	 */
	private static ServerRecord config = null;
	public static TouchListener touchListener = null;
	private Context context;
	private FrameLayout container;
	private FrameLayout innerFrame;
	private int index;
	private FloatWindow screen;
	private PageCurlView curlView;
	ImageView closeButton;
	private FrameLayout.LayoutParams closeParams;
	
	public CountdownOverlay(Context context, ServerRecord config, int index) {
		super(context);
		this.context = context;
		// Padding for the curl frame's top and right edges: 3 dp converted by AppUtils.toPixels,
		// but a fixed 23 px on medium-density screens.
		int margin = AppUtils.toPixels(context, 3);
		if (AppUtils.getDensityDpi(context) == DisplayMetrics.DENSITY_MEDIUM) {
			margin = 23;
		}
		this.config = config;
		this.index = index;
		screen = new FloatWindow(context);
		container = new FrameLayout(context);
		
		innerFrame = new FrameLayout(context);
	    FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    innerFrame.setLayoutParams(frameParams);
	    
		closeButton = new ImageView(context);
		closeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
		// A failure while loading the close icon is swallowed, leaving the button without a
		// background.
		try {
		    closeButton.setBackgroundDrawable(PackedBitmapLoader.getDrawable(context, 16));
		} catch (Exception e) {
		}
		    
		curlView = new PageCurlView(context, config);
		FrameLayout.LayoutParams curlParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		innerFrame.addView(curlView, curlParams);
		innerFrame.setPadding(0, margin, margin, 0);
		addView(container);
		container.addView(innerFrame);
		// Added after innerFrame, so the button draws above the curl view in the shared container.
		container.addView(closeButton, closeParams);
		// Stays hidden until OverlayTimer.onFinish makes it visible.
		closeButton.setVisibility(View.GONE);
		closeButton.setOnClickListener(new CloseClickListener(this, context, index));
	}

	/**
	 * Once the overlay exists, later calls keep it, so their context and index are not applied;
	 * only the shared config changes.
	 */
	public static CountdownOverlay getInstance(Context context, ServerRecord config, int index) {
		CountdownOverlay.config = config;
		if (instance == null) {
			instance = new CountdownOverlay(context, config, index);
		}
		return instance;
	}
	
	public void startCountdown() {
		closeButton.setVisibility(View.GONE);
		// config.views is used as seconds. For example, views of 5 gives a 5000 ms timer ticking
		// every 1000 ms.
		new OverlayTimer(this, config.views * 1000, 1000).start();
	}
	
	/**
	 * Replaces the curl view with a new one built from the current config. Only sIndex 1 adds it
	 * back, with 23 dp right and 20 dp top margins; any other value leaves the frame without a
	 * curl view.
	 */
	public void resetCurlView(int sIndex) {
		if (curlView != null) {
			innerFrame.removeView(curlView);
			curlView = new PageCurlView(context, config);
			switch (sIndex) {
			case 1:
				FrameLayout.LayoutParams curlParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				curlParams.rightMargin = AppUtils.toPixels(context, 23); 
				curlParams.topMargin = AppUtils.toPixels(context, 20); 
				innerFrame.addView(curlView, curlParams);
				break;
			}
			// Moves the close button to the end of its container's drawing order so it stays on
			// top.
			closeButton.bringToFront();
		}

	}
	
    
	/**
	 * Stored statically, so one listener serves every overlay.
	 */
	public void setTouchListener(TouchListener touchListener) {
        CountdownOverlay.touchListener = touchListener;        
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener set, the touch is still consumed by returning true.
		if (touchListener != null) {
			return touchListener.onTouch(event, this.index);
		} else {
			return true;
		}
	}
}
