/*
 * Fits a fixed design resolution onto the real surface size and turns design coordinates into
 * screen pixels for DrawBitmap. setSize must run first. It picks an orientation, lets setRate
 * choose a 25, 50 or 100 percent scaled design, and computes one uniform ratio plus margins that
 * centre the design. The position and draw helpers then multiply design coordinates by ratioX and
 * ratioY and pass them, with the margins and the add and diff shifts, to DrawBitmap. The
 * WithoutRatio variants skip the multiplication.
 */
package com.game.good.hearts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceView;

import com.viptpt.card.R;

public abstract class BasicCanvas extends SurfaceView {
    static final int ORIENTATION_PORTRAIT = 1;
    static final int ORIENTATION_LANDSCAPE = 2;
    static final int SIZE_25 = 0;
    static final int SIZE_50 = 1;
    static final int SIZE_100 = 2;
    /**
     * These are design sizes in pixels at SIZE_100; the height can grow by a button bar height
     * added in getDefaultBaseHeight.
     */
    static final int DEFAULT_BASE_WIDTH_P = 1200;
    static final int DEFAULT_BASE_WIDTH_L = 1920;
    static final int DEFAULT_BASE_HEIGHT_P = 1624;
    static final int DEFAULT_BASE_HEIGHT_L = 900;
    

    int orientation;
    Context context;
    int width;
    int height;
    int baseWidth;
    int baseHeight;
    /**
     * setRate always sets both to the same value, so scaling keeps the design's aspect ratio.
     */
    float ratioX;
    float ratioY;
    int size;
    /**
     * These are the margins in screen pixels computed by setSize; addX/addY and diffX/diffY are
     * further shifts added on top.
     */
    int startPosX;
    int startPosY;
    int addX;
    int addY;
    int diffX;
    int diffY;

    /**
     * When this returns false, every getDiffPos helper returns 0, so the xRatio and yRatio
     * arguments no longer shift drawings into the margins.
     */
    abstract public boolean checkStretchPosition(); 

