package com.game.good.hearts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Display stand-in for the tests and the launcher: Robolectric's SurfaceView holder never hands
 * out a canvas, so this shadow's holder draws on a Bitmap of the view's size and keeps it.
 */
@Implements(SurfaceView.class)
public class ShadowDisplay extends ShadowSurfaceView {

	@RealObject
	SurfaceView view;
	final DisplayHolder holder = new DisplayHolder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * The last frame drawn on the given SurfaceView.
	 */
	static Bitmap getBitmap(View v) {
		return ((ShadowDisplay) Shadow.extract(v)).holder.bitmap;
	}

	class DisplayHolder extends FakeSurfaceHolder {
		Bitmap bitmap;

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public synchronized Canvas lockCanvas(Rect dirty) {
			int w = view.getWidth();
			int h = view.getHeight();
			// Before layout the view has no size, so null is returned, as a real holder does when
			// it cannot lock.
			if (w <= 0 || h <= 0) {
				return null;
			}
			// The bitmap is reused while the size holds, so getBitmap keeps the last frame.
			if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(bitmap);
		}

		/**
		 * There is nothing to post, because the frame stays in the bitmap.
		 */
		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, view.getWidth(), view.getHeight());
		}
	}
}
