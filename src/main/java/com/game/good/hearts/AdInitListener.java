/*
 * Implements the Google Mobile Ads initialization callback for an AdManager; the completion
 * handler's body is empty, so finishing initialization does nothing here.
 */
package com.game.good.hearts;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdInitListener implements OnInitializationCompleteListener{

    final AdManager owner;

    AdInitListener(AdManager owner) {
        super();
        this.owner = owner;
    }

    public void onInitializationComplete(
        InitializationStatus initializationStatus) { }
 }
