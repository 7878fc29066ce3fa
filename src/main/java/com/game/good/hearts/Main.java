/*
 * Creates and wires the whole game view: the constructor loads settings and stats, builds the
 * network services, sound, save, panel view, engine and three brain managers, then registers
 * itself for surface callbacks. Drawing and touches are handed to the panel view only while
 * viewState is VIEW_PANEL, and the draw and surface paths return early once destroy or error is
 * set. Shutdown runs quit, then finish, then clean, which waits for the panel thread and releases
 * bitmaps and sound a single time.
 */
package com.game.good.hearts;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class Main extends BasicCanvas implements SurfaceHolder.Callback {

	/**
	 * 画面の状態：フリーローカル
	 */
	public static final int VIEW_PANEL = 1;
	/**
	 * 画面の状態：設定
	 */
	public static final int VIEW_SETTINGS = 2;

	public static final int VIEW_NONE = 0;
	public static final int VIEW_FINISH = -1;

	/**
	 * Only VIEW_PANEL routes draws and touches to the panel; quit sets VIEW_FINISH, after which
	 * neither reaches it.
	 */
	int viewState = VIEW_PANEL;
	GeneralActivity context;

	BitmapManager bmpManager;
	boolean threadStart = false;
	boolean destroy = false;
	boolean error = false;
	boolean isCleaned = false;

	GameSettings settings;
	GameStats stats;
	GameLog log;
	/**
	 * One manager for each seat from 2 to 4, looked up through getBrainManager.
	 */
	BrainManager[] brain = new BrainManager[3];
	NetService net;
	NetBluetoothService bluetooth;
	NetTCPIPService tcpip;
	NetOnlineServicePublic onlinePublic;
	NetOnlineServicePrivate onlinePrivate;
	SoundManager soundManager;
	GameSave save;
	PanelView vPanel;
	GameEngine engine;
	
	public Main(GeneralActivity context) {
		super(context);
		this.context = context;
		settings = new GameSettings(this.context);
		settings.load();
		stats = new GameStats(this.context);
		stats.load();
		log = new GameLog(this.context);
		bluetooth = new NetBluetoothService(this);
		tcpip = new NetTCPIPService(this);
		onlinePrivate = new NetOnlineServicePrivate(this);
		onlinePublic = new NetOnlineServicePublic(this);
		// net starts as null; the concrete services above are all created up front, but none is
		// selected here.
		net = null;
		soundManager = new SoundManager(this);
		save = new GameSave(this);
		vPanel = new PanelView(this);
		engine = new GameEngine(this);
		for (int i = 0; i < brain.length; i++) {
			brain[i] = new BrainManager(this);
		}
		
		destroy = false;
		error = false;
		isCleaned = false;

		// Low graphics quality switches the surface to 16-bit RGB_565 before the callback is
		// registered.
		if (settings.getGraphicsQuality() == GameSettings.GRAPHICS_QUALITY_LOW) {
			getHolder().setFormat(PixelFormat.RGB_565);
		}

		getHolder().addCallback(this);

	}

	/**
	 * Seat 2 gets brain[0], 3 gets brain[1] and 4 gets brain[2]; seat 1 or any other number gets
	 * null, so callers must check.
	 */
	BrainManager getBrainManager(int playerNum) {
		if (playerNum == 2) {
			return brain[0];
		} else if (playerNum == 3) {
			return brain[1];
		} else if (playerNum == 4) {
			return brain[2];
		}
		return null;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public void createData(int width, int height, float density) {

		// The size is recorded here and again inside setZoom, which resizeBitmap calls, so the
		// zoom adjustments start from these values.
		super.setSize(width, height,
				settings.getButtonPosition(),
				settings.getButtonSize());

		resizeBitmap();
	}

	public void startThread() {
		// The guard makes repeated calls start the panel thread only once.
		if (!threadStart) {
			threadStart = true;
			vPanel.initState();
			vPanel.start();
		}
	}

	public void resizeBitmap() {
		vPanel.resizeBitmapPre();

		setZoom();

		// Old bitmaps are recycled before a new manager is built, and the panel reloads them
		// between its pre and post resize hooks.
		if (bmpManager != null) {
			bmpManager.recycleAll();
		}
		bmpManager = new BitmapManager(this);

		vPanel.initBitmap();

		vPanel.resizeBitmapPost();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if (!destroy && !error) {
			// A surface change redraws only after the panel has finished init, with its run state
			// stopped around the forced draw and resumed after.
			if (vPanel.initFlg) {
				vPanel.stopRunState();
				drawView(true);
				vPanel.resumeRunState();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (destroy || error) {
			return;
		}
		// A recreated surface resumes the panel unless the view was destroyed or hit an error.
		vPanel.resumePanelView();
	}


	public void drawView() {
		drawView(false);
	}

	public void drawView(boolean forced) {

		if (destroy || error) {
			return;
		}

		// A zero width or height means no size has been set yet, so there is nothing to scale
		// against.
		if (width == 0 || height == 0) {
			return;
		}
		
		if (viewState == VIEW_PANEL) {
			vPanel.drawView(forced);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {

		if (destroy) {
			return true;
		}
		
		// While the panel is paused, every touch is consumed and ignored.
		if (vPanel.pauseFlg) {
			return true;
		}

		// Only down, move and up are forwarded, with coordinates truncated to int; down events are
		// also dropped until the size is known.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (width == 0 || height == 0) {
				return true;
			}

			if (viewState == VIEW_PANEL) {
				vPanel.touchEvent((int) e.getX(), (int) e.getY());
			}
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (viewState == VIEW_PANEL) {
				vPanel.touchEventMove((int) e.getX(), (int) e.getY());
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (viewState == VIEW_PANEL) {
				vPanel.touchEventUp((int) e.getX(), (int) e.getY());
			}
		}

		return true;
	}

	/**
	 * Marks the activity as quitting, stops sound, and asks the panel to stop each network service
	 * that exists; finish runs here only when bluetooth is null.
	 */
	public void quit() {
		context.isQuit = true;
		viewState = VIEW_FINISH;
		if (soundManager != null) {
			soundManager.stop();
		}

		if (tcpip != null) {
			vPanel.stopTCPIP();
		}
		if (onlinePrivate != null) {
			vPanel.stopOnlinePrivate();
		}
		if (onlinePublic != null) {
			vPanel.stopOnlinePublic();
		}
		if (bluetooth != null) {
			vPanel.stopBluetooth();
		} else {
			finish();
		}
	}

	public void finish() {
		vPanel.initFlg = false;
		clean();
		context.finish();
	}

	public void clean() {
		// Later calls return at once, so cleanup happens a single time.
		if (isCleaned) {
			return;
		}

		vPanel.setSaveFlg();
		vPanel.quitFlg = true;
		boolean stop = true;

		// After an error with the panel already stopped, the join is skipped and destroy is set so
		// drawing and touches stop.
		if (error && vPanel.isStop()) {
			destroy = true;
			stop = false;
		}

		// join is retried until it returns without interruption, so bitmaps and sound are not
		// released while the panel thread still runs.
		while (stop) {
			try {
				vPanel.join();
				stop = false;
			} catch (InterruptedException e) {
			}
		}

		if (bmpManager != null) {
			bmpManager.recycleAll();
			bmpManager = null;
		}

		if (soundManager != null) {
			soundManager.release();
			soundManager = null;
		}

		// Removing the callback keeps later surface events from reaching this view.
		getHolder().removeCallback(this);

		isCleaned = true;
	}

	public boolean isCleaned() {
		return isCleaned;
	}
	
	public boolean isFinished() {
		// Finished means the panel reached STATE_STOP, or the view was destroyed after an error.
		return (vPanel.state == GeneralPanelView.STATE_STOP) || destroy;
	}

	public void setZoom() {

		int buttonPosition = settings.getButtonPosition();
		int buttonSize = settings.getButtonSize();
		// setSize recomputes the ratios and start offsets from the settings before the zoom mode
		// adjusts them.
		super.setSize(width, height, buttonPosition, buttonSize);

		int zoom = settings.getZoom();
		// Disabled and stretch1 keep setSize's values unchanged; checkStretchPosition reports
		// stretch1 separately.
		if ((zoom == GameSettings.ZOOM_DISABLE) || (zoom == GameSettings.ZOOM_STRETCH1)) {

		} else if (zoom == GameSettings.ZOOM_STRETCH2) {
			// Example: width 1080 with startPosX 60 gives 1080 / 960 = 1.125, so ratioX grows by
			// 1.125 and the side margin is dropped to 0.
			if (startPosX > 0) {
				float zoomSize = (float) width / (width - (startPosX * 2.0f));
				ratioX = zoomSize * ratioX; 
			}
			if (startPosY > 0) {
				float zoomSize = (float) height / (height - (startPosY * 2.0f));
				ratioY = zoomSize * ratioY; 
			}
			startPosX = 0;
			startPosY = 0;
		} else if (zoom == GameSettings.ZOOM_CUSTOM) {
			// Custom zoom is a percentage: zoomWidth 150 makes ratioX 1.5 times larger; with width
			// 1080, baseWidth 480 and a resulting ratioX of 1.5, remainderW is 360 and startPosX
			// is 180, centring the scaled area, while a negative remainder gives a negative start.
			float zoomSizeW = (float) settings.getZoomWidth() / 100.0f;
			float zoomSizeH = (float) settings.getZoomHeight() / 100.0f;
			ratioX = zoomSizeW * ratioX; 
			ratioY = zoomSizeH * ratioY; 
			float remainderW = width - (baseWidth * ratioX);
			float remainderH = height - (baseHeight * ratioY);
			startPosX = (int) (remainderW / 2.0f);
			startPosY = (int) (remainderH / 2.0f);
		}
	}

	@Override
	public boolean checkStretchPosition() {
		// True for stretch1, or for custom zoom with its stretch option on.
		return ((settings.getZoom() == GameSettings.ZOOM_STRETCH1)
				|| ((settings.getZoom() == GameSettings.ZOOM_CUSTOM)
				&& settings.getZoomStretch()));
	}

}