    public BasicCanvas(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
    }
    public float getRate() {
        return getRate(size);
    }
    /**
     * Example: a 960x540 surface with buttons disabled is landscape at SIZE_50, giving base
     * 960x450 and ratio 1.0. h1 is 450, which is below 540, so startPosX is 0 and startPosY is 45.
     */
    public void setSize(int width, int height, int layout, int button) {
        this.width = width;
        this.height = height;
        float h1,w1;
        float h2,w2;
        // This must run before the lines below, because it replaces baseWidth and baseHeight with
        // the scaled design size they use.
        setRate(width, height, layout, button);
        // w1 is the design width scaled to fill the height, and h1 is the design height scaled to
        // fill the width. Whichever one overflows decides which axis gets the margin.
        w1 = (float)height * baseWidth/baseHeight;
        w2 = width;
        h1 = (float)width  * baseHeight/baseWidth;
        h2 = height;
        if (h1 > h2) {
            startPosX = (int)((w2 - w1)/2);
            startPosY = 0;
        } else if (h1 < h2) {
            startPosX = 0;
            startPosY = (int)((h2 - h1)/2);
        } else {
            startPosX = 0;
            startPosY = 0;
        }
        // A resize clears diffX and diffY but keeps addX and addY.
        diffX = 0;
        diffY = 0;
    }
    /**
     * Picks the scale whose fit ratio is closest to 1 without going over it, so the design is
     * shrunk as little as possible. If every ratio is above 1, the full-size design is used with
     * an enlarging ratio. For 960x540, the ratios are 2.0, 1.0 and 0.5, giving diffs of -1, 0 and
     * 0.5, so SIZE_50 wins.
     */
    void setRate(int width, int height, int layout, int button) {
        int i, size;
        float ratio = 0, r = -1, diff;
        float ratios[] = new float[3];

        if (width < height)
            orientation = ORIENTATION_PORTRAIT;
        else
            orientation = ORIENTATION_LANDSCAPE;

        int baseWidth = getDefaultBaseWidth(orientation, layout, button); 
        int baseHeight = getDefaultBaseHeight(orientation, layout, button);

        ratios[0] = checkRate(baseWidth, baseHeight, SIZE_25);
        ratios[1] = checkRate(baseWidth, baseHeight, SIZE_50);
        ratios[2] = checkRate(baseWidth, baseHeight, SIZE_100);

        for (i = 0, size = -1; i < ratios.length; i++) {
            diff =  1 - ratios[i];
            // Negative diffs, which would mean enlarging, are skipped. r < 0 means no scale has
            // been chosen yet. Because the test is strictly greater, a tie keeps the earlier,
            // smaller scale.
            if (diff >= 0) {
                if (r < 0 || r > diff) {
                    r = diff;
                    switch (i) {
                    case 0:
                        size = SIZE_25;
                        ratio = ratios[0];
                        break;
                    case 1:
                        size = SIZE_50;
                        ratio = ratios[1];
                        break;
                    case 2:
                        size = SIZE_100;
                        ratio = ratios[2];
                        break;
                    };
                }
            }
        }
        if (size < 0) {
            size = SIZE_100;
            ratio = ratios[2];
        }
        setBaseLength(size, orientation, layout, button);
        this.size = size;
        ratioX = ratio;
        ratioY = ratio;
    }
    void setBaseLength(int size, int orientation, int layout, int button) {
        int baseWidth = getDefaultBaseWidth(orientation, layout, button); 
        int baseHeight = getDefaultBaseHeight(orientation, layout, button);

        if (size == SIZE_100) {
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            return;
        }
        float rate = getRate(size);
        // Adding 0.5 before truncating rounds to the nearest pixel, the same rounding checkRate
        // used, so the stored size matches the one the ratio came from.
        this.baseWidth  = (int)((float)baseWidth * rate + 0.5f);
        this.baseHeight = (int)((float)baseHeight * rate + 0.5f);
    }
    float checkRate(int baseWidth, int baseHeight, int mode) {
        float ratio1, ratio2;
        if (mode != SIZE_100) {
            baseWidth = (int)((float)baseWidth * getRate(mode) + 0.5f);
            baseHeight = (int)((float)baseHeight * getRate(mode) + 0.5f);
        }
        // Taking the smaller ratio keeps the whole design on screen. For 960x540 against 1920x900,
        // the ratios are 0.5 and 0.6, so 0.5 is returned.
        ratio1 = (float)width/(float)baseWidth;
        ratio2 = (float)height/(float)baseHeight;
        if (ratio1 > ratio2) 
            return ratio2;
        else
            return ratio1;
    }
    /**
     * Width depends only on orientation; layout and button change the height alone.
     */
    int getDefaultBaseWidth(int orientation, int layout, int button) {
        int length;
        if (orientation == ORIENTATION_PORTRAIT)
            length = DEFAULT_BASE_WIDTH_P;
        else if (orientation == ORIENTATION_LANDSCAPE)
            length = DEFAULT_BASE_WIDTH_L;
        else 
            length = 0;
        return length;
    }
    int getDefaultBaseHeight(int orientation, int layout, int button) {
        int length;
        if (orientation == ORIENTATION_PORTRAIT)
            length = DEFAULT_BASE_HEIGHT_P;
        else if (orientation == ORIENTATION_LANDSCAPE)
            length = DEFAULT_BASE_HEIGHT_L;
        else 
            length = 0;
        // With buttons disabled, no extra height is added. Otherwise only the small and large
        // sizes add a height read from resources, and the return below runs for every button
        // value.
        if (layout == GameSettings.BUTTON_POSITION_DISABLE) return length;

        if (button == GameSettings.BUTTON_SIZE_SMALL) 
            length += context.getResources().
                     getInteger(R.integer.button_height_small);
        else if (button == GameSettings.BUTTON_SIZE_LARGE) 
            length += context.getResources().
                     getInteger(R.integer.button_height_large);
            return length;
    }
    public float getRate(int mode) {
        float rate;
        if (mode == SIZE_25)
           rate = 0.25f;
        else if (mode == SIZE_50)
           rate = 0.5f;
        else
           rate = 1.0f;
        return rate;
    }
    public float getRatioX() { return ratioX; }
    public float getRatioY() { return ratioY; }
    public int getSize() { return size; }
    public int getOrientation() { return orientation; }
    public int getStartPosX() { return startPosX + addX; };
    public int getStartPosY() { return startPosY + addY; };
    public int getCanvasHeight() { return height; }
    public int getCanvasWidth() { return width; }
    public int getBaseHeight() { return baseHeight; }
    public int getBaseWidth() { return baseWidth; }

