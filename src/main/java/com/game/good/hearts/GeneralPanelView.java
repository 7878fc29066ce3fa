/*
 * Runs the card table as a background thread. The thread loops once per frame, acts on flags that
 * UI callbacks set, runs a small state machine and paints the surface canvas. Subclasses supply
 * the game rules and layout through abstract hooks such as myturn, aiturn, process, drawLayout and
 * the click handlers. An animation is set up in two steps: a setMotion method copies start and end
 * positions into a reusable motion holder, then startAnimation switches the state. After that,
 * each loop turns elapsed time into a progress ratio and draws one frame until the motion ends,
 * and then process runs. Drawing and the layout holders share one lock, the surface holder, so a
 * frame never sees a half-built animation.
 */
package com.game.good.hearts;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.viptpt.card.R;

/**
 * Extends Thread so that run drives the game. The state and flag fields declared near the end are
 * written by UI callbacks such as touchEvent, pausePanelView and setSaveFlg, and are read once per
 * loop by run.
 */
public abstract class GeneralPanelView extends Thread {
	/**
	 * initCardSize keeps a size measured from the card image only when it lies strictly within
	 * this many pixels of the nominal bmpCardSize dimensions.
	 */
	static final int CARD_SIZE_DIFF = 10;
	/**
	 * getInfoLineTextPadding divides the font height by this rate. For example, a 25 px font gets
	 * 5 px of padding on each side.
	 */
	static final int INFO_LINE_PADDING_RATE = 5;
	/**
	 * initCardSize puts pure white pixels with alpha of at least 128 into the tight bounds. Those
	 * with alpha of at least 64 go into the loose bounds, which also take in the card's soft edge.
	 */
	static final int INIT_CARD_SIZE_ALPHA1 = 128; // from 0 to 255
	static final int INIT_CARD_SIZE_ALPHA2 = 64; // from 0 to 255
	/**
	 * setMotion applies these percentages to the MOTION_TIME bases. FAST turns the 300 ms flip
	 * into 150 ms. DISABLE makes every duration 0, so each animation routine returns false at once
	 * and the animation is skipped.
	 */
	public static final int ANIMATION_RATE_VERY_FAST = 25; // 25%
	public static final int ANIMATION_RATE_FAST = 50; // 50%
	public static final int ANIMATION_RATE_MEDIUM = 100; // 100%
	public static final int ANIMATION_RATE_SLOW = 125; // 125%
	public static final int ANIMATION_RATE_VERY_SLOW = 150; // 150%
	public static final int ANIMATION_RATE_DISABLE = 0; // 0%
	/**
	 * These are base durations at the MEDIUM rate. Move and slide times are per card width of
	 * travel. For example, a move of 2.5 card widths at 65 ms takes about 162 ms.
	 */
	public static final int MOTION_TIME_FLIP = 300; // 300 msec
	public static final int MOTION_TIME_MOVE = 65; // 65 msec (cardWidthの移動)
	public static final int MOTION_TIME_MOVE_DELAY = 150; // 150 msec
	public static final int MOTION_TIME_SLIDE = 180; // 180 msec (cardWidthの移動)

	/**
	 * アニメーションタイプ
	 */
	public static final int AT_NOTHING = 0;
	/**
	 * drawAnimation matches these codes against anmManager.getType() to pick which frame routine
	 * runs.
	 */
	public static final int AT_DEAL = 1;
	public static final int AT_FLIP = 2;
	public static final int AT_FLIP_ALL = 3;
	public static final int AT_WAIT = 4;
	public static final int AT_MOVE = 5;
	public static final int AT_MOVE_ALL = 6;
	public static final int AT_MOVE_ALL_TYPEB = 7;
	public static final int AT_MOVE_ALL_TYPEC = 8;
	public static final int AT_MOVE_ALL_TYPED = 9;
	public static final int AT_FLIP_AND_MOVE = 10;
	public static final int AT_SLIDE = 11;
	public static final int AT_MOVE_IMAGE = 12;
	public static final int AT_PLAY_CARD = 13;
	public static final int AT_PLAY_CARD_FLIP = 14;

	/**
	 * アニメーション移動時の状態
	 */
	public static final int AM_FRONT = 0; // 移動アニメーションの前に描画
	/**
	 * With FRONT, the layout is drawn first and the moving card on top of it. With BACK, the card
	 * is drawn first and the layout is painted over it. With LAYOUT, the card is not drawn here:
	 * its position goes into a layout holder for drawLayout to use, and the layout is drawn last.
	 */
	public static final int AM_BACK = 1; // 移動アニメーションの背後に描画
	public static final int AM_LAYOUT = 2; // 移動アニメーションでレイアウトを表示

	/**
	 * アニメーション表示・セットプレイヤー
	 */
	public static final int AD_NOPLAYER = -1; // アニメーションがどこにも表示されない
	/**
	 * drawMotionDealNonMoveCard uses these codes to decide where cards rest once they have landed.
	 * NOPLAYER and SOUTH1 cards stay at their end points. SOUTH2, WEST, NORTH and EAST cards are
	 * packed into a centered row or column.
	 */
	public static final int AD_SOUTH1 = 0; // アニメーションは南側（セット1）
	public static final int AD_SOUTH2 = 1; // アニメーションは南側（セット2）
	public static final int AD_WEST = 2; // アニメーションは西側
	public static final int AD_NORTH = 3; // アニメーションは北側
	public static final int AD_EAST = 4; // アニメーションは東側

	/**
	 * 無し
	 */
	public static final int AC_NOTHING = 0; // 無し

	/**
	 * Creates every motion holder once; each animation reuses and overwrites them. setNetFlg
	 * writes through main.settings, so the main object and its settings must already exist when
	 * this runs.
	 */
	public GeneralPanelView(Main main) {
		// The grid is four suits by thirteen ranks, filled in initBaseComponent. getDrawBitmapCard
		// reads it as [suit - 1][rank - 1].
		this.bmpCard = new DrawBitmap[4][13];
		this.anmManager = new AnimationManager();
		this.anmManagerReplay = new AnimationManager();

		this.mFlip = new MotionFlip();
		this.mWait = new MotionWait();
		this.mMove = new MotionMove();
		this.mFlipAll = new MotionFlipAll();
		this.mMoveAll = new MotionMoveAll();
		this.mMoveAllTypeB = new MotionMoveAllTypeB();
		this.mMoveAllTypeC = new MotionMoveAllTypeC();
		this.mMoveAllTypeD = new MotionMoveAllTypeD();
		this.mFlipAndMove = new MotionFlipAndMove();
		this.mSlide = new MotionSlide();
		// The layout holders stay null until a setMotion method creates them. initMotionLayout
		// sets them back to null.
		this.mFlipLayout = null;
		this.mFlipAllLayout = null;
		this.mMoveLayout = null;
		this.mMoveAllLayout = null;
		this.mMoveImage = new MotionMoveImage();
		this.mDeal = new MotionDeal();

		this.main = main;

		// runState has no case for STATE_NONE, so the loop does no game work until initState sets
		// STATE_INIT.
		this.state = STATE_NONE;
		this.initFlg = false;

		initFontSize();
		initOnlineNotify();

		setNetFlg(false);
	}

	/**
	 * Moves to STATE_INIT, so the next runState calls init(). initFlg is not cleared here, so once
	 * a game has started, init() does not run again.
	 */
	public void initState() {
		this.state = STATE_INIT;
		this.nextState = STATE_INIT;
		this.stopRunState = false;
		this.pauseFlg = false;
		this.stopFlg = false;
		this.quitFlg = false;
		this.initDrawViewFlg = false;
		this.skipAnimationFlg = false;
		this.skipReplayFlg = false;
		this.newgameFlg = false;
		this.newLevelFlg = false;
		this.saveFlg = false;
		this.zoomFlg = false;
		this.errorNetFlg = false;
		this.replayStopFlg = false;
		this.replayWaitFlg = false;

		setNetFlg(false);
	}

	/**
	 * Keeps the shared settings object in step with this view's network flag.
	 */
	void setNetFlg(boolean flg) {
		netFlg = flg;
		this.main.settings.setNetFlg(flg);
	}

	/**
	 * The order matters. Base bitmaps, offsets, card size and canvas size come first, because the
	 * subclass's initComponent can depend on them. Cached font sizes are cleared last so they are
	 * measured again against the new resources.
	 */
	public void initBitmap() {
		initBaseComponent();
		initComponent();
		initFontSize();
	}

	/**
	 * 画像系の初期化
	 */
	public void initBaseComponent() {
		// The hook is empty here; a subclass may override it to place components before the
		// bitmaps are wrapped.
		initBaseComponentPos();

		BitmapManager bmpManager = this.main.bmpManager;

		// Each wrapper refers to a bitmap held by bmpManager. The changeBitmap methods later swap
		// in a new bitmap with setBitmap, so the wrapper objects and their positions stay the
		// same.
		for (int i = 0; i < this.bmpCard.length; i++) {
			for (int j = 0; j < this.bmpCard[i].length; j++) {
				this.bmpCard[i][j] = new DrawBitmap(this.main, bmpManager.bmpCard[i][j]);
			}
		}
		// getDrawBitmapCard returns this field for joker cards.
		this.bmpCardJoker = null;
		this.bmpCard1 = new DrawBitmap(this.main, bmpManager.bmpCard1);
		this.bmpCardBack = new DrawBitmap(this.main, bmpManager.bmpCardBack);
		// bmpCardSize gives the nominal card dimensions. bmpCard1 is the image whose pixels
		// initCardSize scans to refine them.
		this.bmpCardSize = new DrawBitmap(this.main, bmpManager.bmpCard5);

		// Background settings at or above BACKGROUND_IMAGE1 use an image. Lower values are solid
		// colors painted by drawBackground, so the wrapper is created without a bitmap.
		if (this.main.settings.getBackgroundColor() >= GameSettings.BACKGROUND_IMAGE1) {
			this.bmpBackground = new DrawBitmap(this.main, bmpManager.bmpBackground);
		} else {
			this.bmpBackground = new DrawBitmap(this.main);
		}

		this.bmpBtnNewgame = new DrawBitmap(this.main, bmpManager.bmpBtnNewgame);
		this.bmpBtnOpponents = new DrawBitmap(this.main, bmpManager.bmpBtnOpponents);
		this.bmpBtnOptions = new DrawBitmap(this.main, bmpManager.bmpBtnOptions);
		this.bmpBtnQuit = new DrawBitmap(this.main, bmpManager.bmpBtnQuit);
		this.bmpBtnOnline = new DrawBitmap(this.main, bmpManager.bmpBtnOnline);
		this.bmpBtnRules = new DrawBitmap(this.main, bmpManager.bmpBtnRules);
		this.bmpBtnReplayPlay = new DrawBitmap(this.main, bmpManager.bmpBtnReplayPlay);
		this.bmpBtnReplayStop = new DrawBitmap(this.main, bmpManager.bmpBtnReplayStop);
		this.bmpBtnReplayStopDisable = new DrawBitmap(this.main, bmpManager.bmpBtnReplayStopDisable);
		this.bmpBtnReplayBack = new DrawBitmap(this.main, bmpManager.bmpBtnReplayBack);
		this.bmpBtnReplayBackDisable = new DrawBitmap(this.main, bmpManager.bmpBtnReplayBackDisable);
		this.bmpBtnReplayNext = new DrawBitmap(this.main, bmpManager.bmpBtnReplayNext);
		this.bmpBtnReplayNextDisable = new DrawBitmap(this.main, bmpManager.bmpBtnReplayNextDisable);
		// This uses the play image only for its size. drawForeground moves it to the play/stop
		// slot on each frame, so touchEvent can hit-test one area whether play, stop or the
		// disabled image is shown there.
		this.bmpAreaReplayPlay = new DrawBitmap(this.main, bmpManager.bmpBtnReplayPlay); // ボタン（リプレイ再生）の位置に範囲を取得する

		// initDiff and initCanvasSize read bmpBtnNewgame's height, and initCardSize reads
		// bmpCardSize and bmpCard1, so all of these must be wrapped before these calls.
		initDiff();
		initCardSize();
		initCanvasSize();
	}

	/**
	 * 背景画像を初期化する
	 */
	void changeBitmapBackground() {
		// In solid-color mode there is no image to reload, and the wrapper may hold no bitmap at
		// all.
		if (this.main.settings.getBackgroundColor() < GameSettings.BACKGROUND_IMAGE1) {
			return;
		}
		BitmapManager bmpManager = this.main.bmpManager;
		// The manager frees the old background and loads the new one, then the wrapper is pointed
		// at it so the next frame draws the new image.
		bmpManager.recycleBackground();
		bmpManager.loadBackground();

		this.bmpBackground.setBitmap(bmpManager.bmpBackground);
	}

	/**
	 * ボタンの画像を初期化する
	 */
	void changeBitmapButton() {
		// Reloads every button image and rebinds each visible button wrapper, keeping the
		// positions that earlier draws set.
		BitmapManager bmpManager = this.main.bmpManager;
		bmpManager.recycleButton();
		bmpManager.loadButton();

		this.bmpBtnNewgame.setBitmap(bmpManager.bmpBtnNewgame);
		this.bmpBtnOpponents.setBitmap(bmpManager.bmpBtnOpponents);
		this.bmpBtnOptions.setBitmap(bmpManager.bmpBtnOptions);
		this.bmpBtnQuit.setBitmap(bmpManager.bmpBtnQuit);
		this.bmpBtnOnline.setBitmap(bmpManager.bmpBtnOnline);
		this.bmpBtnRules.setBitmap(bmpManager.bmpBtnRules);
		this.bmpBtnReplayPlay.setBitmap(bmpManager.bmpBtnReplayPlay);
		this.bmpBtnReplayStop.setBitmap(bmpManager.bmpBtnReplayStop);
		this.bmpBtnReplayStopDisable.setBitmap(bmpManager.bmpBtnReplayStopDisable);
		this.bmpBtnReplayBack.setBitmap(bmpManager.bmpBtnReplayBack);
		this.bmpBtnReplayBackDisable.setBitmap(bmpManager.bmpBtnReplayBackDisable);
		this.bmpBtnReplayNext.setBitmap(bmpManager.bmpBtnReplayNext);
		this.bmpBtnReplayNextDisable.setBitmap(bmpManager.bmpBtnReplayNextDisable);
	}

	/**
	 * カード（表面）の画像を初期化する
	 */
	void changeBitmapCardFace() {
		BitmapManager bmpManager = this.main.bmpManager;
		bmpManager.recycleFace();
		bmpManager.loadCardFace();

		for (int i = 0; i < this.bmpCard.length; i++) {
			for (int j = 0; j < this.bmpCard[i].length; j++) {
				this.bmpCard[i][j].setBitmap(bmpManager.bmpCard[i][j]);
			}
		}
	}

	/**
	 * カード（背面）の画像を初期化する
	 */
	void changeBitmapCardBack() {
		BitmapManager bmpManager = this.main.bmpManager;
		bmpManager.recycleBack();
		bmpManager.loadCardBack();

		this.bmpCardBack.setBitmap(bmpManager.bmpCardBack);
	}

	/**
	 * ボタンよりどれだけ位置を下げるか
	 */
	void initDiff() {
		// Only a top button bar pushes content down, by the bar's height. A bottom bar instead
		// shortens canvasHeight in initCanvasSize. The X offsets and the additive adjustments are
		// always reset to 0.
		int diffY = 0;
		if (this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_DISABLE) {
			diffY = 0;
		} else if (this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP) {
			diffY = this.bmpBtnNewgame.getHeight();
		} else if (this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_BOTTOM) {
			diffY = 0;
		} else {
			diffY = 0;
		}
		this.main.setDiffX(0);
		this.main.setAddX(0);
		this.main.setDiffY(diffY);
		this.main.setAddY(0);
	}

