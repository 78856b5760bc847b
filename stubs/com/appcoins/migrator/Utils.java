// Stand-in for the AppCoins migrator utilities: the wallet's billing package, purchase events
// (dropped: there is no analytics server here) and unbinding from the wallet.
package com.appcoins.migrator;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import com.appcoins.sdk.billing.helpers.WalletUtils;

public final class Utils {
    public static final String WALLET_PACKAGE = "com.appcoins.wallet";

    private Utils() {
    }

    public static String getBillingServicePackageProxy() {
        return WALLET_PACKAGE;
    }

    public static void addEventPurchaseIntent(String packageName, String sku) {
    }

    /** With a wallet, unbinds the service; without one (the connection was made by hand), reports it disconnected. */
    public static void unbindServiceProxyWallet(Context context, ServiceConnection connection) {
        if (WalletUtils.hasWalletInstalled()) {
            context.unbindService(connection);
        } else {
            connection.onServiceDisconnected(new ComponentName("", ""));
        }
    }
}
