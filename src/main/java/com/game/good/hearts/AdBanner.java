// Stand-in for the ad service (Google Mobile Ads banner): it shows nothing.
package com.game.good.hearts;

/**
 * Banner stand-in: every call is accepted and nothing is shown or loaded.
 */
public class AdBanner {

    final AdManager owner;

    public AdBanner(AdManager owner) {
        super();
        // Runs while the activity is being constructed, so it only keeps the reference.
        this.owner = owner;
    }

    /**
     * Every method here is empty, so callers may call them in any order and any number of times.
     */
    public void initBanner() {
    }
    public void setShowBanner(boolean showFlag) {
    }
    public void setBannerVisibility() {
    }
    public void loadAd() {
    }
    public void refreshAd() {
    }
    public void destroy() {
    }
    public void resume() {
    }
    public void pause() {
    }
}