	/**
	 * カードの大きさを初期化する
	 */
	void initCardSize() {
		// Starts from the nominal size of bmpCardSize, then measures the white card body in
		// bmpCard1 and replaces the size only if the measurement is close.
		this.cardWidth = this.bmpCardSize.getWidth();
		this.cardHeight = this.bmpCardSize.getHeight();

		Bitmap bmp = this.bmpCard1.getBitmap();
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// getPixels fills ARGB values row by row, so the pixel at (x, y) is at index x + y *
		// width.
		int[] pixel = new int[width * height];

		bmp.getPixels(pixel, 0, width, 0, 0, width, height);

		// 白い部分の範囲からカードの大きさを求める
		int tightMinX, tightMinY, looseMinX, looseMinY, tightMaxX, tightMaxY, looseMaxX, looseMaxY;
		// Minimums start at the image size and maximums at 0, so the first white pixel found sets
		// both ends of each bound.
		tightMinX = width;
		tightMinY = height;
		looseMinX = width;
		looseMinY = height;
		tightMaxX = 0;
		tightMaxY = 0;
		looseMaxX = 0;
		looseMaxY = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int c = pixel[x + (y * width)];
				int cr = Color.red(c);
				int cg = Color.green(c);
				int cb = Color.blue(c);
				int ca = Color.alpha(c);
				// Only pure white counts. The alpha value decides whether a pixel widens the tight
				// bounds, the loose bounds or both.
				boolean white = (cr == 255 && cg == 255 && cb == 255);
				if (white && ca <= 255) {
					if (ca >= INIT_CARD_SIZE_ALPHA1) {
						if (x < tightMinX)
							tightMinX = x;
						if (x > tightMaxX)
							tightMaxX = x;
						if (y < tightMinY)
							tightMinY = y;
						if (y > tightMaxY)
							tightMaxY = y;
					}
					if (ca >= INIT_CARD_SIZE_ALPHA2) {
						if (x < looseMinX)
							looseMinX = x;
						if (x > looseMaxX)
							looseMaxX = x;
						if (y < looseMinY)
							looseMinY = y;
						if (y > looseMaxY)
							looseMaxY = y;
					}
				}
			}
		}
		// The tight box is the opaque body. Each margin is how far the half-transparent edge
		// reaches past it on one side, and the smaller margin on each axis is added once. Example:
		// tight x 4..83 gives a width of 80; loose x 2..86 gives a left margin of 2 and a right
		// margin of 3, so cardSizeX = 82.
		width = tightMaxX - tightMinX + 1;
		height = tightMaxY - tightMinY + 1;
		int leftMargin = tightMinX - looseMinX;
		int rightMargin = looseMaxX - tightMaxX;
		int topMargin = tightMinY - looseMinY;
		int bottomMargin = looseMaxY - tightMaxY;
		int cardSizeX, cardSizeY;
		if (leftMargin < rightMargin)
			cardSizeX = width + leftMargin;
		else
			cardSizeX = width + rightMargin;
		if (topMargin < bottomMargin)
			cardSizeY = height + topMargin;
		else
			cardSizeY = height + bottomMargin;

		int minWidth, minHeight, maxWidth, maxHeight;
		// The bounds are exclusive. With a nominal width of 80, a measured 71 to 89 replaces it,
		// while 70 or 90 keeps 80.
		minWidth = this.cardWidth - CARD_SIZE_DIFF;
		minHeight = this.cardHeight - CARD_SIZE_DIFF;
		maxWidth = this.cardWidth + CARD_SIZE_DIFF;
		maxHeight = this.cardHeight + CARD_SIZE_DIFF;
		if (minWidth < cardSizeX && cardSizeX < maxWidth) {
			this.cardWidth = cardSizeX;
		}
		if (minHeight < cardSizeY && cardSizeY < maxHeight) {
			this.cardHeight = cardSizeY;
		}
	}

	/**
	 * 表示する範囲の大きさを初期化する
	 */
	void initCanvasSize() {
		// With the bar at the top or bottom, the playable height leaves out the button bar. When
		// the bar is disabled, the full canvas height is used.
		this.canvasWidth = this.main.getCanvasWidth();
		if (this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP
				|| this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_BOTTOM) {
			this.canvasHeight = this.main.getCanvasHeight() - this.bmpBtnNewgame.getHeight();
		} else {
			this.canvasHeight = this.main.getCanvasHeight();
		}
	}

	/**
	 * Runs at the start of every animation frame, so a change to the speed setting takes effect
	 * during an animation. Example: SLOW (125) gives a flip of 375 ms, a move of 81 ms (81.25
	 * truncated), a delay of 187 ms and a slide of 225 ms.
	 */
	void setMotion() {
		float rate = (float) getAnimationRate() / 100;

		this.motionTimeFlip = (int) ((float) MOTION_TIME_FLIP * rate);
		this.motionTimeMove = (int) ((float) MOTION_TIME_MOVE * rate);
		this.motionTimeMoveDelay = (int) ((float) MOTION_TIME_MOVE_DELAY * rate);
		this.motionTimeSlide = (int) ((float) MOTION_TIME_SLIDE * rate);
	}

	/**
	 * 設定からアニメーションの速度を取得する
	 */
	int getAnimationRate() {
		// Each preset maps to a fixed percentage and CUSTOM returns the stored rate unchanged. Any
		// other value falls back to MEDIUM.
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_VERY_SLOW) {
			return ANIMATION_RATE_VERY_SLOW;
		}
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_SLOW) {
			return ANIMATION_RATE_SLOW;
		}
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_MEDIUM) {
			return ANIMATION_RATE_MEDIUM;
		}
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_FAST) {
			return ANIMATION_RATE_FAST;
		}
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_VERY_FAST) {
			return ANIMATION_RATE_VERY_FAST;
		}
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_DISABLE) {
			return ANIMATION_RATE_DISABLE;
		}
		if (this.main.settings.getAnimation() == GameSettings.ANIMATION_CUSTOM) {
			return this.main.settings.getAnimationRate();
		}
		return ANIMATION_RATE_MEDIUM;
	}

	/**
	 * Cancels the previous toast first so messages do not queue up. Placeholders #1#, #2#, … in
	 * the resource text are replaced in order by the String.valueOf form of each argument. For
	 * example, "#1# pts" with argument 5 shows "5 pts".
	 */
	void showToast(int resId, Object... args) {
		cancelToast();
		Context context = this.main.context;

		String message = context.getString(resId);
		for (int i = 0; i < args.length; i++) {
			message = message.replace("#" + (i + 1) + "#", String.valueOf(args[i]));
		}
		this.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		this.toast.show();
	}

	/**
	 * The toast reference is kept after cancelling; cancelling it again has no effect.
	 */
	void cancelToast() {
		if (this.toast != null) {
			this.toast.cancel();
		}
	}

	/**
	 * Each pass is one frame. First it handles stop, pause or the current state. Then it acts on
	 * pending new-game, save and quit requests, checks online notices and ads, and sleeps out the
	 * rest of the frame.
	 */
	@Override
	public void run() {
		try {
			// アプリケーションが終了したら、stateがSTATE_STOPになる
			int waitPause = this.main.getResources().getInteger(R.integer.thread_wait_pause);
			while (this.state != STATE_STOP && !this.main.destroy) {
				long time = System.currentTimeMillis();

				// A skip request only matters during an animation. Clearing it in any other state
				// stops a stale request from suppressing frames and sleeps later on.
				if (this.state != STATE_ANIMATION && this.skipAnimationFlg) {
					this.skipAnimationFlg = false;
				}
				// The stop handshake: setting stopRunState tells a thread blocked in
				// stopRunState() that this loop is now outside runState. The loop keeps spinning
				// here until resumeRunState clears stopFlg. An active skip overrides the stop so
				// the animation can finish first.
				if (this.stopFlg && !this.skipAnimationFlg) {
					this.stopRunState = true;
					checkSleep(time);
					continue;

				} else if (!this.skipAnimationFlg && this.pauseFlg && !this.saveFlg) {
					if (this.pauseFlg && !this.saveFlg) {
						if (!this.anmManager.isPaused()) {
							this.anmManager.pause();
						}
						waitThread(waitPause);
					}
				} else {
					runState();
				}
				// A new game runs the subclass's doNewgame hook before the common reset; a level
				// change only resets. newgameInit clears both flags.
				if (this.newgameFlg) {
					doNewgame();
					newgame();

				} else if (this.newLevelFlg) {
					newgame();
				}
				// Saving waits until no animation is running. setSaveFlg also requests a skip so
				// any running animation finishes quickly. In replay mode the flag is cleared
				// without writing anything.
				if (this.state != STATE_ANIMATION && this.saveFlg) {
					if (!this.main.context.isReplayMode()) {
						// リプレイモードはsaveData()しない
						saveData();
					}
					this.saveFlg = false;
				}
				// A quit is only carried out once saveFlg is clear, so a save requested together
				// with a quit is written first. STATE_STOP then ends the loop.
				if (this.quitFlg && !this.saveFlg) {
					saveSystemData();
					this.main.destroy = true;
					this.state = STATE_STOP;
				}

				checkOnlineNotify();

				this.main.context.checkAd();

				checkSleep(time);
			}
		} catch (OutOfMemoryError e) {
			// Only an OutOfMemoryError is caught at this level. The loop ends and the context
			// handles recovery.
			this.state = STATE_STOP;
			this.main.context.processOutOfMemoryError();
		}
	}

	/**
	 * スレッドの待ち時間
	 */
	void checkSleep(long time) {
		// Does not sleep while finishing or skipping, so a skip runs as fast as possible.
		// Otherwise it pads the pass to one frame: at 30 fps the frame is 1000/30 = 33 ms, so a
		// pass that took 10 ms sleeps 23 ms.
		if (this.main.isFinished()) {
			return;
		}
		if (this.skipAnimationFlg) {
			return;
		}
		if (this.skipReplayFlg) {
			return;
		}

		Thread.yield();
		long diff = System.currentTimeMillis() - time;
		long frame = 1000 / this.main.settings.getFrameRate();
		if (diff < frame) {
			waitThread(frame - diff);
		}
	}

	public boolean isStop() {
		return this.state == STATE_STOP;
	}

	/**
	 * When a forced redraw was requested but could not be drawn, this pass does no game work, and
	 * the redraw is tried again on the next pass.
	 */
	void runState() {
		if (!checkInitDrawView())
			return;

		switch (this.state) {
		case STATE_INIT:
			// initFlg makes init() run only once, even though the state stays STATE_INIT until
			// something changes it.
			if (!this.initFlg) {
				init();
			}
			break;
		case STATE_MYTURN:
			myturn();
			break;
		case STATE_AITURN:
			aiturn();
			break;
		// Order of steps: apply a replay pause, start the clock on the first frame, draw (or call
		// process), and then, once anmManager reports stopping, adopt nextState. When nextState is
		// STATE_CANCEL, this step leaves the state unchanged.
		case STATE_ANIMATION:
			checkReplayStopFlg();
			if (this.anmManager.isInit())
				this.anmManager.start();
			animation();
			if (this.anmManager.isStopping()) {
				this.skipAnimationFlg = false;
				if (this.nextState != STATE_CANCEL) {
					this.state = this.nextState;
				}
			}
			break;
		case STATE_NET_INIT:
			doNetInit();
			break;
		case STATE_NET:
			doNet();
			break;
		}
	}

	/**
	 * 画面を描画する
	 */
	boolean checkInitDrawView() {
		// Carries out forceDrawView requests. During an animation the frame routine draws the
		// whole screen, so no separate redraw happens. If drawView fails, for example when no
		// canvas is available, the flag stays set and false makes runState skip this pass.
		if (this.skipAnimationFlg) {
			return true;
		}
		if (this.skipReplayFlg) {
			return true;
		}
		if (this.initDrawViewFlg) {
			if (this.state == STATE_ANIMATION) {
				return true;
			}
			drawView();
			if (this.initDrawViewFlg) {
				return false;
			}
		}
		return true;
	}

	/**
	 * リプレイを一時停止する
	 */
	void checkReplayStopFlg() {
		// Only a replay that the user has stopped, and that is not being skipped, gets here. A
		// freshly set-up animation starts already paused. If the manager is still running,
		// setReplayStopFlg(true) pauses it along with the sound.
		if (!this.main.context.isReplayMode()) {
			// リプレイモードのみ有効
			return;
		}
		// リプレイ停止のフラグが設定されていなければ何もしない
		if (!this.replayStopFlg) {
			return;
		}
		if (this.skipAnimationFlg) {
			return;
		}
		if (this.skipReplayFlg) {
			return;
		}
		if (this.anmManager.isInit())
			this.anmManager.startAndPause();
		if (!this.anmManager.isPaused()) {
			setReplayStopFlg(true);
		}
	}

	/**
	 * Times the pause between replay steps with a second manager. The first call starts it, paused
	 * if the replay is stopped. Later calls return true, and re-arm, once the ratio for the given
	 * duration passes 1. Skipping returns true at once.
	 */
	boolean checkReplayWaitFlg(long time) {
		if (this.skipAnimationFlg) {
			return true;
		}
		if (this.skipReplayFlg) {
			return true;
		}
		if (!this.replayWaitFlg) {
			this.replayWaitFlg = true;
			if (this.replayStopFlg) {
				this.anmManagerReplay.startAndPause();
			} else {
				this.anmManagerReplay.start();
			}
		}
		float ratio = this.anmManagerReplay.runningRate(time);
		if (ratio > 1f) {
			this.replayWaitFlg = false;
			return true;
		}
		return false;
	}

	/**
	 * アニメーションの一時停止・再開
	 * 
	 * @param flg
	 *            true:一時停止 false:再開
	 */
	void setReplayStopFlg(boolean flg) {
		// handlerとthread（run）を同期する
		synchronized (this.main.getHolder()) {
			// Pausing only touches the managers and sound when they are not already paused.
			// Resuming always resumes the animation manager, the replay-wait manager and the
			// sound.
			if (flg) {
				this.replayStopFlg = true;
				if (!this.anmManager.isPaused()) {
					this.anmManager.pause();
					this.anmManagerReplay.pause();
					this.main.soundManager.pause();
				}
			} else {
				this.replayStopFlg = false;
				this.anmManager.resume();
				this.anmManagerReplay.resume();
				this.main.soundManager.resume();
			}
		}
	}

	/**
	 * An interrupt is ignored, so the sleep may end early without any signal to the caller.
	 */
	void waitThread(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Blocks by yielding until the run loop, on another thread, reaches its stop branch and sets
	 * stopRunState. If it is called on the loop's own thread, or after the loop has ended, it
	 * never returns. An active skip also delays the acknowledgement.
	 */
	void stopRunState() {
		this.stopFlg = true;
		this.stopRunState = false;
		while (!this.stopRunState) {
			Thread.yield();
		}
	}

	/**
	 * Clearing both flags lets the loop go back to normal work and readies the handshake for the
	 * next stop.
	 */
	void resumeRunState() {
		this.stopFlg = false;
		this.stopRunState = false;
	}

	/**
	 * ゲームを開始する
	 */
	void init() {
		// The replay activity skips loading and new-game setup. It only marks the view as
		// initialised and draws.
		if (this.main.context.checkReplayActivity()) {
			this.initFlg = true;
			drawView();
			return;
		}

		// System data is loaded first, then a fresh game is built, then a saved game is laid over
		// it. A failed load resets to a fresh game again. With saving turned off, any leftover
		// save files are deleted.
		loadSystemData();

		newgameInit();
		if (this.main.settings.getSave()) {
			if (!loadData()) {
				// 読み込みに失敗したら新しいゲームを開始する
				newgameInit();
			}
			if (this.main.engine.getPlaying()) {
				// ゲームの途中なら広告非表示
				this.main.context.setShowBanner(false);
			}
		} else {
			deleteData();
		}
		// initFlg must be set before drawView, because drawView returns false without drawing
		// while initFlg is false.
		this.initFlg = true;

		drawView();
		newgameInitEnd();
	}

	/**
	 * Exceptions from a frame or from process are swallowed so the loop keeps going. process runs
	 * on every pass in which drawAnimation draws nothing, including when the type is AT_NOTHING.
	 */
	void animation() {
		try {
			if (!drawAnimation()) {
				process();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * アニメーションを描画する
	 */
	boolean drawAnimation() {
		// Returns true while a frame was drawn and the motion is still running. false means the
		// motion finished, was skipped or there is none, and the caller then runs process. A
		// pending save forces every animation to be skipped.
		if (this.skipAnimationFlg) {
			return false;
		}
		if (this.skipReplayFlg) {
			return false;
		}
		if (this.saveFlg) {
			// 保存・終了になった際は、全てのアニメーションを省略する
			return false;
		}
		switch (this.anmManager.getType()) {
		case AT_NOTHING:
			return false;
		case AT_DEAL:
			return animationDeal();
		case AT_FLIP:
			return animationFlip();
		case AT_FLIP_ALL:
			return animationFlipAll();
		case AT_WAIT:
			return animationWait();
		case AT_MOVE:
			return animationMove();
		case AT_MOVE_ALL:
			return animationMoveAll();
		case AT_MOVE_ALL_TYPEB:
			return animationMoveAllTypeB();
		case AT_MOVE_ALL_TYPEC:
			return animationMoveAllTypeC();
		case AT_MOVE_ALL_TYPED:
			return animationMoveAllTypeD();
		case AT_FLIP_AND_MOVE:
			return animationFlipAndMove();
		case AT_SLIDE:
			return animationSlide();
		case AT_MOVE_IMAGE:
			return animationMoveImage();
		case AT_PLAY_CARD:
			return animationPlayCard();
		case AT_PLAY_CARD_FLIP:
			return animationPlayCardFlip();
		}
		return false;
	}

	/**
	 * ゲーム開始時
	 */
	void newgameInit() {
		// Stops sound, resets the animation to AT_NOTHING, lets the subclass set up the game and
		// AI, and clears skip and error flags. runState has no case for STATE_PLAY, so no turn
		// logic runs until another call sets a different state.
		if (this.main.soundManager != null) {
			this.main.soundManager.stop();
		}
		initAnimation();
		initNewgame(false);
		initBrain();
		this.state = STATE_PLAY;
		this.skipAnimationFlg = false;
		this.skipReplayFlg = false;
		this.errorNetFlg = false;
		this.newgameFlg = false;
		this.newLevelFlg = false;
	}

	/**
	 * ゲーム開始時の終了処理
	 */
	void newgameInitEnd() {
		// With a network opponent selected, setNet moves the state to STATE_NONE and starts
		// connecting before the subclass's end-of-setup hook runs.
		if (checkNet(false)) {
			// ネットワークの接続を行う
			setNet();
		}
		initNewgameEnd();
	}

	/**
	 * Newgameが指定されたときの処理
	 */
	public void newgame() {
		// Deletes the save first, so the abandoned game cannot be resumed after the reset.
		deleteData();
		newgameInit();
		drawView();
		newgameInitEnd();
	}

	/**
	 * スレッドを一時停止する
	 */
	public void pausePanelView() {
		// Synchronizing on this pairs with resumePanelView and getThinkState, which lock the same
		// object.
		synchronized (this) {
			this.pauseFlg = true;
			if (this.main.soundManager != null) {
				this.main.soundManager.pause();
			}
		}
	}

	/**
	 * スレッドを再開する
	 */
	public void resumePanelView() {
		// Draws first, using the current animation frame if one is running. If drawing fails, for
		// example when the surface is not ready, or while a message dialog is open, the view stays
		// paused. The animation resumes unless the user has stopped a replay.
		if (!drawView(true)) {
			return;
		}
		if (this.main.context.msgDialog != null) {
			return;
		}
		synchronized (this) {
			if (!this.pauseFlg) {
				return;
			}
			this.pauseFlg = false;
			if (this.main.soundManager != null) {
				this.main.soundManager.resume();
			}
		}
		if (!this.main.context.isReplayMode() || !this.replayStopFlg) {
			this.anmManager.resume();
		}
	}

	/**
	 * データ保存のフラグを設定する
	 */
	public void setSaveFlg() {
		// Does nothing when the subclass says there is nothing to save. Otherwise it forces the
		// animation to skip and stops sound, so the run loop soon reaches its save branch.
		if (!isSaved()) {
			return;
		}
		this.skipAnimationFlg = true;
		if (this.main.soundManager != null) {
			this.main.soundManager.stop();
		}
		this.saveFlg = true;
	}

	/**
	 * システムデータを保存
	 */
	public boolean saveSystemData() {
		// A failed write deletes the system data, so a partial file is not loaded on the next
		// start.
		try {
			this.main.save.saveSystemData();
		} catch (Exception e) {
			this.main.save.deleteSystemData();
			return false;
		}
		return true;
	}

	/**
	 * システムデータを読み込む
	 */
	public boolean loadSystemData() {
		try {
			// A missing file is not an error; the method returns true and nothing is loaded.
			if (this.main.save.existSystemData()) {
				this.main.save.loadSystemData();
			}
		} catch (Exception e) {
			this.main.save.deleteSystemData();
			return false;
		}
		return true;
	}

	/**
	 * データを保存
	 */
	public boolean saveData() {
		try {
			// When no game is in progress there is nothing to save, which counts as success. The
			// same happens while netFlg is set but the opponent setting is AI.
			if (!this.main.engine.getPlaying()) {
				// ゲーム中でなければ保存を行わない
				return true;
			}
			if (this.netFlg && this.main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
				return true;
			}
			// The game state is written first, then the log. Any exception deletes both and
			// returns false.
			this.main.save.saveData();

			this.main.log.saveData();
		} catch (Exception e) {
			deleteData();
			return false;
		}
		return true;
	}

	/**
	 * データを読み込む
	 */
	public boolean loadData() {
		// Each file is read only if it exists, and both files are deleted after reading, so a save
		// is resumed only once. An exception also deletes both and returns false.
		try {
			if (this.main.save.existData())
				this.main.save.loadData();
			if (this.main.log.existSaveFile())
				this.main.log.loadData();
			// 読み込んだデータのファイルは削除する
			deleteData();
		} catch (Exception e) {
			deleteData();
			return false;
		}
		return true;
	}

	/**
	 * データを削除
	 */
	public void deleteData() {
		this.main.save.deleteData();
		this.main.log.deleteSaveFile();
	}

	/**
	 * オンライン通知を確認するタイマの初期化を行う
	 */
	public void initOnlineNotify() {
		// Setting forceCheck makes the first check after init run without waiting out the 15
		// second interval.
		this.onlineNotifyTime = System.currentTimeMillis();
		this.onlineNotifyInitFlg = false;
		this.onlineNotifyForceCheck = true;
	}

	/**
	 * オンライン通知を強制的に読み込む
	 */
	public void forceOnlineNotify() {
		this.onlineNotifyForceCheck = true;
	}

	/**
	 * オンライン通知の読み込みを行う（15秒以内は不可）
	 */
	void checkOnlineNotify() {
		// Returns early before init, while a notifier is being created, while the current notifier
		// is still checking, or within 15 s of the last start unless a check is forced. The first
		// check runs as soon as the game is initialised.
		try {
			if (!this.initFlg)
				return;
			if (this.onlineNotifyInitFlg) {
				return;
			}
			long time = System.currentTimeMillis();
			if (this.onlineNotify != null) {
				if (this.onlineNotify.getCheckFlg()) {
					return;
				}
				if (!this.onlineNotifyForceCheck && time - this.onlineNotifyTime < 15000) {
					return;
				}
			}
			// The timers and the pending flag are updated before posting, so the next pass does
			// not post a second request. The new thread only posts to the UI handler, so
			// createOnlineNotify runs on the handler's thread.
			this.onlineNotifyTime = time;
			this.onlineNotifyInitFlg = true;
			this.onlineNotifyForceCheck = false;
			new Thread(new Runnable() {
				public void run() {
					GeneralPanelView.this.main.context.handler.post(new Runnable() {
						public void run() {
							createOnlineNotify();
						}
					});
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * オンライン通知を作成する
	 */
	void createOnlineNotify() {
		try {
			// onlineNotifyInitFlg is cleared only after execute returns. Until then,
			// checkOnlineNotify starts no new request.
			this.onlineNotify = new NetOnlineNotify(this.main);
			this.onlineNotify.execute();
			this.onlineNotifyInitFlg = false;
		} catch (Exception e) {
		}
	}

	/**
	 * 対戦相手の設定に応じてネットワークを準備する
	 */
	public void setNet() {
		// STATE_NONE stops runState from dispatching while the connection is being prepared. An AI
		// opponent selects none of the branches below.
		this.state = STATE_NONE;

		if (this.main.settings.getOpponent() == GameSettings.OPPONENT_BLUETOOTH) {
			setBluetooth();

		} else if (this.main.settings.getOpponent() == GameSettings.OPPONENT_TCPIP) {
			setTCPIP();

		} else if (this.main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PRIVATE) {
			setOnlinePrivate();

		} else if (this.main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PUBLIC) {
			setOnlinePublic();
		}
	}

	public void setBluetooth() {
		// The worker thread only posts to the UI handler, so choosing main.net, init with the
		// player number, and prepare all run on the handler thread. Until then, main.net keeps its
		// previous value.
		new Thread(new Runnable() {
			public void run() {
				GeneralPanelView.this.main.context.handler.post(new Runnable() {
					public void run() {
						GeneralPanelView.this.main.net = GeneralPanelView.this.main.bluetooth;
						GeneralPanelView.this.main.net.init(GeneralPanelView.this.main.settings.getPlayerNumber());
						GeneralPanelView.this.main.net.prepare();
					}
				});
			}
		}).start();
	}

	void stopBluetooth() {
		// Errors during cleanup are ignored. If Bluetooth is on and the setting to turn it on is
		// active, a prompt to disable it is shown instead of finishing the activity.
		if (this.main.bluetooth != null) {
			try {
				this.main.bluetooth.clean();
			} catch (Exception e) {
			}
			// Bluetoothを有効にしている場合
			if (this.main.bluetooth.isEnabled() && this.main.settings.getTurningOn()) {
				this.main.bluetooth.showDisableBluetoothMessage();
				return;
			}
		}

		this.main.context.finishMain();
	}

	public void setTCPIP() {
		new Thread(new Runnable() {
			public void run() {
				GeneralPanelView.this.main.context.handler.post(new Runnable() {
					public void run() {
						GeneralPanelView.this.main.net = GeneralPanelView.this.main.tcpip;
						GeneralPanelView.this.main.net.init(GeneralPanelView.this.main.settings.getPlayerNumber());
						GeneralPanelView.this.main.net.prepare();
					}
				});
			}
		}).start();
	}

	/**
	 * Unlike stopBluetooth, this only cleans up; it never finishes the activity.
	 */
	void stopTCPIP() {
		if (this.main.tcpip != null) {
			try {
				this.main.tcpip.clean();
			} catch (Exception e) {
			}
		}
	}

	public void setOnlinePrivate() {
		new Thread(new Runnable() {
			public void run() {
				GeneralPanelView.this.main.context.handler.post(new Runnable() {
					public void run() {
						GeneralPanelView.this.main.net = GeneralPanelView.this.main.onlinePrivate;
						GeneralPanelView.this.main.net.init(GeneralPanelView.this.main.settings.getPlayerNumber());
						GeneralPanelView.this.main.net.prepare();
					}
				});
			}
		}).start();
	}

	void stopOnlinePrivate() {
		if (this.main.onlinePrivate != null) {
			try {
				this.main.onlinePrivate.clean();
			} catch (Exception e) {
			}
		}
	}

	public void setOnlinePublic() {
		new Thread(new Runnable() {
			public void run() {
				GeneralPanelView.this.main.context.handler.post(new Runnable() {
					public void run() {
						GeneralPanelView.this.main.net = GeneralPanelView.this.main.onlinePublic;
						GeneralPanelView.this.main.net.init(GeneralPanelView.this.main.settings.getPlayerNumber());
						GeneralPanelView.this.main.net.prepare();
					}
				});
			}
		}).start();
	}

	void stopOnlinePublic() {
		if (this.main.onlinePublic != null) {
			try {
				this.main.onlinePublic.clean();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * ネットワークの接続を許可する
	 */
	boolean checkNet() {
		return checkNet(true);
	}

	/**
	 * Replay mode never uses the network. A network opponent setting returns true whatever the
	 * connection state. For other settings it returns true only when checkconnect is set and
	 * netFlg is on; callers passing false consider the setting alone.
	 */
	boolean checkNet(boolean checkconnect) {
		if (this.main.context.isReplayMode()) {
			return false;
		}
		if (this.main.settings.getOpponent() == GameSettings.OPPONENT_BLUETOOTH || this.main.settings.getOpponent() == GameSettings.OPPONENT_TCPIP
				|| this.main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PRIVATE
				|| this.main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PUBLIC) {
			return true;
		}
		return (checkconnect && this.netFlg);
	}

	/**
	 * オンラインサービスを利用するかを取得する
	 */
	boolean checkNetOnline() {
		// The opponent setting is checked first. Otherwise an active connection counts only when
		// main.net is one of the two online service classes.
		if (this.main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PRIVATE
				|| this.main.settings.getOpponent() == GameSettings.OPPONENT_ONLINE_PUBLIC) {
			return true;
		}
		if (!this.netFlg) {
			return false;
		}
		if (this.main.net == null) {
			return false;
		}
		if (this.main.net instanceof NetOnlineServicePrivate) {
			return true;
		}
		if (this.main.net instanceof NetOnlineServicePublic) {
			return true;
		}
		return false;
	}

	/**
	 * ネットワークに接続しているか否かを取得する
	 */
	boolean checkNetConnection() {
		if (this.main.net == null) {
			return false;
		}
		return this.main.net.isConnected();
	}

	/**
	 * ネットワークの接続が切れた場合の処理を行う
	 */
	void errorNet() {
		// errorNetFlg makes this run once until newgameInit or initState clears it. It halts the
		// state machine, shows the lost-connection message and hands off to the subclass.
		if (this.main.isFinished())
			return;

		if (this.errorNetFlg)
			return;
		this.errorNetFlg = true;

		this.state = STATE_NONE;

		if (this.main.net != null) {
			this.main.net.showLostConnectionMessage();
		}
		doNetError();
	}

	/**
	 * Hit-testing uses the positions set by the last drawForeground. Slot 3 holds either Online or
	 * Rules depending on the connection, matching what was drawn. In replay mode, a touch on a
	 * disabled button is consumed without action. Touches that miss the bar, or any touch when the
	 * bar is disabled, go to clickEvent.
	 */
	public void touchEvent(int x, int y) {
		if (this.main.isFinished())
			return;

		if (this.main.settings.getButtonPosition() != GameSettings.BUTTON_POSITION_DISABLE) {
			if (!this.main.context.isReplayMode()) {
				if (this.bmpBtnNewgame.containsPos(x, y)) {
					clickNewgame(true);
					return;
				}
				if (this.bmpBtnOptions.containsPos(x, y)) {
					clickOptions();
					return;
				}
				if (this.bmpBtnOpponents.containsPos(x, y)) {
					clickOpponents();
					return;
				}
				if (!checkNetConnection() && this.bmpBtnOnline.containsPos(x, y)) {
					clickOnline();
					return;
				}
				if (checkNetConnection() && this.bmpBtnRules.containsPos(x, y)) {
					clickRules();
					return;
				}
				if (this.bmpBtnQuit.containsPos(x, y)) {
					clickQuit();
					return;
				}
			} else {
				if (this.bmpBtnNewgame.containsPos(x, y)) {
					clickReplayNewgame(true);
					return;
				}
				if (this.bmpBtnOptions.containsPos(x, y)) {
					clickReplayOptions();
					return;
				}
				if (this.bmpBtnRules.containsPos(x, y)) {
					clickRules();
					return;
				}
				if (this.bmpAreaReplayPlay.containsPos(x, y)) {
					if (checkReplayPlay()) {
						clickReplayPlay();
					}
					return;
				}
				if (this.bmpBtnReplayBack.containsPos(x, y)) {
					if (checkReplayBack()) {
						clickReplayBack();
					}
					return;
				}
				if (this.bmpBtnReplayNext.containsPos(x, y)) {
					if (checkReplayNext()) {
						clickReplayNext();
					}
					return;
				}
				if (this.bmpBtnQuit.containsPos(x, y)) {
					clickReplayQuit();
					return;
				}
			}
		}
		clickEvent(x, y);
	}

	/**
	 * 思考中の状態を取得する
	 */
	int getThinkState() {
		// Turn 1 is the local player's turn. Any other turn value is reported as the AI's turn,
		// and game end takes priority over both.
		synchronized (this) {
			if (this.state == STATE_GAMEEND) {
				return STATE_GAMEEND;
			}
			// The engine turn is read under this view's own lock, the same one pausePanelView
			// uses.
			if (this.main.engine.getTurn() == 1) {
				// 自分のターン
				return STATE_MYTURN;
			} else {
				return STATE_AITURN;
			}
		}
	}

	/**
	 * 終了を選択した際の処理を行う
	 */
	public boolean clickQuit() {
		// 既に終了処理中
		if (this.main.destroy) {
			// destroy means a quit is already under way, so a second request is ignored. With
			// confirmation enabled, dialog 3 is shown and false is returned; otherwise main.quit
			// runs immediately.
			return false;
		}

		if (this.main.settings.getConfirm()) {
			this.main.context.showDialog(R.string.menu_quit, R.string.msg_quit, 3);
			return false;

		} else {
			this.main.quit();
			return true;
		}
	}

	/**
	 * 新しくゲームを開始する際の処理を行う
	 */
	public boolean clickNewgame(boolean checkConfirm) {
		// If a network opponent is selected but not connected, the button reconnects instead of
		// starting a game. Otherwise it either shows confirm dialog 1 or sets newgameFlg, which
		// the run loop acts on.
		if (this.main.isFinished()) {
			return false;
		}

		// 対戦（ネットワーク）
		if (checkNet(false) && !checkNetConnection()) {
			setNet();
			return true;
		}
		if (checkConfirm && this.main.settings.getConfirm()) {
			this.main.context.showDialog(R.string.menu_restart, R.string.msg_restart, 1);
			return false;

		} else {
			this.newgameFlg = true;
			return true;
		}
	}

	/**
	 * メニューを選択した際の処理を行う
	 */
	public void clickOptions() {
		// 既に終了処理中
		if (this.main.destroy) {
			return;
		}
		this.main.context.showPreference();
	}

	/**
	 * 対戦相手ボタンを選択時の処理を行う
	 */
	abstract void clickOpponents();

	/**
	 * ルール表示ボタンを選択した際の処理を行う
	 */
	abstract void clickRules();

	/**
	 * オンライン対戦を選択した際の処理を行う
	 */
	public void clickOnline() {
		if (this.main.isFinished()) {
			return;
		}
		// Always starts a public online match, whatever the opponent setting is.
		setOnlinePublic();
	}

	/**
	 * タッチイベントの処理を行う
	 */
	abstract boolean clickEvent(int x, int y);

	/**
	 * ネット切断通知後の処理を行う
	 */
	abstract void doNetError();

	/**
	 * replayの終了処理
	 */
	public boolean clickReplayQuit() {
		return clickQuit();
	}

	/**
	 * リプレイを新しく開始する
	 */
	public boolean clickReplayNewgame(boolean confirm) {
		// The same flow as clickNewgame, without the network check, because replays never use the
		// network.
		if (this.main.isFinished()) {
			return false;
		}

		if (confirm && this.main.settings.getConfirm()) {
			this.main.context.showDialog(R.string.menu_restart, R.string.msg_restart, 1);
			return false;

		} else {
			this.newgameFlg = true;
			return true;
		}
	}

	/**
	 * リプレイ画面のメニューを選択した際の処理を行う
	 */
	public void clickReplayOptions() {
		if (this.main.isFinished()) {
			return;
		}
		this.main.context.showPreference();
	}

	/**
	 * リプレイ画面の再生ボタンを選択時の処理を行う
	 */
	abstract void clickReplayPlay();

	/**
	 * リプレイ画面の一つ前に戻るボタンを選択時の処理を行う
	 */
	abstract void clickReplayBack();

	/**
	 * リプレイ画面の一つ後に進むボタンを選択時の処理を行う
	 */
	abstract void clickReplayNext();

	/**
	 * リプレイ画面の再生ボタンをクリック可能か否かを取得する
	 */
	abstract boolean checkReplayPlay();

	/**
	 * リプレイ画面の一つ前に戻るボタンをクリック可能か否かを取得する
	 */
	abstract boolean checkReplayBack();

	/**
	 * リプレイ画面の一つ後に進むボタンをクリック可能か否かを取得する
	 */
	abstract boolean checkReplayNext();

	/**
	 * Sets the flag under the holder lock; the run loop draws it on its next pass through
	 * checkInitDrawView.
	 */
	public void forceDrawView() {
		synchronized (this.main.getHolder()) {
			this.initDrawViewFlg = true;
		}
	}

	/**
	 * 画面を描画する
	 */
	public boolean drawView() {
		// Any exception counts as a failed draw and returns false.
		try {
			return drawView(false);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns false before init or while finishing, and true without drawing while a replay skip
	 * is running. With checkInitView during an animation that has started, the current animation
	 * frame is redrawn instead of the still layout. The layout is drawn under the engine lock, so
	 * game state cannot change mid-draw for code that locks the engine. initDrawViewFlg is cleared
	 * only after a successful draw.
	 */
	public boolean drawView(boolean checkInitView) {
		try {
			if (!this.initFlg) {
				return false;
			}
			if (this.main.isFinished()) {
				return false;
			}
			if (this.skipReplayFlg) {
				return true;
			}
			if (checkInitView) {
				if (this.state == STATE_ANIMATION && !this.anmManager.isInit() && !this.anmManager.isStopping()) {
					if (drawAnimation()) {
						return true;
					}
				}
			}
			synchronized (this.main.getHolder()) {
				Canvas c = this.main.getHolder().lockCanvas();
				if (c == null) {
					return false;
				}
				try {
					drawBackground(c);
					synchronized (this.main.engine) {
						drawLayout(c);
					}
					drawForeground(c);
					this.initDrawViewFlg = false;
				} finally {
					this.main.getHolder().unlockCanvasAndPost(c);
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	abstract void drawLayout(Canvas c);

	abstract void drawLayoutForeground(Canvas c);

	/**
	 * 前面部分を描画する
	 */
	void drawForeground(Canvas c) {
		// Buttons are laid out left to right, each as wide as the new-game button, and Quit is
		// placed at the right edge. The subclass's foreground is drawn before the bar.
		drawLayoutForeground(c);
		if (this.main.settings.getButtonPosition() != GameSettings.BUTTON_POSITION_DISABLE) {
			int width = this.bmpBtnNewgame.getWidth();
			int height = this.bmpBtnNewgame.getHeight();
			int y;
			if (this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_TOP) {
				y = 0;
			} else if (this.main.settings.getButtonPosition() == GameSettings.BUTTON_POSITION_BOTTOM) {
				y = this.main.getCanvasHeight() - height;
			} else {
				y = 0;
			}
			Paint p = new Paint();
			p.setColor(this.main.getResources().getColor(R.color.button_background));
			// The bar's background spans main.getWidth(), while Quit is placed from
			// getCanvasWidth().
			c.drawRect(new Rect(0, y, this.main.getWidth(), y + height), p);
			if (!this.main.context.isReplayMode()) {
				this.main.drawBitmapWithoutStart(c, this.bmpBtnNewgame, 0, y);
				this.main.drawBitmapWithoutStart(c, this.bmpBtnOptions, width, y);
				this.main.drawBitmapWithoutStart(c, this.bmpBtnOpponents, width * 2, y);
				if (!checkNetConnection()) {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnOnline, width * 3, y);
				} else {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnRules, width * 3, y);
				}
			} else {
				this.main.drawBitmapWithoutStart(c, this.bmpBtnNewgame, 0, y);
				this.main.drawBitmapWithoutStart(c, this.bmpBtnOptions, width, y);
				this.main.drawBitmapWithoutStart(c, this.bmpBtnRules, width * 2, y);
				// In landscape replay, the three navigation buttons are centered. For example,
				// with a canvas of 1280 and a button width of 160, x = (1280 − 480) / 2 = 400.
				int x = width * 3;
				if (this.main.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					// 横向きの場合は中央に配置
					x = (this.main.getCanvasWidth() - width * 3) / 2;
				}
				// リプレイモード
				if (checkReplayBack()) {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayBack, x, y);
				} else {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayBackDisable, x, y);
				}
				if (checkReplayPlay()) {
					if (this.replayStopFlg) {
						this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayPlay, x + width, y);
					} else {
						this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayStop, x + width, y);
					}
				} else {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayStopDisable, x + width, y);
				}
				// The touch area follows the play/stop slot on every frame.
				this.main.setPositionWithoutStart(this.bmpAreaReplayPlay, x + width, y);
				if (checkReplayNext()) {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayNext, x + width * 2, y);
				} else {
					this.main.drawBitmapWithoutStart(c, this.bmpBtnReplayNextDisable, x + width * 2, y);
				}
			}
			this.main.drawBitmapWithoutStart(c, this.bmpBtnQuit, this.main.getCanvasWidth() - width, y);
		}
	}

	/**
	 * 背景描画に使う
	 */
	void drawBackground(Canvas c) {
		// The image is drawn unscaled at the origin. A custom setting builds the color from its
		// RGB parts, and any other setting takes its color from the BackgroundColor table.
		if (this.main.settings.getBackgroundColor() >= GameSettings.BACKGROUND_IMAGE1) {
			c.drawBitmap(this.bmpBackground.getBitmap(), 0, 0, null);

		} else {
			int id = this.main.settings.getBackgroundColor();
			int color;
			if (id == GameSettings.BACKGROUND_CUSTOM) {
				int red = this.main.settings.getBackgroundColorRed();
				int green = this.main.settings.getBackgroundColorGreen();
				int blue = this.main.settings.getBackgroundColorBlue();
				color = Color.rgb(red, green, blue);
			} else {
				color = BackgroundColor.getColor(id);
			}
			c.drawColor(color);
		}
	}

	/**
	 * 通知メッセージを表示する
	 */
	void drawNotification(Canvas c, String text) {
		// Start and end share the same y value, so the text runs horizontally along the top-left
		// offset, as wide as the padded text.
		TextPaint tp = getInfoLineTextPaint(getFontSizeInfo());
		int width = getInfoLineTextWidth(tp, text);
		int height = getInfoLineTextHeight(tp);
		int startX = this.main.getDiffX();
		int startY = this.main.getDiffY();
		int endX = this.main.getDiffX() + width;
		int endY = this.main.getDiffY();
		drawInfoLineText(c, tp, text, width, height, startX, startY, endX, endY);
	}

	/**
	 * 背景付きで文字を線に沿って描画する
	 */
	void drawInfoLineText(Canvas c, TextPaint tp, String text, int width, int height, int startX, int startY, int endX, int endY) {
		// The direction follows the y values: increasing runs down, decreasing runs up, equal runs
		// sideways. For vertical text the box swaps width and height. The paint is center-aligned,
		// so with an offset of 0 along the path the text is centered on the line. For horizontal
		// text, the ascent offset pushes the baseline down so the glyphs sit inside the box below
		// the line.
		if (text == null || text.equals("")) {
			return;
		}
		Paint.FontMetrics fm = tp.getFontMetrics();
		Rect rect;
		int move;
		if (startY < endY) {
			// 縦方向（下向き）
			rect = new Rect(startX, startY, startX + height, startY + width);
			move = -(int) Math.abs(fm.descent);
		} else if (startY > endY) {
			// 縦方向（上向き）
			rect = new Rect(endX - height, endY, endX + height, endY + width);
			move = -(int) Math.abs(fm.descent);
		} else {
			// 横方向
			rect = new Rect(startX, startY, startX + width, startY + height);
			move = (int) Math.abs(fm.ascent);
		}

		Paint paint = new Paint();
		paint.setColor(this.main.getResources().getColor(R.color.info_line_background));
		c.drawRect(rect, paint);

		Path path = new Path();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		c.drawTextOnPath(text, path, 0, move, tp);
	}

	/**
	 * 文字列の幅を取得する
	 */
	int getInfoLineTextWidth(TextPaint tp, String text) {
		int padding = getInfoLineTextPadding(tp);
		// Example: a measured width of 100.3 rounds up to 101, and with padding 5 on each side the
		// result is 111.
		return (int) Math.ceil(tp.measureText(text)) + padding * 2;
	}

	/**
	 * 文字列の高さを取得する
	 */
	int getInfoLineTextHeight(TextPaint tp) {
		return getFontHeight(tp);
	}

	/**
	 * 余白を取得する
	 */
	int getInfoLineTextPadding(TextPaint tp) {
		// Padding is never below 1. A height of 25 gives 5, while a height of 4 gives 0, which
		// becomes 1.
		int height = getFontHeight(tp);
		if (height == 0) {
			return 1;
		}

		int padding = height / INFO_LINE_PADDING_RATE;
		if (padding == 0) {
			return 1;
		}
		return padding;
	}

	/**
	 * ペイントを取得する
	 */
	TextPaint getInfoLineTextPaint(int size) {
		// The paint is center-aligned, which is what drawInfoLineText relies on to center text
		// along its path.
		TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setTextAlign(Paint.Align.CENTER);
		tp.setStrokeWidth(0);
		tp.setStyle(Paint.Style.FILL);
		tp.setColor(this.main.getResources().getColor(R.color.info_line_text));
		tp.setTextSize(size);
		return tp;
	}

	/**
	 * フォントサイズを初期化する
	 */
	public void initFontSize() {
		// 0 means the size has not been computed yet. Both getters compute it lazily and cache it.
		this.fontSizeName = 0;
		this.fontSizeInfo = 0;
	}

	/**
	 * プレイヤーの名前のフォントサイズを取得する
	 */
	int getFontSizeName() {
		if (this.fontSizeName > 0) {
			return this.fontSizeName;
		}

		// The text size is measured at size 1 and then searched upward. Example: a name-size
		// setting of 12 at density 2.0 targets 24 px, and checkFontSize returns the first text
		// size whose height reaches 24.
		TextPaint tp = getInfoLineTextPaint(1);
		DisplayMetrics dm = this.main.getResources().getDisplayMetrics();
		// 設定値に画面密度を掛けてピクセルに合わせる
		int targetHeight = (int) ((float) this.main.settings.getPlayerNameSize() * dm.density);
		this.fontSizeName = checkFontSize(tp, targetHeight);

		return this.fontSizeName;
	}

	/**
	 * 情報文字列のフォントサイズを取得する
	 */
	int getFontSizeInfo() {
		if (this.fontSizeInfo > 0) {
			return this.fontSizeInfo;
		}

		TextPaint tp = getInfoLineTextPaint(1);
		// The target height comes from a dimension resource, already in pixels, so no density
		// scaling is needed.
		int targetHeight = this.main.getResources().getDimensionPixelSize(R.dimen.info_line_height);
		this.fontSizeInfo = checkFontSize(tp, targetHeight);
		return this.fontSizeInfo;
	}

	/**
	 * フォントの大きさからテキストサイズを取得する
	 */
	int checkFontSize(TextPaint tp, int h) {
		// A linear search from size 1 returns the first size whose rounded-up ascent plus descent
		// reaches h. A target of 0 or less returns 1.
		int deltaSize = 1;
		while (true) {
			tp.setTextSize(deltaSize);
			int textHeight = getFontHeight(tp);
			if (h <= textHeight) {
				break;
			}
			deltaSize++;
		}
		return deltaSize;
	}

	/**
	 * フォント高さを取得する
	 */
	int getFontHeight(TextPaint tp) {
		Paint.FontMetrics fm = tp.getFontMetrics();
		// Example: an ascent of −18.6 and a descent of 4.9 sum to 23.5, which rounds up to 24.
		return (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent));
	}

	/**
	 * アニメーションを初期化する
	 */
	void initAnimation() {
		// With AT_NOTHING, drawAnimation returns false, so process runs directly without drawing
		// frames.
		this.anmManager.init(AT_NOTHING, 0);
	}

	/**
	 * アニメーションを開始する
	 */
	void startAnimation() {
		// Only switches the state. The next runState enters the animation branch, which starts
		// anmManager's clock if it is still in its init state.
		this.state = STATE_ANIMATION;
	}

	void setMotionFlip(Card card, DrawBitmap sb) {
		setMotionFlip(card, sb, AM_FRONT);
	}

	void setMotionFlip(Card card, DrawBitmap sb, int type) {
		setMotionFlip(card, sb, type, false, 0, 0);
	}

	/**
	 * Copies the bitmap's position at the time of the call, so later moves of sb do not affect the
	 * flip. A fresh layout holder is made each time.
	 */
	void setMotionFlip(Card card, DrawBitmap sb, int type, boolean rotation, float angleFrom, float angleTo) {
		this.mFlip.card = card;
		this.mFlip.sx = sb.getPosX();
		this.mFlip.sy = sb.getPosY();
		this.mFlip.type = type;
		this.mFlip.rotation = rotation;
		this.mFlip.angleFrom = angleFrom;
		this.mFlip.angleTo = angleTo;

		this.mFlipLayout = new MotionFlipLayout();
	}

	boolean animationFlip() {
		// The drawn ratio is clamped to [0, 1], but the end test uses the raw value. So the frame
		// at exactly 1 is drawn once more before false is returned.
		setMotion();
		if (this.motionTimeFlip == 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(this.motionTimeFlip);
		if (ratio > 1f) {
			this.mFlip.ratio = 1f;
		} else if (ratio < 0f) {
			this.mFlip.ratio = 0f;
		} else {
			this.mFlip.ratio = ratio;
		}

		drawMotionFlip(this.mFlip);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionFlip(GeneralPanelView.MotionFlip m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				// The flip layout is always computed, so mFlipLayout is current in AM_LAYOUT mode
				// too, when drawLayout has to place the card.
				setMotionFlipLayout(m.card, m.sx, m.sy, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				if (m.type != AM_LAYOUT) {
					float angle = getAngle(m.angleFrom, m.angleTo, m.ratio);
					// reverse means this half of the flip shows the back. The width scales by rate
					// while the height stays at 1.
					if (this.mFlipLayout.reverse) {
						this.main.drawBitmapResizeWithoutRatio(c, this.bmpCardBack, this.mFlipLayout.posX, this.mFlipLayout.posY,
								this.mFlipLayout.rate, 1f, m.rotation, angle);
					} else {
						this.main.drawBitmapResizeWithoutRatio(c, getDrawBitmapCard(m.card), this.mFlipLayout.posX,
								this.mFlipLayout.posY, this.mFlipLayout.rate, 1f, m.rotation, angle);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] sb) {
		setMotionFlipAll(card, sb, AM_FRONT, null, null, null);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] sb, int type) {
		setMotionFlipAll(card, sb, type, null, null, null);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] sb, int type, boolean[] rotation, float[] angleFrom,
			float[] angleTo) {
		// The arrays are sized by the card count, so sb must be at least that long. When rotation
		// or angle arrays are null, each card gets no rotation and angle 0.
		this.mFlipAll.card = new Card[card.length];
		this.mFlipAll.sx = new int[card.length];
		this.mFlipAll.sy = new int[card.length];
		this.mFlipAll.rotation = new boolean[card.length];
		this.mFlipAll.angleFrom = new float[card.length];
		this.mFlipAll.angleTo = new float[card.length];

		for (int i = 0; i < card.length; i++) {
			this.mFlipAll.card[i] = card[i];
			this.mFlipAll.sx[i] = sb[i].getPosX();
			this.mFlipAll.sy[i] = sb[i].getPosY();
			if (rotation == null) {
				this.mFlipAll.rotation[i] = false;
			} else {
				this.mFlipAll.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				this.mFlipAll.angleFrom[i] = 0;
			} else {
				this.mFlipAll.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				this.mFlipAll.angleTo[i] = 0;
			} else {
				this.mFlipAll.angleTo[i] = angleTo[i];
			}
		}

		this.mFlipAll.type = type;

		this.mFlipAllLayout = new MotionFlipAllLayout();
	}

	boolean animationFlipAll() {
		setMotion();
		if (this.motionTimeFlip == 0) {
			return false;
		}
		// An empty card list has nothing to flip and is treated as finished.
		if (this.mFlipAll.card.length == 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(this.motionTimeFlip);
		if (ratio > 1f) {
			this.mFlipAll.ratio = 1f;
		} else if (ratio < 0f) {
			this.mFlipAll.ratio = 0f;
		} else {
			this.mFlipAll.ratio = ratio;
		}

		drawMotionFlipAll(this.mFlipAll);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionFlipAll(GeneralPanelView.MotionFlipAll m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				float[] angle = new float[m.card.length];
				for (int i = 0; i < m.card.length; i++) {
					angle[i] = getAngle(m.angleFrom[i], m.angleTo[i], m.ratio);
				}
				// All cards share one progress value, so reverse and rate come out the same for
				// each card. Only the positions and angles differ.
				setMotionFlipAllLayout(m.card, m.sx, m.sy, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				if (m.type != AM_LAYOUT) {
					for (int i = 0; i < m.card.length; i++) {
						if (this.mFlipAllLayout.reverse) {
							this.main.drawBitmapResizeWithoutRatio(c, this.bmpCardBack, this.mFlipAllLayout.posX[i],
									this.mFlipAllLayout.posY[i], this.mFlipAllLayout.rate, 1f, m.rotation[i], angle[i]);

						} else {
							this.main.drawBitmapResizeWithoutRatio(c, getDrawBitmapCard(m.card[i]), this.mFlipAllLayout.posX[i],
									this.mFlipAllLayout.posY[i], this.mFlipAllLayout.rate, 1f, m.rotation[i], angle[i]);
						}
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionWait(long time) {
		this.mWait.time = time;
		this.mWait.draw = false;
	}

	/**
	 * A time of zero or less skips the wait. The still screen is drawn only once, and the draw
	 * flag suppresses identical redraws on later passes. A forced redraw resets the flag and
	 * clears initDrawViewFlg here, because checkInitDrawView does not redraw during an animation.
	 */
	boolean animationWait() {
		if (this.mWait.time <= 0) {
			return false;
		}

		// drawViewから待ち時間が呼び出される際
		if (this.initDrawViewFlg) {
			this.mWait.draw = false;
			this.initDrawViewFlg = false;
		}

		// The raw ratio is compared with 1 without clamping, since nothing is interpolated during
		// a wait.
		float ratio = this.anmManager.runningRate(this.mWait.time);

		drawMotionWait(this.mWait);
		if (ratio > 1f) {
			return false;
		}
		this.mWait.draw = true;
		return true;
	}

	void drawMotionWait(GeneralPanelView.MotionWait m) {
		if (m.draw) {
			return;
		}
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				drawLayout(c);
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionMove(Card card, DrawBitmap sb, DrawBitmap eb) {
		setMotionMove(card, sb, eb, AM_FRONT, false, 0, 0);
	}

	void setMotionMove(Card card, DrawBitmap sb, DrawBitmap eb, int type) {
		setMotionMove(card, sb, eb, type, false, 0, 0);
	}

	/**
	 * Distance is the straight-line length from start to end. The layout holder is replaced under
	 * the holder lock, because drawing code reads it under that lock.
	 */
	void setMotionMove(Card card, DrawBitmap sb, DrawBitmap eb, int type, boolean rotation, float angleFrom, float angleTo) {
		this.mMove.card = card;
		this.mMove.sx = sb.getPosX();
		this.mMove.sy = sb.getPosY();
		this.mMove.ex = eb.getPosX();
		this.mMove.ey = eb.getPosY();
		this.mMove.distance = getDistance(this.mMove.sx, this.mMove.sy, this.mMove.ex, this.mMove.ey);
		this.mMove.type = type;
		this.mMove.rotation = rotation;
		this.mMove.angleFrom = angleFrom;
		this.mMove.angleTo = angleTo;

		synchronized (this.main.getHolder()) {
			this.mMoveLayout = new MotionMoveLayout();
		}
	}

	boolean animationMove() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mMove.distance == 0f) {
			return false;
		}

		// Duration scales with distance: time = motionTimeMove × distance / cardWidth. For
		// example, 65 ms × 240 / 80 = 195 ms. A result truncated to 0 skips the motion.
		int time = (int) ((float) (this.motionTimeMove) * (this.mMove.distance / (float) (this.cardWidth)));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mMove.ratio = 1f;
		} else if (ratio < 0f) {
			this.mMove.ratio = 0f;
		} else {
			this.mMove.ratio = ratio;
		}

		drawMotionMove(this.mMove);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionMove(GeneralPanelView.MotionMove m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				if (m.type == AM_LAYOUT) {
					// In layout mode the interpolated position is stored for drawLayout instead of
					// being drawn here.
					setMotionMoveLayout(m.card, m.sx, m.ex, m.sy, m.ey, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				} else {
					drawMotionCard(c, m.card, m.sx, m.ex, m.sy, m.ey, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb) {
		setMotionMoveAll(card, sb, eb, AM_FRONT, null, null, null);
	}

	/**
	 * アニメーションを設定する
	 */
	void setMotionMoveAll(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int type) {
		setMotionMoveAll(card, sb, eb, type, null, null, null);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int type, boolean[] rotation,
			float[] angleFrom, float[] angleTo) {
		this.mMoveAll.card = new Card[card.length];
		this.mMoveAll.sx = new int[card.length];
		this.mMoveAll.sy = new int[card.length];
		this.mMoveAll.ex = new int[card.length];
		this.mMoveAll.ey = new int[card.length];
		this.mMoveAll.distance = new float[card.length];
		this.mMoveAll.rotation = new boolean[card.length];
		this.mMoveAll.angleFrom = new float[card.length];
		this.mMoveAll.angleTo = new float[card.length];

		// The longest path sets the duration and every card shares one ratio, so all cards arrive
		// together and shorter paths move more slowly.
		float maxDistance = 0;
		for (int i = 0; i < card.length; i++) {
			this.mMoveAll.card[i] = card[i];
			this.mMoveAll.sx[i] = sb[i].getPosX();
			this.mMoveAll.sy[i] = sb[i].getPosY();
			this.mMoveAll.ex[i] = eb[i].getPosX();
			this.mMoveAll.ey[i] = eb[i].getPosY();
			this.mMoveAll.distance[i] = getDistance(this.mMoveAll.sx[i], this.mMoveAll.sy[i], this.mMoveAll.ex[i], this.mMoveAll.ey[i]);

			if (maxDistance < this.mMoveAll.distance[i]) {
				maxDistance = this.mMoveAll.distance[i];
			}
			if (rotation == null) {
				this.mMoveAll.rotation[i] = false;
			} else {
				this.mMoveAll.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				this.mMoveAll.angleFrom[i] = 0;
			} else {
				this.mMoveAll.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				this.mMoveAll.angleTo[i] = 0;
			} else {
				this.mMoveAll.angleTo[i] = angleTo[i];
			}
		}
		this.mMoveAll.maxDistance = maxDistance;
		this.mMoveAll.type = type;

		// The layout arrays match the card count, because setMotionMoveAllLayout writes into them
		// by card index.
		synchronized (this.main.getHolder()) {
			this.mMoveAllLayout = new GeneralPanelView.MotionMoveAllLayout();
			this.mMoveAllLayout.card = new Card[card.length];
			this.mMoveAllLayout.posX = new int[card.length];
			this.mMoveAllLayout.posY = new int[card.length];
			this.mMoveAllLayout.rotation = new boolean[card.length];
			this.mMoveAllLayout.angle = new float[card.length];
		}
	}

	boolean animationMoveAll() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mMoveAll.card.length == 0) {
			return false;
		}
		if (this.mMoveAll.maxDistance == 0f) {
			return false;
		}

		// Example: with a longest path of 160 and cardWidth 80 at MEDIUM, the group takes 65 × 2 =
		// 130 ms.
		int time = (int) ((float) (this.motionTimeMove) * (this.mMoveAll.maxDistance / (float) (this.cardWidth)));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mMoveAll.ratio = 1f;
		} else if (ratio < 0f) {
			this.mMoveAll.ratio = 0f;
		} else {
			this.mMoveAll.ratio = ratio;
		}

		drawMotionMoveAll(this.mMoveAll);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionMoveAll(GeneralPanelView.MotionMoveAll m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);

				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				for (int i = 0; i < m.card.length; i++) {
					if (m.type == AM_LAYOUT) {
						setMotionMoveAllLayout(m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio, i, m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					} else {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio, m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}

				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionMoveAllTypeB(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb) {
		setMotionMoveAllTypeB(card, sb, eb, AM_FRONT, null, null, null);
	}

	void setMotionMoveAllTypeB(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int type) {
		setMotionMoveAllTypeB(card, sb, eb, type, null, null, null);
	}

	/**
	 * The setup is the same as setMotionMoveAll. The difference is in drawing, where each card
	 * runs on its own distance-based duration, so short moves land early while the longest one
	 * sets the end.
	 */
	void setMotionMoveAllTypeB(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int type, boolean[] rotation,
			float[] angleFrom, float[] angleTo) {
		this.mMoveAllTypeB.card = new Card[card.length];
		this.mMoveAllTypeB.sx = new int[card.length];
		this.mMoveAllTypeB.sy = new int[card.length];
		this.mMoveAllTypeB.ex = new int[card.length];
		this.mMoveAllTypeB.ey = new int[card.length];
		this.mMoveAllTypeB.distance = new float[card.length];
		this.mMoveAllTypeB.rotation = new boolean[card.length];
		this.mMoveAllTypeB.angleFrom = new float[card.length];
		this.mMoveAllTypeB.angleTo = new float[card.length];

		float maxDistance = 0;
		for (int i = 0; i < card.length; i++) {
			this.mMoveAllTypeB.card[i] = card[i];
			this.mMoveAllTypeB.sx[i] = sb[i].getPosX();
			this.mMoveAllTypeB.sy[i] = sb[i].getPosY();
			this.mMoveAllTypeB.ex[i] = eb[i].getPosX();
			this.mMoveAllTypeB.ey[i] = eb[i].getPosY();
			this.mMoveAllTypeB.distance[i] = getDistance(this.mMoveAllTypeB.sx[i], this.mMoveAllTypeB.sy[i], this.mMoveAllTypeB.ex[i],
					this.mMoveAllTypeB.ey[i]);

			if (maxDistance < this.mMoveAllTypeB.distance[i]) {
				maxDistance = this.mMoveAllTypeB.distance[i];
			}
			if (rotation == null) {
				this.mMoveAllTypeB.rotation[i] = false;
			} else {
				this.mMoveAllTypeB.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				this.mMoveAllTypeB.angleFrom[i] = 0;
			} else {
				this.mMoveAllTypeB.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				this.mMoveAllTypeB.angleTo[i] = 0;
			} else {
				this.mMoveAllTypeB.angleTo[i] = angleTo[i];
			}
		}
		this.mMoveAllTypeB.maxDistance = maxDistance;
		this.mMoveAllTypeB.type = type;

		synchronized (this.main.getHolder()) {
			this.mMoveAllLayout = new GeneralPanelView.MotionMoveAllLayout();
			this.mMoveAllLayout.card = new Card[card.length];
			this.mMoveAllLayout.posX = new int[card.length];
			this.mMoveAllLayout.posY = new int[card.length];
			this.mMoveAllLayout.rotation = new boolean[card.length];
			this.mMoveAllLayout.angle = new float[card.length];
		}
	}

	boolean animationMoveAllTypeB() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mMoveAllTypeB.card.length == 0) {
			return false;
		}
		if (this.mMoveAllTypeB.maxDistance == 0f) {
			return false;
		}

		int time = (int) ((float) (this.motionTimeMove) * (this.mMoveAllTypeB.maxDistance / (float) (this.cardWidth)));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mMoveAllTypeB.ratio = 1f;
		} else if (ratio < 0f) {
			this.mMoveAllTypeB.ratio = 0f;
		} else {
			this.mMoveAllTypeB.ratio = ratio;
		}

		drawMotionMoveAllTypeB(this.mMoveAllTypeB);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionMoveAllTypeB(GeneralPanelView.MotionMoveAllTypeB m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);

				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				for (int i = 0; i < m.card.length; i++) {
					// A card with no distance has a time of 0 and is drawn at its end point (ratio
					// 1). Other cards cap at 1 once their own duration has passed.
					int time = (int) ((float) (this.motionTimeMove) * (m.distance[i] / (float) (this.cardWidth)));
					float ratio = 1f;
					if (time > 0)
						ratio = this.anmManager.runningRate(time);
					if (ratio >= 1f) {
						ratio = 1f;
					}
					if (m.type == AM_LAYOUT) {
						setMotionMoveAllLayout(m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], ratio, i, m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					} else {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], ratio, m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb) {
		setMotionMoveAllTypeC(card, sb, eb, AM_FRONT, null, null, null);
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int type) {
		setMotionMoveAllTypeC(card, sb, eb, type, null, null, null);
	}

	/**
	 * Stores one ratio per card, because each card starts at a different time.
	 */
	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int type,
			boolean[] rotation, float[] angleFrom, float[] angleTo) {
		this.mMoveAllTypeC.ratio = new float[card.length];
		this.mMoveAllTypeC.card = new Card[card.length];
		this.mMoveAllTypeC.sx = new int[card.length];
		this.mMoveAllTypeC.sy = new int[card.length];
		this.mMoveAllTypeC.ex = new int[card.length];
		this.mMoveAllTypeC.ey = new int[card.length];
		this.mMoveAllTypeC.distance = new float[card.length];
		this.mMoveAllTypeC.rotation = new boolean[card.length];
		this.mMoveAllTypeC.angleFrom = new float[card.length];
		this.mMoveAllTypeC.angleTo = new float[card.length];

		for (int i = 0; i < card.length; i++) {
			this.mMoveAllTypeC.card[i] = card[i];
			this.mMoveAllTypeC.sx[i] = sb[i].getPosX();
			this.mMoveAllTypeC.sy[i] = sb[i].getPosY();
			this.mMoveAllTypeC.ex[i] = eb[i].getPosX();
			this.mMoveAllTypeC.ey[i] = eb[i].getPosY();
			this.mMoveAllTypeC.distance[i] = getDistance(this.mMoveAllTypeC.sx[i], this.mMoveAllTypeC.sy[i], this.mMoveAllTypeC.ex[i],
					this.mMoveAllTypeC.ey[i]);
			if (rotation == null) {
				this.mMoveAllTypeC.rotation[i] = false;
			} else {
				this.mMoveAllTypeC.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				this.mMoveAllTypeC.angleFrom[i] = 0;
			} else {
				this.mMoveAllTypeC.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				this.mMoveAllTypeC.angleTo[i] = 0;
			} else {
				this.mMoveAllTypeC.angleTo[i] = angleTo[i];
			}
		}
		this.mMoveAllTypeC.type = type;

		synchronized (this.main.getHolder()) {
			this.mMoveAllLayout = new GeneralPanelView.MotionMoveAllLayout();
			this.mMoveAllLayout.card = new Card[card.length];
			this.mMoveAllLayout.posX = new int[card.length];
			this.mMoveAllLayout.posY = new int[card.length];
			this.mMoveAllLayout.rotation = new boolean[card.length];
			this.mMoveAllLayout.angle = new float[card.length];
		}
	}

	boolean animationMoveAllTypeC() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mMoveAllTypeC.card.length == 0) {
			return false;
		}
		boolean check = false;
		// At least one card must actually move; otherwise the motion is skipped.
		for (int i = 0; i < this.mMoveAllTypeC.distance.length; i++) {
			if (this.mMoveAllTypeC.distance[i] != 0f) {
				check = true;
			}
		}
		if (!check) {
			return false;
		}

		boolean finish = true;
		// The motion is finished only when every card has reached 1. Cards whose time truncates to
		// 0 count as already arrived.
		for (int i = 0; i < this.mMoveAllTypeC.card.length; i++) {
			int time = (int) ((float) (this.motionTimeMove) * (this.mMoveAllTypeC.distance[i] / (float) (this.cardWidth)));
			if (time <= 0) {
				this.mMoveAllTypeC.ratio[i] = 1f;
				continue;
			}

			// Card i starts motionTimeMoveDelay × i later. For example, at MEDIUM, card 2 starts
			// after 300 ms.
			float ratio = this.anmManager.runningRateWithDelay(time, this.motionTimeMoveDelay * i);
			if (ratio < 1f) {
				finish = false;
			}
			if (ratio < 0f) {
				ratio = 0f;
			} else if (ratio > 1f) {
				ratio = 1f;
			}
			this.mMoveAllTypeC.ratio[i] = ratio;
		}

		drawMotionMoveAllTypeC(this.mMoveAllTypeC);
		if (finish) {
			return false;
		}
		return true;
	}

	void drawMotionMoveAllTypeC(GeneralPanelView.MotionMoveAllTypeC m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);

				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				// Arrived cards are drawn first in index order, then moving cards in reverse order
				// so lower-index cards end up on top. layoutCnt packs the layout arrays in this
				// drawing order, so a layout index can differ from the card index.
				int layoutCnt = 0;
				for (int i = 0; i < m.card.length; i++) {
					if (m.ratio[i] != 1f) {
						continue;
					}
					if (m.type == AM_LAYOUT) {
						setMotionMoveAllLayout(m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], layoutCnt, m.rotation[i],
								m.angleFrom[i], m.angleTo[i]);
						layoutCnt++;
					} else {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				for (int i = m.card.length - 1; i >= 0; i--) {
					if (m.ratio[i] == 1f) {
						continue;
					}
					if (m.type == AM_LAYOUT) {
						setMotionMoveAllLayout(m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], layoutCnt, m.rotation[i],
								m.angleFrom[i], m.angleTo[i]);
						layoutCnt++;
					} else {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionMoveAllTypeD(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int[] delay) {
		setMotionMoveAllTypeD(card, sb, eb, delay, AM_FRONT, null, null, null);
	}

	void setMotionMoveAllTypeD(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int[] delay, int type) {
		setMotionMoveAllTypeD(card, sb, eb, delay, type, null, null, null);
	}

	/**
	 * Works like type C, but each card's start delay comes from the caller's delay units. Entries
	 * past the end of delay stay 0 and start immediately, and delay must not be longer than card.
	 */
	void setMotionMoveAllTypeD(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int[] delay,
			int type, boolean[] rotation, float[] angleFrom, float[] angleTo) {
		this.mMoveAllTypeD.ratio = new float[card.length];
		this.mMoveAllTypeD.card = new Card[card.length];
		this.mMoveAllTypeD.sx = new int[card.length];
		this.mMoveAllTypeD.sy = new int[card.length];
		this.mMoveAllTypeD.ex = new int[card.length];
		this.mMoveAllTypeD.ey = new int[card.length];
		this.mMoveAllTypeD.distance = new float[card.length];
		this.mMoveAllTypeD.delay = new int[card.length];
		this.mMoveAllTypeD.rotation = new boolean[card.length];
		this.mMoveAllTypeD.angleFrom = new float[card.length];
		this.mMoveAllTypeD.angleTo = new float[card.length];

		for (int i = 0; i < card.length; i++) {
			this.mMoveAllTypeD.card[i] = card[i];
			this.mMoveAllTypeD.sx[i] = sb[i].getPosX();
			this.mMoveAllTypeD.sy[i] = sb[i].getPosY();
			this.mMoveAllTypeD.ex[i] = eb[i].getPosX();
			this.mMoveAllTypeD.ey[i] = eb[i].getPosY();
			this.mMoveAllTypeD.distance[i] = getDistance(this.mMoveAllTypeD.sx[i], this.mMoveAllTypeD.sy[i], this.mMoveAllTypeD.ex[i],
					this.mMoveAllTypeD.ey[i]);
			if (rotation == null) {
				this.mMoveAllTypeD.rotation[i] = false;
			} else {
				this.mMoveAllTypeD.rotation[i] = rotation[i];
			}
			if (angleFrom == null) {
				this.mMoveAllTypeD.angleFrom[i] = 0;
			} else {
				this.mMoveAllTypeD.angleFrom[i] = angleFrom[i];
			}
			if (angleTo == null) {
				this.mMoveAllTypeD.angleTo[i] = 0;
			} else {
				this.mMoveAllTypeD.angleTo[i] = angleTo[i];
			}
		}
		this.mMoveAllTypeD.type = type;
		for (int i = 0; i < delay.length; i++) {
			this.mMoveAllTypeD.delay[i] = delay[i];
		}

		synchronized (this.main.getHolder()) {
			this.mMoveAllLayout = new GeneralPanelView.MotionMoveAllLayout();
			this.mMoveAllLayout.card = new Card[card.length];
			this.mMoveAllLayout.posX = new int[card.length];
			this.mMoveAllLayout.posY = new int[card.length];
			this.mMoveAllLayout.rotation = new boolean[card.length];
			this.mMoveAllLayout.angle = new float[card.length];
		}
	}

	boolean animationMoveAllTypeD() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mMoveAllTypeD.card.length == 0) {
			return false;
		}
		boolean check = false;
		for (int i = 0; i < this.mMoveAllTypeD.distance.length; i++) {
			if (this.mMoveAllTypeD.distance[i] != 0f) {
				check = true;
			}
		}
		if (!check) {
			return false;
		}

		boolean finish = true;
		for (int i = 0; i < this.mMoveAllTypeD.card.length; i++) {
			int time = (int) ((float) (this.motionTimeMove) * (this.mMoveAllTypeD.distance[i] / (float) (this.cardWidth)));
			if (time <= 0) {
				this.mMoveAllTypeD.ratio[i] = 1f;
				continue;
			}

			// The delay unit is scaled by the speed setting. For example, delays {0, 0, 1, 2} at
			// MEDIUM start at 0, 0, 150 and 300 ms.
			float ratio = this.anmManager.runningRateWithDelay(time, this.motionTimeMoveDelay * this.mMoveAllTypeD.delay[i]);
			if (ratio < 1f) {
				finish = false;
			}
			if (ratio < 0f) {
				ratio = 0f;
			} else if (ratio > 1f) {
				ratio = 1f;
			}
			this.mMoveAllTypeD.ratio[i] = ratio;
		}

		drawMotionMoveAllTypeD(this.mMoveAllTypeD);
		if (finish) {
			return false;
		}
		return true;
	}

	void drawMotionMoveAllTypeD(GeneralPanelView.MotionMoveAllTypeD m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);

				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				int layoutCnt = 0;
				for (int i = 0; i < m.card.length; i++) {
					if (m.ratio[i] != 1f) {
						continue;
					}
					if (m.type == AM_LAYOUT) {
						setMotionMoveAllLayout(m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], layoutCnt, m.rotation[i],
								m.angleFrom[i], m.angleTo[i]);
						layoutCnt++;
					} else {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				for (int i = m.card.length - 1; i >= 0; i--) {
					if (m.ratio[i] == 1f) {
						continue;
					}
					if (m.type == AM_LAYOUT) {
						setMotionMoveAllLayout(m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], layoutCnt, m.rotation[i],
								m.angleFrom[i], m.angleTo[i]);
						layoutCnt++;
					} else {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void setMotionFlipAndMove(Card card, DrawBitmap sb, DrawBitmap eb) {
		setMotionFlipAndMove(card, sb, eb, AM_FRONT, false, 0, 0);
	}

	void setMotionFlipAndMove(Card card, DrawBitmap sb, DrawBitmap eb, int type) {
		setMotionFlipAndMove(card, sb, eb, type, false, 0, 0);
	}

	/**
	 * Both layout holders are recreated, because drawing computes the moved position first and
	 * then the flip around it.
	 */
	void setMotionFlipAndMove(Card card, DrawBitmap sb, DrawBitmap eb, int type, boolean rotation, float angleFrom, float angleTo) {
		this.mFlipAndMove.card = card;
		this.mFlipAndMove.sx = sb.getPosX();
		this.mFlipAndMove.sy = sb.getPosY();
		this.mFlipAndMove.ex = eb.getPosX();
		this.mFlipAndMove.ey = eb.getPosY();
		this.mFlipAndMove.distance = getDistance(this.mFlipAndMove.sx, this.mFlipAndMove.sy, this.mFlipAndMove.ex, this.mFlipAndMove.ey);
		this.mFlipAndMove.type = type;
		this.mFlipAndMove.rotation = rotation;
		this.mFlipAndMove.angleFrom = angleFrom;
		this.mFlipAndMove.angleTo = angleTo;

		this.mMoveLayout = new MotionMoveLayout();
		this.mFlipLayout = new MotionFlipLayout();
	}

	/**
	 * Timed by the flip duration, not the distance, so a card with no travel still flips in place.
	 */
	boolean animationFlipAndMove() {
		setMotion();
		if (this.motionTimeFlip == 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(this.motionTimeFlip);
		if (ratio > 1f) {
			this.mFlipAndMove.ratio = 1f;
		} else if (ratio < 0f) {
			this.mFlipAndMove.ratio = 0f;
		} else {
			this.mFlipAndMove.ratio = ratio;
		}

		drawMotionFlipAndMove(this.mFlipAndMove);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionFlipAndMove(GeneralPanelView.MotionFlipAndMove m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				// The move layout is computed first, and the flip layout then uses the moved
				// position as its origin, combining travel with the flip's centering offset.
				setMotionMoveLayout(m.card, m.sx, m.ex, m.sy, m.ey, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				setMotionFlipLayout(m.card, this.mMoveLayout.posX, this.mMoveLayout.posY, m.ratio, m.rotation, m.angleFrom, m.angleTo);

				if (m.type != AM_LAYOUT) {
					float angle = getAngle(m.angleFrom, m.angleTo, m.ratio);
					if (this.mFlipLayout.reverse) {
						this.main.drawBitmapResizeWithoutRatio(c, this.bmpCardBack, this.mFlipLayout.posX, this.mFlipLayout.posY,
								this.mFlipLayout.rate, 1f, m.rotation, angle);
					} else {
						this.main.drawBitmapResizeWithoutRatio(c, getDrawBitmapCard(m.card), this.mFlipLayout.posX, this.mFlipLayout.posY,
								this.mFlipLayout.rate, 1f, m.rotation, angle);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * With load set, cards fan out from sb by (width, height) per index; without it they collapse
	 * back onto sb. For example, with width 20 the card at index 3 travels to sb.x + 60.
	 */
	void setMotionSlide(Card[] card, DrawBitmap sb, int width, int height, boolean load) {
		this.mSlide.card = new Card[card.length];
		this.mSlide.sx = new int[card.length];
		this.mSlide.sy = new int[card.length];
		this.mSlide.ex = new int[card.length];
		this.mSlide.ey = new int[card.length];
		this.mSlide.distance = new float[card.length];

		float maxDistance = 0;
		for (int i = 0; i < card.length; i++) {
			this.mSlide.card[i] = card[i];
			if (load) {
				this.mSlide.sx[i] = sb.getPosX();
				this.mSlide.sy[i] = sb.getPosY();
				this.mSlide.ex[i] = sb.getPosX() + width * i;
				this.mSlide.ey[i] = sb.getPosY() + height * i;
			} else {
				this.mSlide.sx[i] = sb.getPosX() + width * i;
				this.mSlide.sy[i] = sb.getPosY() + height * i;
				this.mSlide.ex[i] = sb.getPosX();
				this.mSlide.ey[i] = sb.getPosY();
			}
			this.mSlide.distance[i] = getDistance(this.mSlide.sx[i], this.mSlide.sy[i], this.mSlide.ex[i], this.mSlide.ey[i]);

			if (maxDistance < this.mSlide.distance[i]) {
				maxDistance = this.mSlide.distance[i];
			}
		}
		this.mSlide.maxDistance = maxDistance;

	}

	boolean animationSlide() {
		setMotion();
		if (this.motionTimeSlide == 0) {
			return false;
		}
		if (this.mSlide.card.length == 0) {
			return false;
		}

		// The longest path sets the duration, using the slide base time.
		int time = (int) ((float) (this.motionTimeSlide) * (this.mSlide.maxDistance / (float) (this.cardWidth)));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mSlide.ratio = 1f;
		} else if (ratio < 0f) {
			this.mSlide.ratio = 0f;
		} else {
			this.mSlide.ratio = ratio;
		}

		drawMotionSlide(this.mSlide);
		if (ratio > 1f) {
			return false;
		}
		return true;

	}

	void drawMotionSlide(GeneralPanelView.MotionSlide m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				drawLayout(c);
				for (int i = 0; i < m.card.length; i++) {
					// Slide cards are drawn over the layout without rotation, and all share one
					// ratio.
					drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}

	}

	void drawMotionCard(Canvas c, Card card, int sx, int ex, int sy, int ey, float ratio) {
		drawMotionCard(c, card, sx, ex, sy, ey, ratio, false, 0, 0);
	}

	/**
	 * Linear interpolation, truncated toward zero. For example, sx 100, ex 300 and ratio 0.25 give
	 * x = 150. The card's reverse flag decides whether the back or the face is drawn.
	 */
	void drawMotionCard(Canvas c, Card card, int sx, int ex, int sy, int ey, float ratio, boolean rotation, float angleFrom, float angleTo) {
		int diffX = (int) (((float) (ex - sx)) * ratio);
		int diffY = (int) (((float) (ey - sy)) * ratio);
		if (card.getReverse()) {
			// 裏が向いている場合
			drawBitmapWithoutRatio(c, this.bmpCardBack, sx + diffX, sy + diffY, ratio, rotation, angleFrom, angleTo);
		} else {
			drawBitmapWithoutRatio(c, getDrawBitmapCard(card), sx + diffX, sy + diffY, ratio, rotation, angleFrom, angleTo);
		}
	}

	/**
	 * The angle progress is capped at 1, so a ratio just past the end does not over-rotate.
	 */
	void drawBitmapWithoutRatio(Canvas c, DrawBitmap db, int x, int y, float rate, boolean rotation, float angleFrom, float angleTo) {
		if (rotation) {
			if (rate > 1f) {
				rate = 1f;
			}
			float angle = getAngle(angleFrom, angleTo, rate);
			this.main.drawBitmapRotateWithoutRatio(c, db, x, y, angle);
		} else {
			this.main.drawBitmapWithoutRatio(c, db, x, y);
		}
	}

	/**
	 * Linear blend; for example, from 0 to 90 at 0.5 gives 45.
	 */
	float getAngle(float from, float to, float rate) {
		return from + (to - from) * rate;
	}

	/**
	 * For a back-up card, ratio 0 shows the back at full width, which narrows to nothing at 0.5;
	 * then the face widens back to full by 1. A face-up card runs the same path reversed. The
	 * offset is base × (1 − rate) along the card's axis, so the narrowed image stays centered
	 * where the full card was.
	 */
	void setMotionFlipLayout(Card card, int x, int y, float rate, boolean rotation, float angleFrom, float angleTo) {
		float ratio;
		if (!card.getReverse()) {
			// 表が向いている場合は進行を逆にする
			ratio = 1f - rate;
		} else {
			ratio = rate;
		}
		float ratioAngle = getAngle(angleFrom, angleTo, ratio);
		// base is half the card width, widened along the screen's y axis when zoom is enabled.
		int base = getFlipBaseWidth(ratioAngle);

		// Example: ratio 0.2 gives rate (0.5 − 0.2) / 0.5 = 0.6, which draws the back at 60 %
		// width, shifted by 40 % of base.
		if (0.5f > ratio) {
			rate = (0.5f - ratio) / 0.5f;
			int dx = getFlipDiffX(base, ratioAngle, rate);
			int dy = getFlipDiffY(base, ratioAngle, rate);

			this.mFlipLayout.card = card;
			this.mFlipLayout.posX = x + dx;
			this.mFlipLayout.posY = y + dy;
			this.mFlipLayout.rate = rate;
			this.mFlipLayout.reverse = true;
			this.mFlipLayout.rotation = rotation;
			this.mFlipLayout.angle = ratioAngle;
		} else {
			rate = (ratio - 0.5f) / 0.5f;
			int dx = getFlipDiffX(base, ratioAngle, rate);
			int dy = getFlipDiffY(base, ratioAngle, rate);

			this.mFlipLayout.card = card;
			this.mFlipLayout.posX = x + dx;
			this.mFlipLayout.posY = y + dy;
			this.mFlipLayout.rate = rate;
			this.mFlipLayout.reverse = false;
			this.mFlipLayout.rotation = rotation;
			this.mFlipLayout.angle = ratioAngle;
		}

	}

	/**
	 * The first card's reverse flag sets the direction for the whole set. The shared rate and
	 * reverse fields are rewritten for each card with the same values, since they depend only on
	 * the ratio.
	 */
	void setMotionFlipAllLayout(Card[] card, int[] x, int[] y, float rate, boolean[] rotation, float[] angleFrom, float[] angleTo) {
		float ratio;
		if (!card[0].getReverse()) {
			ratio = 1f - rate;
		} else {
			ratio = rate;
		}

		this.mFlipAllLayout.card = new Card[card.length];
		this.mFlipAllLayout.posX = new int[card.length];
		this.mFlipAllLayout.posY = new int[card.length];
		this.mFlipAllLayout.rotation = new boolean[card.length];
		this.mFlipAllLayout.angle = new float[card.length];

		for (int i = 0; i < card.length; i++) {
			float angle = getAngle(angleFrom[i], angleTo[i], ratio);
			int base = getFlipBaseWidth(angle);

			float rate1;
			if (0.5f > ratio) {
				rate1 = (0.5f - ratio) / 0.5f;
				int dx = getFlipDiffX(base, angle, rate1);
				int dy = getFlipDiffY(base, angle, rate1);

				this.mFlipAllLayout.card[i] = card[i];
				this.mFlipAllLayout.posX[i] = x[i] + dx;
				this.mFlipAllLayout.posY[i] = y[i] + dy;
				this.mFlipAllLayout.rate = rate1;
				this.mFlipAllLayout.reverse = true;
				this.mFlipAllLayout.rotation[i] = rotation[i];
				this.mFlipAllLayout.angle[i] = angle;
			} else {
				rate1 = (ratio - 0.5f) / 0.5f;
				int dx = getFlipDiffX(base, angle, rate1);
				int dy = getFlipDiffY(base, angle, rate1);

				this.mFlipAllLayout.card[i] = card[i];
				this.mFlipAllLayout.posX[i] = x[i] + dx;
				this.mFlipAllLayout.posY[i] = y[i] + dy;
				this.mFlipAllLayout.rate = rate1;
				this.mFlipAllLayout.reverse = false;
				this.mFlipAllLayout.rotation[i] = rotation[i];
				this.mFlipAllLayout.angle[i] = angle;
			}
		}
	}

	/**
	 * Writes into mMoveLayout, which must already exist. setMotionMove, setMotionFlipAndMove,
	 * setMotionPlayCard and setMotionPlayCardFlip create it.
	 */
	void setMotionMoveLayout(Card card, int sx, int ex, int sy, int ey, float rate, boolean rotation, float angleFrom, float angleTo) {
		this.mMoveLayout.card = card;
		int diffX = (int) (((float) (ex - sx)) * rate);
		int diffY = (int) (((float) (ey - sy)) * rate);
		this.mMoveLayout.posX = sx + diffX;
		this.mMoveLayout.posY = sy + diffY;
		this.mMoveLayout.rotation = rotation;
		this.mMoveLayout.angle = getAngle(angleFrom, angleTo, rate);
	}

	/**
	 * cnt must be below the size the layout arrays were given at setup, which is the card count of
	 * that motion.
	 */
	void setMotionMoveAllLayout(Card card, int sx, int ex, int sy, int ey, float rate, int cnt, boolean rotation, float angleFrom,
			float angleTo) {
		this.mMoveAllLayout.card[cnt] = card;
		int diffX = (int) (((float) (ex - sx)) * rate);
		int diffY = (int) (((float) (ey - sy)) * rate);
		this.mMoveAllLayout.posX[cnt] = sx + diffX;
		this.mMoveAllLayout.posY[cnt] = sy + diffY;
		this.mMoveAllLayout.rotation[cnt] = rotation;
		this.mMoveAllLayout.angle[cnt] = getAngle(angleFrom, angleTo, rate);
	}

	/**
	 * Clears under the holder lock so that no frame is drawn with a half-cleared set of holders.
	 */
	void initMotionLayout() {
		synchronized (this.main.getHolder()) {
			this.mFlipLayout = null;
			this.mFlipAllLayout = null;
			this.mMoveLayout = null;
			this.mMoveAllLayout = null;
		}
	}

	/**
	 * The squares are computed in int. Example: (0, 0) to (30, 40) gives 50.
	 */
	float getDistance(int sx, int sy, int ex, int ey) {
		int diffX = sx - ex;
		int diffY = sy - ey;
		return (float) Math.sqrt(diffX * diffX + diffY * diffY);
	}

	/**
	 * Takes the x part of the centering offset along the card's rotated width. Example: base 40 at
	 * angle 0 and rate 0.25 gives 30. Angle and projection are both made positive, so the offset
	 * never points left.
	 */
	int getFlipDiffX(int backwidth, float angle, float rate) {
		// Cosine
		if (angle < 0f) {
			angle *= -1;
		}
		double cos = Math.cos(Math.toRadians(angle));
		double projected = (double) backwidth * cos;
		return (int) ((float) Math.abs(projected) * (1f - rate));
	}

	/**
	 * The y part of the same offset. At 90° all of the shift moves onto y; at 0° it is 0.
	 */
	int getFlipDiffY(int backwidth, float angle, float rate) {
		// Sine
		if (angle < 0f) {
			angle *= -1;
		}
		double sin = Math.sin(Math.toRadians(angle));
		double projected = (double) backwidth * sin;
		return (int) ((float) Math.abs(projected) * (1f - rate));
	}

	/**
	 * Without zoom this is half the card width. With zoom, the width is scaled between 1 and ry/rx
	 * according to |sin(angle)|, because a rotated card's width lies along the screen's y axis.
	 * Example: ry/rx 1.2 at 90° with cardWidth 80 gives 48.
	 */
	int getFlipBaseWidth(float angle) {
		if (this.main.settings.getZoom() == GameSettings.ZOOM_DISABLE) {
			return (int) ((float) this.cardWidth / 2f);
		}

		float ry = this.main.getRatioY();
		float rx = this.main.getRatioX();
		float ratio = ry / rx;
		float rate = Math.abs((float) Math.sin(Math.toRadians(angle))) * (ratio - 1f) + 1f;

		float result = (float) this.cardWidth * rate;
		return (int) (result / 2f);
	}

	void setMotionMoveImage(DrawBitmap bmp, DrawBitmap sb, DrawBitmap eb, int time) {
		setMotionMoveImage(bmp, sb, eb, time, AM_FRONT, false, 1f, 1f);
	}

	void setMotionMoveImage(DrawBitmap bmp, DrawBitmap sb, DrawBitmap eb, int time, int type) {
		setMotionMoveImage(bmp, sb, eb, time, type, false, 1f, 1f);
	}

	/**
	 * time is milliseconds per card width of travel, like the other move durations. Zoom scales
	 * the image from startZoom to endZoom over the same ratio.
	 */
	void setMotionMoveImage(DrawBitmap bmp, DrawBitmap sb, DrawBitmap eb, int time, int type, boolean zoom, float startZoom, float endZoom) {
		this.mMoveImage.bmp = bmp;
		this.mMoveImage.sx = sb.getPosX();
		this.mMoveImage.sy = sb.getPosY();
		this.mMoveImage.ex = eb.getPosX();
		this.mMoveImage.ey = eb.getPosY();
		this.mMoveImage.distance = getDistance(this.mMoveImage.sx, this.mMoveImage.sy, this.mMoveImage.ex, this.mMoveImage.ey);
		this.mMoveImage.time = time;
		this.mMoveImage.type = type;
		this.mMoveImage.zoom = zoom;
		this.mMoveImage.zoomFrom = startZoom;
		this.mMoveImage.zoomTo = endZoom;
	}

	/**
	 * The duration comes from the caller's time and is not scaled by the animation speed setting.
	 * setMotion still refreshes the other durations.
	 */
	boolean animationMoveImage() {
		setMotion();
		if (this.mMoveImage.time == 0) {
			return false;
		}
		if (this.mMoveImage.distance == 0f) {
			return false;
		}

		// Example: a time of 100 over a distance of 160 with cardWidth 80 gives a 200 ms move.
		int time = (int) ((float) this.mMoveImage.time * (this.mMoveImage.distance / (float) this.cardWidth));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mMoveImage.ratio = 1f;
		} else if (ratio < 0f) {
			this.mMoveImage.ratio = 0f;
		} else {
			this.mMoveImage.ratio = ratio;
		}

		drawMotionMoveImage(this.mMoveImage);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionMoveImage(GeneralPanelView.MotionMoveImage m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				drawMotionImage(c, m.bmp, m.sx, m.ex, m.sy, m.ey, m.ratio, m.zoom, m.zoomFrom, m.zoomTo);

				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	void drawMotionImage(Canvas c, DrawBitmap bmp, int sx, int ex, int sy, int ey, float ratio, boolean zoom, float startZoom,
			float endZoom) {
		int diffX = (int) (((float) (ex - sx)) * ratio);
		int diffY = (int) (((float) (ey - sy)) * ratio);

		if (!zoom) {
			this.main.drawBitmapWithoutRatio(c, bmp, diffX + sx, diffY + sy);
			return;
		}

		// The zoom factor blends linearly from start to end with the move ratio.
		float zoomRatio = startZoom + (endZoom - startZoom) * ratio;

		// The image is shifted back by half its growth so it stays centered. For example, width
		// 100 at zoom 1.5 shifts by 25 (plus 0.5 for rounding).
		int zoomDiffX = (int) (bmp.getWidth() * (zoomRatio - 1f) / 2f + 0.5f);
		int zoomDiffY = (int) (bmp.getHeight() * (zoomRatio - 1f) / 2f + 0.5f);

		this.main.drawBitmapResizeWithoutRatio(c, bmp, diffX - zoomDiffX + sx, diffY - zoomDiffY + sy, zoomRatio, zoomRatio);
	}

	/**
	 * One card moves alone (mMove) while the rest of the hand shifts together (mMoveAll) on the
	 * same ratio. With rotationAll set, every other card is drawn at the fixed angle angleAll.
	 */
	void setMotionPlayCard(Card card, DrawBitmap sb, DrawBitmap eb, int type, boolean rotation, float angleFrom, float angleTo,
			Card[] cardAll, DrawBitmap[] sbAll, DrawBitmap[] ebAll, boolean rotationAll, float angleAll) {
		// Reuses the mMove and mMoveAll holders, so this overwrites any pending single move or
		// group move.
		this.mMove.card = card;
		this.mMove.sx = sb.getPosX();
		this.mMove.sy = sb.getPosY();
		this.mMove.ex = eb.getPosX();
		this.mMove.ey = eb.getPosY();
		this.mMove.distance = getDistance(this.mMove.sx, this.mMove.sy, this.mMove.ex, this.mMove.ey);
		this.mMove.type = type;
		this.mMove.rotation = rotation;
		this.mMove.angleFrom = angleFrom;
		this.mMove.angleTo = angleTo;

		this.mMoveAll.card = new Card[cardAll.length];
		this.mMoveAll.sx = new int[cardAll.length];
		this.mMoveAll.sy = new int[cardAll.length];
		this.mMoveAll.ex = new int[cardAll.length];
		this.mMoveAll.ey = new int[cardAll.length];
		this.mMoveAll.distance = new float[cardAll.length];
		this.mMoveAll.rotation = new boolean[cardAll.length];
		this.mMoveAll.angleFrom = new float[cardAll.length];
		this.mMoveAll.angleTo = new float[cardAll.length];

		float maxDistance = 0;
		for (int i = 0; i < cardAll.length; i++) {
			this.mMoveAll.card[i] = cardAll[i];
			this.mMoveAll.sx[i] = sbAll[i].getPosX();
			this.mMoveAll.sy[i] = sbAll[i].getPosY();
			this.mMoveAll.ex[i] = ebAll[i].getPosX();
			this.mMoveAll.ey[i] = ebAll[i].getPosY();
			this.mMoveAll.distance[i] = getDistance(this.mMoveAll.sx[i], this.mMoveAll.sy[i], this.mMoveAll.ex[i], this.mMoveAll.ey[i]);

			if (maxDistance < this.mMoveAll.distance[i]) {
				maxDistance = this.mMoveAll.distance[i];
			}
			if (!rotationAll) {
				this.mMoveAll.rotation[i] = false;
				this.mMoveAll.angleFrom[i] = 0;
				this.mMoveAll.angleTo[i] = 0;
			} else {
				this.mMoveAll.rotation[i] = true;
				this.mMoveAll.angleFrom[i] = angleAll;
				this.mMoveAll.angleTo[i] = angleAll;
			}
		}
		this.mMoveAll.maxDistance = maxDistance;
		this.mMoveAll.type = type;

		synchronized (this.main.getHolder()) {
			this.mMoveLayout = new MotionMoveLayout();

			this.mMoveAllLayout = new GeneralPanelView.MotionMoveAllLayout();
			this.mMoveAllLayout.card = new Card[cardAll.length];
			this.mMoveAllLayout.posX = new int[cardAll.length];
			this.mMoveAllLayout.posY = new int[cardAll.length];
			this.mMoveAllLayout.rotation = new boolean[cardAll.length];
			this.mMoveAllLayout.angle = new float[cardAll.length];
		}
	}

	/**
	 * The played card's distance alone sets the duration. The rest of the hand copies its ratio,
	 * so everything finishes together.
	 */
	boolean animationPlayCard() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mMove.distance == 0f) {
			return false;
		}

		int time = (int) ((float) (this.motionTimeMove) * (this.mMove.distance / (float) (this.cardWidth)));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mMove.ratio = 1f;
		} else if (ratio < 0f) {
			this.mMove.ratio = 0f;
		} else {
			this.mMove.ratio = ratio;
		}
		// Sharing the ratio keeps the hand shift in step with the played card.
		this.mMoveAll.ratio = this.mMove.ratio;

		drawMotionPlayCard(this.mMove, this.mMoveAll);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	/**
	 * The played card's type decides the draw order for the whole frame. mAll.type holds the same
	 * value, given at setup.
	 */
	void drawMotionPlayCard(GeneralPanelView.MotionMove m, GeneralPanelView.MotionMoveAll mAll) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				if (m.type == AM_LAYOUT) {
					setMotionMoveLayout(m.card, m.sx, m.ex, m.sy, m.ey, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				} else {
					drawMotionCard(c, m.card, m.sx, m.ex, m.sy, m.ey, m.ratio, m.rotation, m.angleFrom, m.angleTo);
				}

				for (int i = 0; i < mAll.card.length; i++) {
					if (mAll.type == AM_LAYOUT) {
						setMotionMoveAllLayout(mAll.card[i], mAll.sx[i], mAll.ex[i], mAll.sy[i], mAll.ey[i], mAll.ratio, i, mAll.rotation[i],
								mAll.angleFrom[i], mAll.angleTo[i]);
					} else {
						drawMotionCard(c, mAll.card[i], mAll.sx[i], mAll.ex[i], mAll.sy[i], mAll.ey[i], mAll.ratio, mAll.rotation[i],
								mAll.angleFrom[i], mAll.angleTo[i]);
					}
				}

				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * The same as setMotionPlayCard, except that the single card flips while it travels, through
	 * mFlipAndMove.
	 */
	void setMotionPlayCardFlip(Card card, DrawBitmap sb, DrawBitmap eb, int type, boolean rotation, float angleFrom, float angleTo,
			Card[] cardAll, DrawBitmap[] sbAll, DrawBitmap[] ebAll, boolean rotationAll, float angleAll) {
		this.mFlipAndMove.card = card;
		this.mFlipAndMove.sx = sb.getPosX();
		this.mFlipAndMove.sy = sb.getPosY();
		this.mFlipAndMove.ex = eb.getPosX();
		this.mFlipAndMove.ey = eb.getPosY();
		this.mFlipAndMove.distance = getDistance(this.mFlipAndMove.sx, this.mFlipAndMove.sy, this.mFlipAndMove.ex, this.mFlipAndMove.ey);
		this.mFlipAndMove.type = type;
		this.mFlipAndMove.rotation = rotation;
		this.mFlipAndMove.angleFrom = angleFrom;
		this.mFlipAndMove.angleTo = angleTo;

		this.mMoveAll.card = new Card[cardAll.length];
		this.mMoveAll.sx = new int[cardAll.length];
		this.mMoveAll.sy = new int[cardAll.length];
		this.mMoveAll.ex = new int[cardAll.length];
		this.mMoveAll.ey = new int[cardAll.length];
		this.mMoveAll.distance = new float[cardAll.length];
		this.mMoveAll.rotation = new boolean[cardAll.length];
		this.mMoveAll.angleFrom = new float[cardAll.length];
		this.mMoveAll.angleTo = new float[cardAll.length];

		float maxDistance = 0;
		for (int i = 0; i < cardAll.length; i++) {
			this.mMoveAll.card[i] = cardAll[i];
			this.mMoveAll.sx[i] = sbAll[i].getPosX();
			this.mMoveAll.sy[i] = sbAll[i].getPosY();
			this.mMoveAll.ex[i] = ebAll[i].getPosX();
			this.mMoveAll.ey[i] = ebAll[i].getPosY();
			this.mMoveAll.distance[i] = getDistance(this.mMoveAll.sx[i], this.mMoveAll.sy[i], this.mMoveAll.ex[i], this.mMoveAll.ey[i]);

			if (maxDistance < this.mMoveAll.distance[i]) {
				maxDistance = this.mMoveAll.distance[i];
			}
			if (!rotationAll) {
				this.mMoveAll.rotation[i] = false;
				this.mMoveAll.angleFrom[i] = 0;
				this.mMoveAll.angleTo[i] = 0;
			} else {
				this.mMoveAll.rotation[i] = true;
				this.mMoveAll.angleFrom[i] = angleAll;
				this.mMoveAll.angleTo[i] = angleAll;
			}
		}
		this.mMoveAll.maxDistance = maxDistance;
		this.mMoveAll.type = type;

		synchronized (this.main.getHolder()) {
			this.mMoveLayout = new MotionMoveLayout();
			this.mFlipLayout = new MotionFlipLayout();

			this.mMoveAllLayout = new GeneralPanelView.MotionMoveAllLayout();
			this.mMoveAllLayout.card = new Card[cardAll.length];
			this.mMoveAllLayout.posX = new int[cardAll.length];
			this.mMoveAllLayout.posY = new int[cardAll.length];
			this.mMoveAllLayout.rotation = new boolean[cardAll.length];
			this.mMoveAllLayout.angle = new float[cardAll.length];
		}
	}

	/**
	 * Timed by the move duration and distance, not the flip time, so a played card with no travel
	 * gets time 0 and is skipped.
	 */
	boolean animationPlayCardFlip() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}

		int time = (int) ((float) (this.motionTimeMove) * (this.mFlipAndMove.distance / (float) (this.cardWidth)));
		if (time <= 0) {
			return false;
		}

		float ratio = this.anmManager.runningRate(time);
		if (ratio > 1f) {
			this.mFlipAndMove.ratio = 1f;
		} else if (ratio < 0f) {
			this.mFlipAndMove.ratio = 0f;
		} else {
			this.mFlipAndMove.ratio = ratio;
		}
		this.mMoveAll.ratio = this.mFlipAndMove.ratio;

		drawMotionPlayCardFlip(this.mFlipAndMove, this.mMoveAll);
		if (ratio > 1f) {
			return false;
		}
		return true;
	}

	void drawMotionPlayCardFlip(GeneralPanelView.MotionFlipAndMove mFlipAndMove, GeneralPanelView.MotionMoveAll mMoveAll) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);
				if (mFlipAndMove.type == AM_FRONT) {
					drawLayout(c);
				}
				setMotionMoveLayout(mFlipAndMove.card, mFlipAndMove.sx, mFlipAndMove.ex, mFlipAndMove.sy, mFlipAndMove.ey, mFlipAndMove.ratio,
						mFlipAndMove.rotation, mFlipAndMove.angleFrom, mFlipAndMove.angleTo);
				// The flip is placed around the card's moved position, and its progress uses the
				// same ratio as the travel.
				setMotionFlipLayout(mFlipAndMove.card, this.mMoveLayout.posX, this.mMoveLayout.posY, mFlipAndMove.ratio,
						mFlipAndMove.rotation, mFlipAndMove.angleFrom, mFlipAndMove.angleTo);

				if (mFlipAndMove.type != AM_LAYOUT) {
					float angle = getAngle(mFlipAndMove.angleFrom, mFlipAndMove.angleTo, mFlipAndMove.ratio);
					if (this.mFlipLayout.reverse) {
						this.main.drawBitmapResizeWithoutRatio(c, this.bmpCardBack, this.mFlipLayout.posX, this.mFlipLayout.posY,
								this.mFlipLayout.rate, 1f, mFlipAndMove.rotation, angle);
					} else {
						this.main.drawBitmapResizeWithoutRatio(c, getDrawBitmapCard(mFlipAndMove.card), this.mFlipLayout.posX,
								this.mFlipLayout.posY, this.mFlipLayout.rate, 1f, mFlipAndMove.rotation, angle);
					}
				}

				for (int i = 0; i < mMoveAll.card.length; i++) {
					if (mMoveAll.type == AM_LAYOUT) {
						setMotionMoveAllLayout(mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i], mMoveAll.sy[i], mMoveAll.ey[i],
								mMoveAll.ratio, i, mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
					} else {
						drawMotionCard(c, mMoveAll.card[i], mMoveAll.sx[i], mMoveAll.ex[i], mMoveAll.sy[i], mMoveAll.ey[i], mMoveAll.ratio,
								mMoveAll.rotation[i], mMoveAll.angleFrom[i], mMoveAll.angleTo[i]);
					}
				}

				if (mFlipAndMove.type == AM_BACK || mFlipAndMove.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * Per-card start and end points and owners drive the flights. The per-hand arrays give the
	 * center, spacing, rotation and angle used to lay out cards that have landed.
	 */
	void setMotionDeal(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int[] player, int[] setPlayer,
			int[] sx, int[] sy, int[] move, boolean[] rotation, float[] angle) {
		setMotionDeal(card, sb, eb, player, setPlayer, sx, sy, move, rotation, angle, AM_FRONT, null, null, null);
	}

	void setMotionDeal(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int[] player, int[] setPlayer,
			int[] sx, int[] sy, int[] move, boolean[] rotation, float[] angle, int type) {
		setMotionDeal(card, sb, eb, player, setPlayer, sx, sy, move, rotation, angle, type, null, null, null);
	}

	void setMotionDeal(Card[] card, DrawBitmap[] sb, DrawBitmap[] eb, int[] player, int[] setPlayer,
			int[] sx, int[] sy, int[] move, boolean[] rotation, float[] angle, int type, boolean[] mode,
			float[] af, float[] at) {
		this.mDeal.ratio = new float[card.length];
		this.mDeal.card = new Card[card.length];
		this.mDeal.sx = new int[card.length];
		this.mDeal.sy = new int[card.length];
		this.mDeal.ex = new int[card.length];
		this.mDeal.ey = new int[card.length];
		this.mDeal.distance = new float[card.length];
		this.mDeal.rotation = new boolean[card.length];
		this.mDeal.angleFrom = new float[card.length];
		this.mDeal.angleTo = new float[card.length];
		this.mDeal.player = new int[card.length];

		for (int i = 0; i < card.length; i++) {
			this.mDeal.card[i] = card[i];
			this.mDeal.sx[i] = sb[i].getPosX();
			this.mDeal.sy[i] = sb[i].getPosY();
			this.mDeal.ex[i] = eb[i].getPosX();
			this.mDeal.ey[i] = eb[i].getPosY();
			this.mDeal.distance[i] = getDistance(this.mDeal.sx[i], this.mDeal.sy[i], this.mDeal.ex[i], this.mDeal.ey[i]);
			if (mode == null) {
				this.mDeal.rotation[i] = false;
			} else {
				this.mDeal.rotation[i] = mode[i];
			}
			if (af == null) {
				this.mDeal.angleFrom[i] = 0;
			} else {
				this.mDeal.angleFrom[i] = af[i];
			}
			if (at == null) {
				this.mDeal.angleTo[i] = 0;
			} else {
				this.mDeal.angleTo[i] = at[i];
			}
			this.mDeal.player[i] = player[i];
		}
		this.mDeal.type = type;

		// Each hand array is sized from its own argument but filled for setPlayer.length entries,
		// so sx, sy, move, rotation and angle must each be at least that long.
		this.mDeal.handPlayer = new int[setPlayer.length];
		this.mDeal.handX = new int[sx.length];
		this.mDeal.handY = new int[sy.length];
		this.mDeal.handMargin = new int[move.length];
		this.mDeal.handRotation = new boolean[rotation.length];
		this.mDeal.handAngle = new float[angle.length];
		for (int i = 0; i < setPlayer.length; i++) {
			this.mDeal.handPlayer[i] = setPlayer[i];
			this.mDeal.handX[i] = sx[i];
			this.mDeal.handY[i] = sy[i];
			this.mDeal.handMargin[i] = move[i];
			this.mDeal.handRotation[i] = rotation[i];
			this.mDeal.handAngle[i] = angle[i];
		}
	}

	/**
	 * Deals one card at a time. Card i waits motionTimeMoveDelay × i before it flies, and the deal
	 * ends only when every card has landed.
	 */
	boolean animationDeal() {
		setMotion();
		if (this.motionTimeMove == 0) {
			return false;
		}
		if (this.mDeal.card.length == 0) {
			return false;
		}
		boolean check = false;
		for (int i = 0; i < this.mDeal.distance.length; i++) {
			if (this.mDeal.distance[i] != 0f) {
				check = true;
			}
		}
		if (!check) {
			return false;
		}

		boolean finish = true;
		for (int i = 0; i < this.mDeal.card.length; i++) {
			int time = (int) ((float) (this.motionTimeMove) * (this.mDeal.distance[i] / (float) (this.cardWidth)));
			if (time <= 0) {
				this.mDeal.ratio[i] = 1f;
				continue;
			}
			// Example: at FAST, the delay base is 75 ms, so card 4 takes off after 300 ms.
			float ratio = this.anmManager.runningRateWithDelay(time, this.motionTimeMoveDelay * i);
			if (ratio < 1f) {
				finish = false;
			}
			if (ratio < 0f) {
				ratio = 0f;
			} else if (ratio > 1f) {
				ratio = 1f;
			}
			this.mDeal.ratio[i] = ratio;
		}

		drawMotionDeal(this.mDeal);
		if (finish) {
			return false;
		}
		return true;
	}

	void drawMotionDeal(GeneralPanelView.MotionDeal m) {
		synchronized (this.main.getHolder()) {
			Canvas c = this.main.getHolder().lockCanvas();
			if (c == null) {
				return;
			}
			try {
				drawBackground(c);

				if (m.type == AM_FRONT) {
					drawLayout(c);
				}
				// Landed cards are drawn first, then cards in flight in reverse index order, so
				// the card dealt earliest among those still moving is on top.
				drawMotionDealNonMoveCard(c, m);
				for (int i = m.card.length - 1; i >= 0; i--) {
					if (m.ratio[i] < 1f) {
						drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], m.rotation[i], m.angleFrom[i],
								m.angleTo[i]);
					}
				}
				if (m.type == AM_BACK || m.type == AM_LAYOUT) {
					drawLayout(c);
				}
				drawForeground(c);
			} finally {
				this.main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * Landed NOPLAYER and SOUTH1 cards are drawn at their end points. Landed cards of each listed
	 * hand are instead packed into a row or column centered on that hand's point, so the hand
	 * re-centers each time another card lands.
	 */
	void drawMotionDealNonMoveCard(Canvas c, GeneralPanelView.MotionDeal m) {
		for (int i = 0; i < m.card.length; i++) {
			if (m.ratio[i] >= 1f) {
				// カードの移動が終わった
				if (m.player[i] == AD_NOPLAYER || m.player[i] == AD_SOUTH1) {
					drawMotionCard(c, m.card[i], m.sx[i], m.ex[i], m.sy[i], m.ey[i], m.ratio[i], m.rotation[i], m.angleFrom[i],
							m.angleTo[i]);
				}
			}
		}

		// Each hand is rebuilt from scratch on every frame, because the set of landed cards grows
		// as the deal goes on.
		for (int i = 0; i < m.handPlayer.length; i++) {
			int player = m.handPlayer[i];
			boolean[] nonMoveCard = new boolean[m.card.length];
			int cnt = checkNonMoveCard(m, player, nonMoveCard);

			int sx = m.handX[i];
			int sy = m.handY[i];
			int move = m.handMargin[i];
			boolean rotation = m.handRotation[i];
			float angle = m.handAngle[i];

			// Example: a SOUTH2 hand at x 200 with a spacing of 30 and three landed cards starts
			// at 170, placing cards at 170, 200 and 230.
			if (player == AD_SOUTH2) {
				sx = getHandStartPos(sx, move, cnt);

			} else if (player == AD_WEST) {
				sy = getHandStartPos(sy, move, cnt);

			} else if (player == AD_NORTH) {
				sx = getHandStartPos(sx, move, cnt);

			} else if (player == AD_EAST) {
				sy = getHandStartPos(sy, move, cnt);

			} else {
				sx = 0;
				sy = 0;
			}
			int index = 0;
			int ex = 0;
			int ey = 0;
			for (int j = 0; j < nonMoveCard.length; j++) {
				if (nonMoveCard[j]) {
					if (player == AD_SOUTH2) {
						ex = sx + move * index;
						ey = sy;

					} else if (player == AD_WEST) {
						ex = sx;
						ey = sy + move * index;

					} else if (player == AD_NORTH) {
						// North and east place the first landed card at the far end, so those
						// hands fill in the opposite direction.
						ex = sx + move * (cnt - index - 1);
						ey = sy;

					} else if (player == AD_EAST) {
						ex = sx;
						ey = sy + move * (cnt - index - 1);
					}

					// Start and end are the same, so the ratio only affects the angle, which is
					// fixed here.
					drawMotionCard(c, m.card[j], ex, ex, ey, ey, m.ratio[j], rotation, angle, angle);
					index++;
				}
			}
		}
	}

	/**
	 * Centers cnt cards with the given spacing: sx − move × (cnt − 1) / 2. For example, 200, 30
	 * and 4 give 155. Counts of 0 or 1 return sx unchanged.
	 */
	int getHandStartPos(int sx, int move, int cnt) {
		if (cnt > 1) {
			return sx - (int) ((float) (move * (cnt - 1)) / 2f);
		} else {
			return sx;
		}
	}

	/**
	 * Marks the cards that have landed for this player and returns how many there are. The array
	 * must be as long as the card list, and every entry is overwritten.
	 */
	int checkNonMoveCard(GeneralPanelView.MotionDeal m, int player, boolean[] nonMoveCard) {
		int cnt = 0;
		for (int i = 0; i < m.card.length; i++) {
			if (m.ratio[i] >= 1f) {
				if (m.player[i] == player) {
					nonMoveCard[i] = true;
					cnt++;
				} else {
					nonMoveCard[i] = false;
				}
			} else {
				nonMoveCard[i] = false;
			}
		}
		return cnt;
	}

	/**
	 * Suit and rank are 1-based; the grid shape allows suits 1 to 4 and ranks 1 to 13. Jokers
	 * return the bmpCardJoker field.
	 */
	DrawBitmap getDrawBitmapCard(Card card) {
		if (card.isJoker()) {
			return this.bmpCardJoker;
		}
		int suit = card.getSuit();
		int rank = card.getRank();
		return this.bmpCard[suit - 1][rank - 1];
	}

	void initBaseComponentPos() {
	}

	/**
	 * The subclass's turn hooks, called by runState on each pass while in their states.
	 */
	abstract void aiturn();

	abstract void doNet();

	abstract void doNetInit();

	abstract void doNewgame();

	abstract void initBrain();

	abstract void initComponent();

	abstract void initNewgame(boolean flg);

	abstract void initNewgameEnd();

	abstract boolean isSaved();

	abstract void myturn();

	/**
	 * Runs on each animation pass in which no frame is drawn, to advance the game and set up the
	 * next motion.
	 */
	abstract void process();

	abstract void setTitleBar();

	/**
	 * スレッドの状態
	 */
	public static final int STATE_CANCEL = -1;
	/**
	 * STATE_CANCEL is only meaningful as nextState: it leaves the state unchanged when an
	 * animation ends. STATE_PLAY and STATE_GAMEEND have no case in runState.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_INIT = 1;
	public static final int STATE_PLAY = 3;
	public static final int STATE_ANIMATION = 4;
	public static final int STATE_AITURN = 5;
	public static final int STATE_MYTURN = 6;
	public static final int STATE_STOP = 7;
	public static final int STATE_GAMEEND = 8;
	public static final int STATE_NET = 9;
	public static final int STATE_NET_INIT = 10;

	/**
	 * メッセージ表示
	 */
	protected Toast toast;

	/**
	 * モーションの時間
	 */
	protected int motionTimeFlip;
	/**
	 * Durations in milliseconds, derived from the base constants and the speed setting. setMotion
	 * refreshes them on every frame.
	 */
	protected int motionTimeMove;
	protected int motionTimeMoveDelay;
	protected int motionTimeSlide;

	/**
	 * メインスレッド状態
	 */
	protected int state;
	/**
	 * The state to adopt when the current animation stops.
	 */
	protected int nextState;
	/**
	 * The acknowledgement half of the stop handshake between stopRunState() and run.
	 */
	protected boolean stopRunState;
	protected boolean pauseFlg;
	protected boolean stopFlg;
	protected boolean initFlg;
	protected boolean quitFlg;
	protected boolean initDrawViewFlg;
	/**
	 * Makes drawAnimation return false so process runs without drawing frames. It also makes
	 * checkSleep skip waiting.
	 */
	protected boolean skipAnimationFlg;
	/**
	 * Acts like the animation skip, and also makes drawView report success without drawing.
	 */
	protected boolean skipReplayFlg;
	protected boolean newgameFlg;
	protected boolean newLevelFlg;
	protected boolean saveFlg;
	protected boolean zoomFlg;
	protected boolean netFlg;
	protected boolean errorNetFlg;
	/**
	 * True while the user has stopped a replay. It also chooses whether the play or the stop image
	 * is drawn.
	 */
	protected boolean replayStopFlg;
	protected boolean replayWaitFlg;

	/**
	 * anmManager times the current motion, and its type selects the frame routine.
	 * anmManagerReplay times the gaps between replay steps.
	 */
	protected AnimationManager anmManager;
	protected AnimationManager anmManagerReplay;

	protected MotionFlip mFlip;
	protected MotionWait mWait;
	protected MotionMove mMove;
	protected MotionFlipAll mFlipAll;
	protected MotionMoveAll mMoveAll;
	protected MotionMoveAllTypeB mMoveAllTypeB;
	protected MotionMoveAllTypeC mMoveAllTypeC;
	protected MotionMoveAllTypeD mMoveAllTypeD;
	protected MotionFlipAndMove mFlipAndMove;
	protected MotionSlide mSlide;

	/**
	 * The subclass's drawLayout reads these holders in AM_LAYOUT mode. They are replaced and
	 * cleared under the holder lock.
	 */
	protected MotionFlipLayout mFlipLayout;
	protected MotionFlipAllLayout mFlipAllLayout;
	protected MotionMoveLayout mMoveLayout;
	protected MotionMoveAllLayout mMoveAllLayout;
	protected MotionMoveImage mMoveImage;
	protected MotionDeal mDeal;

	protected Main main;

	/**
	 * 画像
	 */
	protected DrawBitmap[][] bmpCard;
	protected DrawBitmap bmpCardBack;
	protected DrawBitmap bmpCardSize;
	protected DrawBitmap bmpCardJoker;
	protected DrawBitmap bmpCard1;
	protected DrawBitmap bmpBackground;
	protected DrawBitmap bmpBtnNewgame;
	protected DrawBitmap bmpBtnOpponents;
	protected DrawBitmap bmpBtnOptions;
	protected DrawBitmap bmpBtnQuit;
	protected DrawBitmap bmpBtnRules;
	protected DrawBitmap bmpBtnReplayPlay;
	protected DrawBitmap bmpBtnReplayStop;
	protected DrawBitmap bmpBtnReplayStopDisable;
	protected DrawBitmap bmpBtnReplayBack;
	protected DrawBitmap bmpBtnReplayBackDisable;
	protected DrawBitmap bmpBtnReplayNext;
	protected DrawBitmap bmpBtnReplayNextDisable;
	protected DrawBitmap bmpBtnOnline;
	protected DrawBitmap bmpAreaReplayPlay;

	/**
	 * canvasHeight leaves out the button bar when the bar is at the top or bottom.
	 */
	protected int canvasWidth, canvasHeight;

	protected NetOnlineNotify onlineNotify;
	/**
	 * The time in milliseconds at which the last notice check started, used for the 15 second
	 * interval.
	 */
	protected long onlineNotifyTime;
	/**
	 * Set while a notifier creation is posted and not yet finished.
	 */
	protected boolean onlineNotifyInitFlg;
	protected boolean onlineNotifyForceCheck;

	/**
	 * トランプ画像の大きさ
	 */
	protected int cardWidth, cardHeight;
	/**
	 * Lazily computed text sizes; 0 means they must be measured again.
	 */
	protected int fontSizeName, fontSizeInfo;

	/**
	 * Holds a snapshot of the start position, plus the progress ratio that animationFlip clamps to
	 * [0, 1].
	 */
	class MotionFlip {
		int sx, sy;
		int type;
		float ratio;
		boolean rotation;
		float angleFrom, angleTo;
		Card card;
	}

	class MotionFlipAll {
		int[] sx, sy;
		int type;
		float ratio;
		boolean[] rotation;
		float[] angleFrom, angleTo;
		Card[] card;
	}

	/**
	 * draw is true once the still frame has been painted, which stops identical repaints.
	 */
	class MotionWait {
		long time;
		boolean draw;
	}

	class MotionMove {
		int sx, sy, ex, ey;
		int type;
		float ratio;
		float distance;
		boolean rotation;
		float angleFrom, angleTo;
		Card card;
	}

	class MotionMoveAll {
		int[] sx, sy, ex, ey;
		int type;
		float ratio;
		float maxDistance;
		float[] distance;
		boolean[] rotation;
		float[] angleFrom, angleTo;
		Card[] card;
	}

	class MotionMoveAllTypeB {
		int[] sx, sy, ex, ey;
		int type;
		float ratio;
		float maxDistance;
		float[] distance;
		boolean[] rotation;
		float[] angleFrom, angleTo;
		Card[] card;
	}

	class MotionMoveAllTypeC {
		int[] sx, sy, ex, ey;
		int type;
		/**
		 * One progress value per card, because each card starts after its own delay.
		 */
		float[] ratio;
		float[] distance;
		boolean[] rotation;
		float[] angleFrom, angleTo;
		Card[] card;
	}

	class MotionMoveAllTypeD {
		int[] sx, sy, ex, ey;
		/**
		 * Per-card delay counts, multiplied by motionTimeMoveDelay when the motion runs.
		 */
		int[] delay;
		int type;
		float[] ratio;
		float[] distance;
		boolean[] rotation;
		float[] angleFrom, angleTo;
		Card[] card;
	}

	class MotionFlipAndMove {
		int sx, sy, ex, ey;
		int type;
		float ratio;
		float distance;
		boolean rotation;
		float angleFrom, angleTo;
		Card card;
	}

	class MotionSlide {
		int[] sx, sy, ex, ey;
		float ratio;
		float maxDistance;
		float[] distance;
		Card[] card;
	}

	/**
	 * rate is the horizontal scale from 0 to 1, and reverse selects the back image for this half
	 * of the flip.
	 */
	class MotionFlipLayout {
		int posX, posY;
		boolean reverse;
		float angle;
		float rate;
		boolean rotation;
		Card card;
	}

	/**
	 * One rate and one reverse value serve every card, because all cards share the same progress.
	 */
	class MotionFlipAllLayout {
		int[] posX, posY;
		boolean reverse;
		float[] angle;
		float rate;
		boolean[] rotation;
		Card[] card;
	}

	class MotionMoveLayout {
		int posX, posY;
		float angle;
		boolean rotation;
		Card card;
	}

	class MotionMoveAllLayout {
		int[] posX, posY;
		float[] angle;
		boolean[] rotation;
		Card[] card;
	}

	class MotionMoveImage {
		DrawBitmap bmp;
		int sx, sy, ex, ey;
		float ratio;
		int type;
		float distance;
		int time;
		boolean zoom;
		float zoomFrom, zoomTo;
	}

	/**
	 * The per-card arrays are indexed together. player holds each card's AD code.
	 */
	class MotionDeal {
		int[] sx, sy, ex, ey;
		int type;
		float[] ratio;
		float[] distance;
		boolean[] rotation;
		float[] angleFrom, angleTo;
		Card[] card;

		int[] player;
		/**
		 * The hand arrays are indexed together, one entry per hand laid out during the deal.
		 */
		int[] handPlayer;
		int[] handX, handY;
		boolean[] handRotation;
		int[] handMargin;
		float[] handAngle;
	}
}
