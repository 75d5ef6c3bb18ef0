package com.solvenia.wynapp;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image view of Showimage (layout showimage, id photoView), built on the PhotoView
 * library (com.github.chrisbanes.photoview:library). enable() turns pinch/double-tap zoom on.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enable() {
		setZoomable(true);
	}
}