    public void setAddX(int addX) { this.addX = addX; }
    public int getAddX() { return addX; }
    public void setAddY(int addY) { this.addY = addY; }
    public int getAddY() { return addY; }
    public void setDiffX(int diffX) { this.diffX = diffX; }
    public int getDiffX() { return diffX; }
    public void setDiffY(int diffY) { this.diffY = diffY; }
    public int getDiffY() { return diffY; }
    public int getStartPosXPlusDiffX() { 
        return getStartPosX() + diffX; 
    };
    public int getStartPosYPlusDiffY() { 
        return getStartPosY() + diffY; 
    };
    /**
     * Turns a fraction of the horizontal margin into design units by dividing by ratioX. For
     * example, startPosX 40, x 0.5 and ratioX 0.5 give 40.
     */
    public int getDiffPosX(float x) {
        if (checkStretchPosition() == false) return 0;
        return (((int)((float)getStartPosX() * x / ratioX)));
    }
    /**
     * Gives the same fraction in screen pixels: x 1.0 shifts by the whole margin, and -1.0 shifts
     * the opposite way.
     */
    public int getDiffPosXWithoutRatio(float x) {
        if (checkStretchPosition() == false) return 0;
        return (((int)(x * (float)getStartPosX())));
    }
    public int getDiffPosY(float y) {
        if (checkStretchPosition() == false) return 0;
        return ((int)((float)getStartPosY() * y / ratioY));
    }
    public int getDiffPosYWithoutRatio(float y) {
        if (checkStretchPosition() == false) return 0;
        return ((int)(y * (float)getStartPosY()));
    }
    public void setPosition(DrawBitmap db, int x, int y) {
        x = (int)((float)x * ratioX);
        y = (int)((float)y * ratioY);
        db.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
    }
    public void drawBitmap(Canvas c, DrawBitmap db, int x, int y) {
        setPosition(db, x, y);
        db.drawBitmap(c);
    }
    public void setPosition(DrawBitmap db, int x, int y, float xRatio, 
        float yRatio) {
        // The margin shift is already in pixels and is added after scaling, so it is not
        // multiplied by ratioX.
        x = (int)((float)x * ratioX)+getDiffPosXWithoutRatio(xRatio);
        y = (int)((float)y * ratioY)+getDiffPosYWithoutRatio(yRatio);
        db.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
    }
    public void drawBitmap(Canvas c, DrawBitmap db, int x, int y, float xRatio, 
        float yRatio) {
        x = (int)((float)x * ratioX)+getDiffPosXWithoutRatio(xRatio);
        y = (int)((float)y * ratioY)+getDiffPosYWithoutRatio(yRatio);
        setPositionWithoutRatio(db, x, y);
        db.drawBitmap(c);
    }
    public void setPositionWithoutRatio(DrawBitmap db, int x, int y) {
        db.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
    }
    public void drawBitmapWithoutRatio(Canvas c, DrawBitmap db, int x, int y) {
        setPositionWithoutRatio(db, x, y);
        db.drawBitmap(c);
    }
    public void setPositionWithoutRatio(DrawBitmap db, int x, int y, 
        float xRatio, float yRatio) {
        x += getDiffPosXWithoutRatio(xRatio);
        y += getDiffPosYWithoutRatio(yRatio);
        db.setPosition(getStartPosXPlusDiffX(), getStartPosYPlusDiffY(), x, y);
    }
    public void drawBitmapWithoutRatio(Canvas c, DrawBitmap db, int x, int y, 
        float xRatio, float yRatio) {
        x += getDiffPosXWithoutRatio(xRatio);
        y += getDiffPosYWithoutRatio(yRatio);
        setPositionWithoutRatio(db, x, y);
        db.drawBitmap(c);
    }
    /**
     * Passes zero start offsets, so the margins and the add and diff shifts are all ignored.
     */
    public void setPositionWithoutStart(DrawBitmap db, int x, int y) {
        db.setPosition(0, 0, x, y);
    }
    public void drawBitmapWithoutStart(Canvas c, DrawBitmap db, int x, int y) {
        setPositionWithoutStart(db, x, y);
        db.drawBitmap(c);
    }
    public void drawBitmapResize(Canvas c, DrawBitmap db, int x, int y, 
        float width, float height) {
        setPosition(db, x, y);
        db.drawBitmapResize(c, width, height, false, 0);
    }
    public void drawBitmapResizeWithoutRatio(Canvas c, DrawBitmap db, int x, 
        int y, float width, float height) {
        setPositionWithoutRatio(db, x, y);
        db.drawBitmapResize(c, width, height, false, 0);
    }
    public void drawBitmapResize(Canvas c, DrawBitmap db, int x, int y, 
        float width, float height, boolean flag, float timeRate) {
        setPosition(db, x, y);
        db.drawBitmapResize(c, width, height, flag, timeRate);
    }
    public void drawBitmapResizeWithoutRatio(Canvas c, DrawBitmap db, int x, 
        int y, float width, float height, boolean flag, float timeRate) {
        setPositionWithoutRatio(db, x, y);
        db.drawBitmapResize(c, width, height, flag, timeRate);
    }
    public void drawBitmapRotate(Canvas c, DrawBitmap db, int x, int y, 
        float degrees) {
        setPosition(db, x, y);
        db.drawBitmapRotate(c, degrees);
    }
    public void drawBitmapRotateWithoutRatio(Canvas c, DrawBitmap db, int x, 
        int y, float degrees) {
        setPositionWithoutRatio(db, x, y);
        db.drawBitmapRotate(c, degrees);
    }
    /**
     * Example: baseWidth 960, ratioX 1.0 and three items 100 wide give (960 - 300) / 2 = 330,
     * which centres the row. Integer division drops odd remainders.
     */
    public int getCenterPos(int itemWidth, int cnt) {
        return (((int)((float)baseWidth * ratioX)-itemWidth * cnt)/2);
    }
    public int getMiddlePos(int yStartPos, int yEndPos, int itemHeight, 
        int cnt) {
        return (((int)((float)(yEndPos - yStartPos) * ratioY)-itemHeight * 
          cnt)/2);
    }
    /**
     * Only ratios of exactly 1 count as a fit, so 0.999 makes BasicBitmap rescale.
     */
    static public boolean isFitSize(double xRatio, double yRatio) {
        if (xRatio == 1 && yRatio == 1) 
            return true;
        return false;
    }
}
