// Stand-in for the AppCoins SDK's billing used when no wallet is installed: SKU details are
// answered from the asked SKUs; a purchase cannot be paid (RESPONSE_CODE 3, no BUY_INTENT);
// consumed tokens are recorded.
package com.appcoins.sdk.billing.helpers;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import com.appcoins.billing.AppcoinsBilling;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppcoinsBillingStubHelper implements AppcoinsBilling {
    public static final String DESCRIPTOR = "com.appcoins.billing.AppcoinsBilling";
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_DEVELOPER_ERROR = 5;

    private static final List<String> consumed = new ArrayList<>();
    private static final List<String> buyRequests = new ArrayList<>();

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle out = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            out.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return out;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku).toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        out.putInt("RESPONSE_CODE", RESULT_OK);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        synchronized (buyRequests) {
            buyRequests.add(sku);
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (consumed) {
            consumed.add(purchaseToken);
        }
        return RESULT_OK;
    }

    /** Test hook: purchase tokens consumed so far (a copy). */
    public static List<String> getConsumedTokens() {
        synchronized (consumed) {
            return new ArrayList<>(consumed);
        }
    }

    /** Test hook: SKUs asked for with getBuyIntent so far (a copy). */
    public static List<String> getBuyRequests() {
        synchronized (buyRequests) {
            return new ArrayList<>(buyRequests);
        }
    }

    /** Test hook: forget consumed tokens and buy requests. */
    public static void reset() {
        synchronized (consumed) {
            consumed.clear();
        }
        synchronized (buyRequests) {
            buyRequests.clear();
        }
    }

    public static final class Stub {
        private Stub() {
        }

        /** A binder that carries a local billing object gives it; any other (no wallet) gives the no-wallet billing. */
        public static AppcoinsBilling asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AppcoinsBilling) return (AppcoinsBilling) local;
            return new AppcoinsBillingStubHelper();
        }
    }
}
