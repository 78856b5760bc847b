// Stand-in for the AppCoins SDK: no AppCoins wallet app is installed here.
package com.appcoins.sdk.billing.helpers;

public final class WalletUtils {
    private WalletUtils() {
    }

    public static boolean hasWalletInstalled() {
        return false;
    }
}
