/*
 * Adapts a purchase query's answer to a PurchasesUpdatedListener, so purchases found by the query
 * reach the same handler as new ones, with the result and list passed through unchanged.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/** Hands the purchases found by a query to the listener of new purchases. */
public final class AssetLocation implements PurchasesResponseListener {
    public final PurchasesUpdatedListener listener;

    public AssetLocation(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // An empty or null list is forwarded as it came.
        listener.onPurchasesUpdated(result, purchases);
    }
}
