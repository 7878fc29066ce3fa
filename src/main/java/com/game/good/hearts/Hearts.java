/*
 * Runs the Hearts activity by passing each lifecycle hook and ad request to one AdManager. After
 * preferences are edited, doPreference snapshots the current settings, reloads them and compares
 * each value. It then refreshes only the parts tied to changed values: fonts, bitmaps, sound, a
 * new game or the title bar. It returns false when a zoom or layout setting changed and true
 * otherwise.
 */
package com.game.good.hearts;

public class Hearts extends GeneralActivity {

	/**
	 * doCreate calls init on it, and the other hooks and ad methods below only forward to it.
	 */
	AdManager adManager = new AdManager(this);
	
	@Override
	void doCreate() {
		adManager.init();
	}
	
	@Override
	void doDestroy() {
		adManager.destroy();
	}
	
	@Override
	void doStart() {
		adManager.start();
	}
	
	@Override
	void doStop() {
		adManager.stop();
	}
	
	@Override
	void doResume() {
		adManager.resume();
	}
	
	@Override
	void doPause() {
		adManager.pause();
	}

	@Override
	boolean doBackPressed() {
        return adManager.backPressed();
    }
	
	@Override
	void initAdView() {
		adManager.initAdView();
	}

	@Override
	public void setShowBanner(boolean showBanner) {
		adManager.setShowBanner(showBanner);
	}

	@Override
	public void checkAd() {
		adManager.checkAd();
	}

	@Override
	public void loadInterstitial() {
		adManager.loadInterstitial();
	}

	@Override
	public void showInterstitial() {
        adManager.showInterstitial();
	}
	
