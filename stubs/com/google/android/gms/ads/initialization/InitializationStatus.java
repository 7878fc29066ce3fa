// Stands in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// served by Maven Central. Only what AdInitListener uses is declared.
package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the SDK's initialization status; AdInitListener only receives it.
 */
public interface InitializationStatus {
}
