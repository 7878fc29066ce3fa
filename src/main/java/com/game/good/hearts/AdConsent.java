// Stand-in for the ad service (Google Mobile Ads / consent SDK): no consent form is shown and
// consent counts as loaded once it has been checked.
package com.game.good.hearts;

/**
 * Ad consent stand-in: checkConsent() marks consent as loaded, so AdManager.checkAd() goes on.
 */
public class AdConsent {

    final AdManager owner;
    /**
     * volatile makes the write in checkConsent visible to other threads; nothing here sets it back
     * to false.
     */
    volatile boolean loaded; // read from the game thread

    public AdConsent(AdManager owner) {
        super();
        // Runs while the activity is being constructed, so it only keeps the reference.
        this.owner = owner;
        loaded = false;
    }

    /**
     * No form is shown; repeated calls keep loaded true.
     */
    public void checkConsent() {
        loaded = true;
    }

    public boolean getLoaded() {
        return loaded;
    }
}
