/*
 * Coordinates a consent check, a banner and an interstitial ad, and forwards pause, resume and
 * destroy to both ad objects. initAdView starts the consent check and the banner setup. checkAd is
 * then called repeatedly until the consent object reports loaded. At that point it does the first
 * banner and interstitial loads and sets checkConsent. From then on, loads and refreshes go
 * through only while checkConsent is true.
 */
package com.game.good.hearts;

public class AdManager {
    static String ADMOB_APP_ID       =
        "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    static String ADMOB_PUBLISHER_ID = "pub-XXXXXXXXXXXXXXXX";
    static String ADMOB_UNIT_ID_BANNER       =
        "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    static String ADMOB_UNIT_ID_INTERSTITIAL =
        "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    static String PRIVACY_URL = "http://www.studio.example/info.html";

    static int AD_NONE    = 0;
    static int AD_ADMOB   = 1;
    static int REFRESH_INTERVAL = 60000;

    GeneralActivity context;
    /**
     * Becomes true once the first ads have loaded after consent; loadInterstitial and
     * refreshBanner do nothing until then.
     */
    boolean checkConsent;

    AdConsent consent;
    AdBanner banner;
    AdInterstitial interstitial;

    public AdManager(GeneralActivity context) {
        super();
        this.context = context;
        checkConsent = false;
        consent = new AdConsent(this);
        banner = new AdBanner(this);
        interstitial = new AdInterstitial(this);
    }
    public void initAdView() { 
        consent.checkConsent(); 
        banner.initBanner();
    }
    public void init() {
    }
    public void initAdSoundVolume() {
    }
    public void setShowBanner(boolean showFlag) {
        banner.setShowBanner(showFlag);
    }
    public void setBannerVisibility() {
        banner.setBannerVisibility();
    }
    /**
     * Until consent has loaded this returns without loading anything, so callers can poll it. The
     * first call after loading does the initial loads exactly once. Later calls only update the
     * banner's visibility and refresh it.
     */
    public void checkAd() {
        if (!checkConsent) {
            if (!consent.getLoaded()) return;  
            setBannerVisibility(); 
            interstitial.loadInterstitial(); 
            banner.loadAd();
            checkConsent = true; 
        } else { 
            setBannerVisibility(); 
            refreshBanner(); 
        } 
    }

    public void loadInterstitial() {
        if (checkConsent) interstitial.loadInterstitial();
    }
    public void showInterstitial() { 
        interstitial.showInterstitial();
    }
    public void refreshBanner() { 
        if (checkConsent) banner.refreshAd(); 
    }

    public boolean backPressed() {
        return false;
    }
    public void start() {
    }
    public void stop() {
    }
    public void destroy() {
        banner.destroy();
        interstitial.destroy();
    }
    public void resume() {
        banner.resume();
        interstitial.resume();
    }
    public void pause() {
        banner.pause();
        interstitial.pause();
    }
}
