/*
 * Holds a bitmap shared from a BasicBitmap together with its screen position, display size and
 * clickable area, and draws it onto a Canvas either as is or scaled and rotated. The drawn origin
 * is always posX + startX, posY + startY. The zoom setting read through main decides whether
 * scaling starts from the pre-scaled bmp or from srcBmp. Temporary bitmaps made while drawing are
 * recycled straight after use, but srcBmp and bmp are never recycled. containsPos hit-tests
 * against the same origin.
 */
package com.game.good.hearts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class DrawBitmap {

	Main main;
	Bitmap srcBmp;
	Bitmap bmp;
	int baseWidth;
	int baseHeight;

	int width;
	int height;


	int startX;
	int startY;
	int posX;
	int posY;

	int clickWidth;
	int clickHeight;

	/**
	 * Set to true by each draw method before it asks for a scaled bitmap; the three-argument
	 * getBitmapResize clears it when it hands back bmp itself, so the caller skips recycling that
	 * bitmap.
	 */
	boolean createBmpResize;

	public DrawBitmap(Main main) {
		this.main = main;
	}

	/**
	 * A null baseBmp leaves every bitmap and size field at its Java default and returns before the
	 * positions are set.
	 */
	public DrawBitmap(Main main, BasicBitmap baseBmp) {
		this.main = main;
		if(baseBmp == null) return;
		this.setBitmap(baseBmp);
		startX = 0;
		startY = 0;
		posX = 0;
		posY = 0;
		this.createBmpResize = false;
	}

	/**
	 * Copies the bitmap references, not the pixels, and resets the click area to the full width
	 * and height, which replaces any earlier setClickArea call.
	 */
	public void setBitmap(BasicBitmap baseBmp) {
		if(baseBmp == null) return;
		srcBmp = baseBmp.srcBmp;
		bmp = baseBmp.bmp;
		baseWidth = baseBmp.baseWidth;
		baseHeight = baseBmp.baseHeight;

		width = baseBmp.width;
		height = baseBmp.height;

		clickWidth = this.width;
		clickHeight = this.height;
	}

	public Bitmap getBitmap() {
		return bmp;
	}

	public int getBaseWidth() {
		return baseWidth;
	}

	public int getBaseHeight() {
		return baseHeight;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * width and height, divided by baseWidth and baseHeight, give the scale ratios in
	 * getBitmapResize; changing them does not change the click area.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public int getPosX() {
		return this.posX;
	}

	public int getPosY() {
		return this.posY;
	}

	public void setPosition(int startX, int startY, int posX, int posY) {
		this.startX = startX;
		this.startY = startY;
		this.posX = posX;
		this.posY = posY;
	}

	// アクティブにするクリック領域を設定する。
	public void setClickArea(int width, int height) {
		this.clickWidth = width;
		this.clickHeight = height;
	}
	
	/**
	 * Draws bmp unscaled, without a Paint.
	 */
	public void drawBitmap(Canvas c) {
		c.drawBitmap(bmp, posX + startX, posY + startY, null);
	}
	
	// 表示時（拡大縮小・回転）
	public void drawBitmapResize(Canvas c, float rateX, float rateY, boolean rotate, float rotateValue) {
		this.createBmpResize = true;
		Bitmap newBmp = this.getBitmapResize(srcBmp, rotate, rotateValue, rateX, rateY);
		if(newBmp == null) return;

		if(rotate == false) {
			c.drawBitmap(newBmp, posX + startX, posY + startY, null);
		} else {
			Bitmap rotateBmp = this.getBitmapRotate(newBmp, rotateValue);
			c.drawBitmap(rotateBmp, posX + startX, posY + startY, null);
			this.recycleBitmap(rotateBmp);
		}
		// The four-argument resize never clears the flag, so newBmp is recycled here unless it is
		// srcBmp or bmp.
		if(this.createBmpResize) this.recycleBitmap(newBmp);
	}

	// 表示時（回転）
	public void drawBitmapRotate(Canvas c, float rotateValue) {
		// Under ZOOM_DISABLE or ZOOM_STRETCH1 the bitmap it gets back is bmp with the flag
		// cleared, so only the rotated copy is recycled.
		this.createBmpResize = true;
		Bitmap newBmp = this.getBitmapResize(srcBmp, true, rotateValue);
		if(newBmp == null) return;
		Bitmap rotateBmp = this.getBitmapRotate(newBmp, rotateValue);
		c.drawBitmap(rotateBmp, posX + startX, posY + startY, null);
		this.recycleBitmap(rotateBmp);
		if(this.createBmpResize) this.recycleBitmap(newBmp);
	}

	/**
	 * Both edges are inclusive. With posX 10, startX 5 and clickWidth 20, x values from 15 to 35
	 * hit.
	 */
	public boolean containsPos(int posX, int posY) {
		if(this.posX + startX <= posX && this.posX + startX + clickWidth >= posX){
			if(this.posY + startY <= posY && this.posY + startY + clickHeight >= posY) {
				return true;
			}
		}
		return false;
	}

	// 表示サイズに合わせて拡縮したbmpを返す。
	// ズーム設定が1または3の場合は拡縮済みのbmpをそのまま返し、recycle対象外とする。
	Bitmap getBitmapResize(Bitmap bmp, boolean rotate, float rotateValue) {
		if(main.settings.getZoom() == GameSettings.ZOOM_DISABLE || main.settings.getZoom() == GameSettings.ZOOM_STRETCH1) {
			if(this.bmp.getWidth() <= 0 || this.bmp.getHeight() <= 0) return null;
			this.createBmpResize = false; 
			return this.bmp;
		} else {
			if(bmp.getWidth() <= 0 || bmp.getHeight() <= 0) return null;
			return this.getBitmapResize(bmp, rotate, rotateValue, 1f, 1f);
		}
	}
	
	Bitmap getBitmapResize(Bitmap bmp, boolean rotate, float rotateValue, float rateX, float rateY) {
		if(main.settings.getZoom() == GameSettings.ZOOM_DISABLE || main.settings.getZoom() == GameSettings.ZOOM_STRETCH1) {
			if(this.bmp.getWidth() <= 0 || this.bmp.getHeight() <= 0) return null;
			// Returns null rather than build a bitmap whose scaled side truncates to zero, for
			// example a width of 3 at rate 0.2 gives (int)0.6 = 0.
			if((int)(this.bmp.getWidth() * rateX) <= 0 || (int)(this.bmp.getHeight() * rateY) <= 0) return null;
			Matrix matrix = new Matrix();
			matrix.postScale(rateX, rateY);
			return Bitmap.createBitmap(this.bmp, 0, 0, this.bmp.getWidth(), this.bmp.getHeight(), matrix, true);
		}
		
		if(bmp.getWidth() <= 0 || bmp.getHeight() <= 0) return null;
		float rateCurrent = 0f; // 回転角に応じて縦横の拡大率を入れ替える割合
		// |sin| blends the two axis ratios so that the sides come out right after rotation. At 0
		// degrees rateCurrent is 0, at 90 degrees it is 1.
		if(rotate) rateCurrent = (float) Math.abs(Math.sin(Math.toRadians(rotateValue)));

		// With width/baseWidth = 2.0 and height/baseHeight = 1.5: at 0 degrees rateX = 2.0 and
		// rateY = 1.5. At 90 degrees they swap to 1.5 and 2.0. At 30 degrees (sin 0.5) rateX = 2.0
		// - 0.5*0.5 = 1.75.
		rateX = (((float) width / baseWidth) + ((((float) height / baseHeight) - ((float) width / baseWidth)) * rateCurrent)) * rateX; 
		rateY = (((float) height / baseHeight) + (((float) width / baseWidth - (float) height / baseHeight) * rateCurrent)) * rateY; 

		if((int)(bmp.getWidth() * rateX) <= 0 || (int)(bmp.getHeight() * rateY) <= 0) return null;

		Matrix matrix = new Matrix();
		matrix.preScale(rateX, rateY);

		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Returns a new bitmap sized to the bounding box of the rotated image; the caller owns it and
	 * recycles it.
	 */
	Bitmap getBitmapRotate(Bitmap bmp, float rotate) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	void recycleBitmap(Bitmap bmp) {
		// 元画像はrecycleしない。
		if(bmp != this.srcBmp) {
			if(bmp != this.bmp) {
				if(!bmp.isRecycled()) bmp.recycle();
			}
		}
	}

}
