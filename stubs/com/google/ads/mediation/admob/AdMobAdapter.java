// Stand-in for AdMob's mediation adapter: only a key for AdRequest network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