	@Override
    boolean doPreference() {
    	// With no running game view there is nothing to refresh, so true is returned at once.
    	if (main == null) {
    		return true;
    	}
    	// Every setting is read before main.settings.load() so each old value can be compared with
    	// the reloaded one; reading them after the load would make every comparison equal and skip
    	// all refreshes.
    	int playerNameSize = main.settings.getPlayerNameSize();
	    int buttonPosition = main.settings.getButtonPosition();
	    int buttonSize = main.settings.getButtonSize();
	    int buttonImage = main.settings.getButtonImage();
	    int control = main.settings.getControl();
	    int screenOrientation = main.settings.getScreenOrientation();
	    int screenSize = main.settings.getScreenSize();
	    int zoom = main.settings.getZoom();
	    int zoomWidth = main.settings.getZoomWidth();
	    int zoomHeight = main.settings.getZoomHeight();
	    boolean zoomStretch = main.settings.getZoomStretch();
	    int backgroundColor = main.settings.getBackgroundColor();
	    int cardBack = main.settings.getCardBack();
	    int cardFace = main.settings.getCardFace();
	    int scoreImage = main.settings.getScoreImage();
	    int graphicsQuality = main.settings.getGraphicsQuality();
	    boolean sound = main.settings.getSound();
	    int soundVolume = main.settings.getSoundVolume();
	    boolean titleBar = main.settings.getTitleBar();
	    int theme = main.settings.getTheme();
	    boolean fullScreen = main.settings.getFullScreen();
	    int opponent = main.settings.getOpponent();
	    int difficulty = main.settings.getDifficulty();
	    int aiLevelW = main.settings.getAILevelW();
	    int aiLevelN = main.settings.getAILevelN();
	    int aiLevelE = main.settings.getAILevelE();
	    int netAILevel = main.settings.getNetAILevel();
	    int netAILevelW = main.settings.getNetAILevelW();
	    int netAILevelN = main.settings.getNetAILevelN();
	    int netAILevelE = main.settings.getNetAILevelE();
	    int firstDealer = main.settings.getFirstDealer();
	    int endGame = main.settings.getEndGame();
	    int endGamePoints = main.settings.getEndGamePoints();
	    int endGameDeals = main.settings.getEndGameDeals();
	    int firstTrick = main.settings.getFirstTrick();
	    int exchange = main.settings.getExchange();
	    boolean breakingHearts = main.settings.getBreakingHearts();
	    boolean omnibus = main.settings.getOmnibus();
	    int penaltyCard = main.settings.getPenaltyCard();
	    int shootingMoon = main.settings.getShootingMoon();
	    boolean shootingSun = main.settings.getShootingSun();
	    int revoke = main.settings.getRevoke();
	    int logSize = main.settings.getLogSize();
	    String playerName = main.settings.getPlayerName();
	    main.settings.load();
	   	// Each changed visual setting triggers only its own refresh, e.g. a new card back reloads
	   	// just the card-back bitmap.
	   	if (playerNameSize != main.settings.getPlayerNameSize()) {
	   		main.vPanel.initFontSize();
    	}
	   	if (control != main.settings.getControl()) {
    		main.vPanel.initSelectedCard();
	   	}
	   	if (backgroundColor != main.settings.getBackgroundColor()) {
   			main.vPanel.changeBitmapBackground();
	   	}
	   	if (buttonImage != main.settings.getButtonImage()) {
   			main.vPanel.changeBitmapButton();
	   	}
	   	if (cardBack != main.settings.getCardBack()) {
    		main.vPanel.changeBitmapCardBack();
	   	}
	   	if (cardFace != main.settings.getCardFace()) {
    		main.vPanel.changeBitmapCardFace();
	   	}
	   	if (scoreImage != main.settings.getScoreImage()) {
    		main.vPanel.changeBitmapScore();
	   	}
	   	// Toggling sound reinitializes the sound manager, while a volume change only resets its
	   	// volume; either one also updates the ad sound volume.
	   	if (sound != main.settings.getSound()) {
	   		main.soundManager.init();
	   	}
	   	if (soundVolume != main.settings.getSoundVolume()) {
	   		main.soundManager.setVolume();
	   	}
	   	if (sound != main.settings.getSound() || soundVolume != main.settings.getSoundVolume()) {
	   		adManager.initAdSoundVolume();
	   	}
    	// Any change to opponent, difficulty, AI levels, dealer, end-game or rule settings stops
    	// any network session and starts a new game under the new values.
    	if (opponent != main.settings.getOpponent() ||
    		difficulty != main.settings.getDifficulty() ||
    		aiLevelW != main.settings.getAILevelW() ||
    		aiLevelN != main.settings.getAILevelN() ||
    		aiLevelE != main.settings.getAILevelE() ||
    		netAILevel != main.settings.getNetAILevel() ||
    		netAILevelW != main.settings.getNetAILevelW() ||
    		netAILevelN != main.settings.getNetAILevelN() ||
    		netAILevelE != main.settings.getNetAILevelE() ||
    		firstDealer != main.settings.getFirstDealer() ||
    		endGame != main.settings.getEndGame() ||
    		endGamePoints != main.settings.getEndGamePoints() ||
    		endGameDeals != main.settings.getEndGameDeals() ||
    		firstTrick != main.settings.getFirstTrick() ||
    		exchange != main.settings.getExchange() ||
    		breakingHearts != main.settings.getBreakingHearts() ||
    		omnibus != main.settings.getOmnibus() ||
    		penaltyCard != main.settings.getPenaltyCard() ||
    		shootingMoon != main.settings.getShootingMoon() ||
    		shootingSun != main.settings.getShootingSun() ||
    		revoke != main.settings.getRevoke() ||
    		logSize != main.settings.getLogSize()) {
	    	if (main.net != null) {
	    		main.net.stop();
	    	}
	    	main.vPanel.doNewgame();
    		main.vPanel.newgame();
    	} else if (!playerName.equals(main.settings.getPlayerName())) {
    		main.vPanel.setTitleBar();
    	}
	    // && binds tighter than ||, so this fires when the zoom mode changed, or when the old mode
	    // was custom and its width or height changed; e.g. keeping custom mode but going from
	    // 800x480 to 1024x600 sets zoomFlg.
	    if (zoom != main.settings.getZoom() || zoom == GameSettings.ZOOM_CUSTOM &&
	    	(zoomWidth != main.settings.getZoomWidth() || 
	    	 zoomHeight != main.settings.getZoomHeight())) {
	    	main.vPanel.zoomFlg = true;
	    	// Zoom and layout changes return false here instead of being applied; the refreshes
	    	// above have already run.
	    	return false;
    	} else if (graphicsQuality != main.settings.getGraphicsQuality() ||
    			   buttonPosition != main.settings.getButtonPosition() ||
    			   buttonSize != main.settings.getButtonSize() ||
	    		   titleBar != main.settings.getTitleBar() ||
	    		   theme != main.settings.getTheme() ||
	    		   fullScreen != main.settings.getFullScreen() ||
	    		   screenSize != main.settings.getScreenSize() ||
	    		   zoomStretch != main.settings.getZoomStretch()) {
	    	return false;
	    }
	    // Orientation is applied only on this path; when a layout change returned false above, it
	    // is not set here.
	    if (screenOrientation != main.settings.getScreenOrientation()) {
    		setScreenOrientation();
	    }
    	return true;
	}
	
	@Override
	void initGame() {
    	// Both initGame and setNet do nothing until main exists.
    	if (main != null) {
    		main.vPanel.newgame();
    	}
	}

	@Override
	void setNet() {
    	if (main != null) {
    		main.vPanel.setNet();
    	}
	}
}
