// Stand-in for the ad service (Google Mobile Ads interstitial): it shows nothing.
package com.game.good.hearts;

/**
 * Interstitial stand-in: every call is accepted and nothing is shown or loaded.
 */
public class AdInterstitial {

    final AdManager owner;

    public AdInterstitial(AdManager owner) {
        super();
        // Runs while the activity is being constructed, so it only keeps the reference.
        this.owner = owner;
    }

    /**
     * Every method here is empty, so nothing is ever loaded or shown, whatever the order of calls.
     */
    public void loadInterstitial() {
    }
    public void showInterstitial() {
    }
    public void destroy() {
    }
    public void resume() {
    }
    public void pause() {
    }
}
