// Stand-in for the AppCoins migrator utilities: the wallet's billing package, purchase events
// (recorded, there is no analytics server here) and unbinding from the wallet.
package com.appcoins.migrator;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import java.util.ArrayList;
import java.util.List;

public final class Utils {
    public static final String WALLET_PACKAGE = "com.appcoins.wallet";

    private static final List<String> purchaseEvents = new ArrayList<>();

    private Utils() {
    }

    public static String getBillingServicePackageProxy() {
        return WALLET_PACKAGE;
    }

    public static void addEventPurchaseIntent(String packageName, String sku) {
        synchronized (purchaseEvents) {
            purchaseEvents.add(packageName + ":" + sku);
        }
    }

    /** With a wallet, unbinds the service; without one (the connection was made by hand), reports it disconnected. */
    public static void unbindServiceProxyWallet(Context context, ServiceConnection connection) {
        if (WalletUtils.hasWalletInstalled()) {
            context.unbindService(connection);
        } else {
            connection.onServiceDisconnected(new ComponentName("", ""));
        }
    }

    /** Test hook: "packageName:sku" for each addEventPurchaseIntent so far (a copy). */
    public static List<String> getPurchaseEvents() {
        synchronized (purchaseEvents) {
            return new ArrayList<>(purchaseEvents);
        }
    }

    /** Test hook: forget recorded purchase events. */
    public static void reset() {
        synchronized (purchaseEvents) {
            purchaseEvents.clear();
        }
    }
}
