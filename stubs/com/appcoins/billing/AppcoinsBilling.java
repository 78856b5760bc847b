// Stand-in for the AppCoins billing service interface.
package com.appcoins.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Only three calls and no IInterface here, unlike the SDK's AIDL interface.
 */
public interface AppcoinsBilling {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
