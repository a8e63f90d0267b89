package app.ui.webview;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.sellerex.titan.PurchaseManagerGoogle;

/**
 * The billing connection's state for PurchaseManagerGoogle: the setup result becomes its
 * billingResult, and a working connection starts the purchase query.
 */
public final class ResultCallback implements BillingClientStateListener {
    public final PurchaseManagerGoogle manager;

    public ResultCallback(PurchaseManagerGoogle manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        manager.billingResult = result;
        manager.ready = true;
        manager.queryPurchases();
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.billingResult = BillingResult.newBuilder().setResponseCode(3).setDebugMessage("onBillingServiceDisconnected").build();
    }
}
