/*
 * Wraps the surface holder it is given, so code that expects a plain SurfaceHolder can be handed
 * the wrapped one's surface. Callbacks, sizing, format and canvas locking all reach that one
 * surface, and one method ends the call without passing it on.
 */
package com.solraria.paid;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Hands every call on to the wallpaper engine's holder but setKeepScreenOn, which a wallpaper's
 * holder refuses and the player calls from setDisplay.
 */
public class VideoSurfaceHolder implements SurfaceHolder {
	/**
	 * Every other method forwards here, so a null holder shows up as a NullPointerException on the
	 * first forwarded call, not in the constructor.
	 */
	private final SurfaceHolder holder;

	public VideoSurfaceHolder(SurfaceHolder holder) {
		this.holder = holder;
	}

	/**
	 * The request is dropped and nothing is thrown back to the caller, so the screen timeout stays
	 * as the window sets it.
	 */
	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public void addCallback(Callback callback) {
		holder.addCallback(callback);
	}

	@Override
	public void removeCallback(Callback callback) {
		holder.removeCallback(callback);
	}

	@Override
	public boolean isCreating() {
		return holder.isCreating();
	}

	@Override
	public void setType(int type) {
		holder.setType(type);
	}

	@Override
	public void setFixedSize(int width, int height) {
		holder.setFixedSize(width, height);
	}

	@Override
	public void setSizeFromLayout() {
		holder.setSizeFromLayout();
	}

	@Override
	public void setFormat(int format) {
		holder.setFormat(format);
	}

	@Override
	public Canvas lockCanvas() {
		return holder.lockCanvas();
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return holder.lockCanvas(dirty);
	}

	@Override
	public Canvas lockHardwareCanvas() {
		return holder.lockHardwareCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		holder.unlockCanvasAndPost(canvas);
	}

	@Override
	public Rect getSurfaceFrame() {
		return holder.getSurfaceFrame();
	}

	@Override
	public Surface getSurface() {
		return holder.getSurface();
	}
}
