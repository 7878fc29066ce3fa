package com.game.good.hearts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Each image resource is loaded into a bitmap with "inScaled=false"
 * to abide by the scale rate of the image resource file. 
 */
public class BasicBitmap {
    Bitmap bmp;
    Bitmap srcBmp = null;
    int baseWidth;
    int baseHeight;
    int width;
    int height;

    /**
     * @param main an instance of class Main
     * @param id resource id
     */
    public BasicBitmap(Main main, int id) {
        this(main, id, 1f, 1f);
    }
    /**
     * @param main an instance of class Main
     * @param id resource id
     * @param xRatio X-axis ratio of ratio
     * @param yRatio Y-axis ratio of ratio
     */
    public BasicBitmap(Main main, int id, float xRatio, float yRatio) {
        this(main, id, xRatio, yRatio, false);
    }
    /**
     * @param main an instance of class Main
     * @param id resource id
     * @param xRatio X-axis ratio of ratio
     * @param yRatio Y-axis ratio of ratio
     * @param keepSrc keep source bitmap or not
     */
    public BasicBitmap(Main main, int id, float xRatio, float yRatio,
      boolean keepSrc) {
        this(main, id, xRatio, yRatio, keepSrc, true);
    }
    /**
     * @param main an instance of class Main
     * @param id resource id
     * @param xRatio X-axis ratio of ratio
     * @param yRatio Y-axis ratio of ratio
     * @param keepSrc keep source bitmap or not
     * @param plusFlag round the scaled size or not
     */
    public BasicBitmap(Main main, int id, float xRatio, float yRatio,
      boolean keepSrc, boolean plusFlag) {
        // Bitmap is always decoded at native size, then scaled here unless both ratios are exactly
        // 1.
        super();

        bmp = getBitmap(main, id);
        baseWidth = bmp.getWidth();
        baseHeight = bmp.getHeight();

        if (!BasicCanvas.isFitSize(xRatio, yRatio)) {
            if (keepSrc == true)
                srcBmp = getBitmap(main, id);
            setRatio(xRatio, yRatio, plusFlag);
        } else {
            if (keepSrc == true)
                srcBmp = bmp;
            width = baseWidth;
            height = baseHeight;
        }
    }

    /**
     * This constructor can specify width and height directly.
     *
     * @param main an instance of class Main
     * @param id resource id
     * @param w width
     * @param h height
     */
    public BasicBitmap(Main main, int id, int w, int h) {
        super();
        
        bmp = getBitmap(main, id);
        baseWidth = bmp.getWidth();
        baseHeight = bmp.getHeight();

        // Rescaled only when the requested size differs from the decoded one.
        if (baseWidth != w || baseHeight != h) 
            resize(w, h);
        else {
            width = baseWidth;
            height = baseHeight;
        }
    }
    /**
     * To load bitmap from resource.
     *
     * @param main an instance of class Main
     * @param id resource id
     * @return instance of bitmap
     */
    public Bitmap getBitmap(Main main, int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // Setting 2 decodes as RGB_565, using half the memory of ARGB_8888 with no alpha.
        if (main.settings.getGraphicsQuality() == GameSettings.GRAPHICS_QUALITY_LOW)//low images quality
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(main.getResources(), id, options);
    }
    public void setRatio(float xRatio, float yRatio, boolean plusFlag) {
        float delta = 0;
        // With plusFlag the size is rounded, otherwise truncated, e.g. 101 * 0.5 gives 51 rounded
        // or 50 truncated.
        if (plusFlag) delta = 0.5f;
        resize((int)((float)baseWidth * xRatio + delta), 
          (int)((float)baseHeight * yRatio + delta));
    }
    public void resize(int w, int h) {
        Bitmap b;

        // Sizes are kept at least 1, since a scaled bitmap cannot have zero width or height.
        width = (w > 0) ? w : 1;
        height = (h > 0) ? h : 1;
        b = Bitmap.createScaledBitmap(bmp, width, height, true);
        // createScaledBitmap may return the same object when sizes match; recycling it then would
        // destroy the result. A bitmap that is also the kept source stays as well.
        if (b != bmp && bmp != srcBmp && !bmp.isRecycled()) 
            bmp.recycle();
        bmp = null;
        bmp = b;
    }
    public void rotate(float angle) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        Bitmap b = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), 
          bmp.getHeight(), matrix, true);
        // Same guard as resize: createBitmap can return the input unchanged.
        if (b != bmp && bmp != srcBmp && !bmp.isRecycled()) 
            bmp.recycle();
        bmp = null;
        bmp = b;
        // Rotation by a non-right angle enlarges the bounds, so size is read back from the result.
        width = bmp.getWidth();
        height = bmp.getHeight();
    }
    /**
     * Get the original source of bitmap before resize
     *
     * @return bitmap
     */
    public Bitmap getSrcBitmap() { return srcBmp; }
    /**
     * Get the bitmap. The bitmap can be size after resizing, the bitmap can be 
     * original size  if we don't call the resize method.
     *
     * @return bitmap
     */
    public Bitmap getBitmap() { return bmp; }
    /**
     * Get the original bitmap width.
     *
     * @return bitmap width
     */
    public int getBaseWidth() { return baseWidth; }
    /**
     * Get the original bitmap height.
     *
     * @return bitmap height
     */
    public int getBaseHeight() { return baseHeight; }
    /**
     * Get the default bitmap width(after resize), it can be original 
     * width if it doesn't call resize method.
     *
     * @return bitmap width
     */
    public int getWidth() { return width; }
    /**
     * Get the default bitmap height(after resize), it can be original 
     * height if it doesn't call resize method.
     *
     * @return bitmap height
     */
    public int getHeight() { return height; }
    /**
     * Recycle bitmaps to release memory.
     */
    public void recycle() {
        // When srcBmp is the same object as bmp, the isRecycled check on bmp prevents a second
        // recycle.
        if (srcBmp != null && !srcBmp.isRecycled()) {
            srcBmp.recycle();
            srcBmp = null;
        }
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }
}
