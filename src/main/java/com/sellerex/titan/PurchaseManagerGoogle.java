/*
 * Connects the game to Google Play Billing: the constructor builds a BillingClient with
 * purchaseListener as its purchase callback, and the stored billingResult gates buying, consuming,
 * loading products and querying purchases, each of which acts only when that code is 0.
 * loadProducts queues the products from productsById, and queryProductDetails drains them in
 * single-type batches of at most 20. ProductDetailsListener stores each batch and chains the next
 * query until the queue is empty, then publishes the collected infos to productInfoList. purchase
 * records pendingProductId and increments pendingRequests before launching the flow.
 * purchaseListener then sorts the outcome into cancelledProductIds, failedPurchases or
 * completedPurchases, clears the pending id and decrements the counter.
 */
package com.sellerex.titan;

import app.billing.AssetLocation;
import app.ui.webview.ResultCallback;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class PurchaseManagerGoogle extends PurchaseManager
{
    /**
     * Receives the results of launched flows and, through the AssetLocation wrapper in
     * queryPurchases, of purchase queries. Each branch decrements pendingRequests with a floor of
     * 0, so a callback with no matching purchase() call cannot push it negative.
     */
    public final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        public final void onPurchasesUpdated(final BillingResult result, final List<Purchase> purchases) {
            final int responseCode = result.getResponseCode();
            if (purchases != null) {
                // Reads purchase fields; the results are not used.
                for (final Purchase purchase : purchases) {
                    purchase.getOrderId();
                    final List<String> products = purchase.getProducts();
                    final StringBuilder productsJoined = new StringBuilder();
                    final Iterator iterator = products.iterator();
                    while (iterator.hasNext()) {
                        productsJoined.append((CharSequence) iterator.next());
                        if (iterator.hasNext()) {
                            productsJoined.append((CharSequence) ",");
                        }
                    }
                    purchase.getPurchaseToken();
                    purchase.getPurchaseState();
                }
            }
            // Code 1 is USER_CANCELED: the pending id is recorded as cancelled and the method
            // returns without looking at the purchases.
            if (responseCode == 1) {
                PurchaseManagerGoogle.this.cancelledProductIds.add(PurchaseManagerGoogle.this.pendingProductId);
                PurchaseManagerGoogle.this.pendingProductId = "";
                synchronized (this) {
                    PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                    return;
                }
            }
            // Code 7 is ITEM_ALREADY_OWNED, recorded as a failure carrying the result's code and
            // debug message.
            if (responseCode == 7) {
                final PurchaseManager.BillingProductFailed failed = new PurchaseManager.BillingProductFailed();
                failed.responseCode = result.getResponseCode();
                failed.debugMessage = result.getDebugMessage();
                failed.productId = PurchaseManagerGoogle.this.pendingProductId;
                PurchaseManagerGoogle.this.failedPurchases.add(failed);
                PurchaseManagerGoogle.this.pendingProductId = "";
                synchronized (this) {
                    PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                    return;
                }
            }
            // Code 0 is OK. A purchase counts only with JSON, a signature, a non-empty token and
            // at least one product, and only its first product id is used. Each purchase in state
            // 1 decrements the counter once: with pendingRequests at 1 and two purchased items, it
            // goes 1 → 0 and stays at 0.
            if (responseCode == 0 && purchases != null) {
                for (final Purchase purchase : purchases) {
                    if (purchase.getOriginalJson() != null) {
                        try {
                            if (purchase.getSignature() != null) {
                                final String purchaseToken = purchase.getPurchaseToken();
                                final List<String> products = purchase.getProducts();
                                if (!products.isEmpty() && !purchaseToken.isEmpty()) {
                                    final String productId = products.get(0);
                                    final PurchaseManager.PurchaseInfo info = new PurchaseManager.PurchaseInfo();
                                    info.orderId = purchase.getOrderId();
                                    info.productId = productId;
                                    info.originalJson = purchase.getOriginalJson();
                                    info.signature = purchase.getSignature();
                                    info.purchaseToken = purchaseToken;
                                    // Only products known to the game, or any product when none are registered
                                    if (productId != null && !productId.isEmpty()
                                            && (PurchaseManagerGoogle.this.productsById.isEmpty()
                                                || PurchaseManagerGoogle.this.productsById.containsKey(productId))) {
                                        // 1 = purchased, 2 = pending
                                        final int purchaseState = purchase.getPurchaseState();
                                        if (purchaseState == 1) {
                                            PurchaseManagerGoogle.this.completedPurchases.add(info);
                                            synchronized (this) {
                                                PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                            // An exception while reading one purchase is reported, and the loop
                            // goes on with the next purchase.
                            GameApp.debuggerException(ex);
                        }
                    }
                }
            }
            // Only codes 6 (ERROR) and 3 (BILLING_UNAVAILABLE) go on to a failure record; any
            // other code, including 0 after the loop above, ends the callback here.
            if (responseCode != 6 && responseCode != 3) {
                return;
            }
            final PurchaseManager.BillingProductFailed failed = new PurchaseManager.BillingProductFailed();
            failed.responseCode = result.getResponseCode();
            failed.debugMessage = result.getDebugMessage();
            failed.productId = PurchaseManagerGoogle.this.pendingProductId;
            PurchaseManagerGoogle.this.failedPurchases.add(failed);
            PurchaseManagerGoogle.this.pendingProductId = "";
            synchronized (this) {
                PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                return;
            }
        }
    };
    /**
     * Maps product id to ProductInfo and is read by getProductDetailsImplementation; filled by
     * ProductDetailsListener.
     */
    public final HashMap productInfos;
    /**
     * Maps product id to the library's ProductDetails, which purchase needs to launch a flow;
     * filled by ProductDetailsListener.
     */
    public final HashMap productDetails;
    /**
     * Products still waiting for a details query; loadProducts refills it only when it is empty.
     */
    public final Vector<PurchaseManager.Product> pendingProducts;
    /**
     * Id of the product whose flow is in progress, or empty when none; purchaseListener uses it to
     * tag outcomes and then clears it.
     */
    public String pendingProductId;
    /**
     * queryPurchases runs only while ready and resumed are both true; onPause and onResume switch
     * resumed.
     */
    public boolean ready;
    public boolean resumed;
    public BillingClient billingClient;
    /**
     * Starts as code 3, so every gated method does nothing until this holds code 0.
     */
    public BillingResult billingResult;
    public String accountId;
    
    public PurchaseManagerGoogle(final GameApp guiGame, final String s) {
        this.productInfos = new HashMap();
        this.productDetails = new HashMap();
        this.pendingProducts = new Vector<PurchaseManager.Product>();
        this.pendingProductId = "";
        this.ready = false;
        this.resumed = false;
        this.accountId = "";
        // The client takes its context from GameApp.getInstance(), so construction throws
        // IllegalArgumentException when no instance exists.
        final GameApp instance = GameApp.getInstance();
        if (instance == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        this.billingClient = BillingClient.newBuilder(instance).enablePendingPurchases().setListener(this.purchaseListener).build();
        this.billingResult = BillingResult.newBuilder().setResponseCode(3).setDebugMessage("onBillingServiceDisconnected").build();
        // Without a Play Store service to bind, the client reports code 3 (billing unavailable) to
        // the callback at once.
        this.billingClient.startConnection(new ResultCallback(this));
    }
    
    @Override
    public final boolean isBillingReady() {
        // Reflects the stored connection result, while isBillingAvailable asks the client
        // directly.
        return this.billingResult.getResponseCode() == 0;
    }
    
    @Override
    public final void purchase(final String pendingProductId) {
        // Returns quietly when billing is not connected or no details have been loaded for the id,
        // so a details query must have returned this product first.
        if (this.billingResult.getResponseCode() != 0) {
            return;
        }
        final ProductDetails details = (ProductDetails)this.productDetails.get(pendingProductId);
        if (details == null) {
            return;
        }
        // Set before the flow launches, so the listener can tag the result with this id.
        this.pendingProductId = pendingProductId;
        synchronized (this) {
            ++this.pendingRequests;
        }
        // The builder takes the offer token from the details' one-time offer.
        final BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(details).build();
        final BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(productParams));
        // An empty account id is sent as null, so it doesn't go into the request.
        if (this.accountId != null && !this.accountId.isEmpty()) {
            flowParams.setObfuscatedAccountId(this.accountId);
        }
        // Success only starts the purchase screen. The purchase outcome arrives in purchaseListener.
        final BillingResult result = this.billingClient.launchBillingFlow(GameApp.getInstance(), flowParams.build());
        if (result.getResponseCode() != 0) {
            final PurchaseManager.BillingProductFailed failed = new PurchaseManager.BillingProductFailed();
            failed.productId = this.pendingProductId;
            failed.responseCode = result.getResponseCode();
        }
    }
    
    @Override
    public final void consumePurchase(final String anObject) {
        for (int i = 0; i < this.unconsumedPurchases.size(); ++i) {
            final PurchaseManager.PurchaseInfo purchaseInfo = this.unconsumedPurchases.get(i);
            if (anObject.equals(purchaseInfo.orderId)) {
                this.unconsumedPurchases.remove(i);
                if (this.billingResult.getResponseCode() == 0) {
                    final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseInfo.purchaseToken).build();
                    // The consume result is not used.
                    this.billingClient.consumeAsync(consumeParams, (result, token) -> result.getResponseCode());
                }
                return;
            }
        }
    }
    
    @Override
    public final void setAccountId(final String accountId) {
        this.accountId = accountId;
    }
    
    @Override
    public final void loadProducts() {
        // When not connected, clears productInfoList and sets errorCode to -101 for codes 2
        // (SERVICE_UNAVAILABLE) or -3 (SERVICE_TIMEOUT), else -100; the initial code 3 gives -100.
        if (this.billingResult.getResponseCode() != 0) {
            this.productInfoList.clear();
            this.debugMessage = "No Billing service available";
            if (this.billingResult.getResponseCode() != 2 && this.billingResult.getResponseCode() != -3) {
                this.errorCode = -100;
            }
            else {
                this.errorCode = -101;
            }
            return;
        }
        // A load that starts while an earlier one is still draining keeps the remaining queue
        // instead of adding the products again.
        if (this.pendingProducts.isEmpty()) {
            this.pendingProducts.addAll(this.productsById.values());
        }
        this.queryProductDetails(new ArrayList<PurchaseManager.ProductInfo>());
    }
    
    // Removes up to 20 pending products of the given type and returns them as query entries.
    public final ArrayList<QueryProductDetailsParams.Product> drainProductsOfType(final PurchaseManager.ProductType type) {
        // The lock keeps concurrent drains from taking the same product. min is capped by the
        // whole queue size, not by the count of this type: with 3 in-app and 25 subscriptions
        // queued, min is 20 and the loop stops after the 3 in-app items, when the iterator runs
        // out.
        synchronized (this.pendingProducts) {
            final int min = Math.min(this.pendingProducts.size(), 20);
            final ArrayList<QueryProductDetailsParams.Product> list = new ArrayList<QueryProductDetailsParams.Product>(min);
            final Iterator<PurchaseManager.Product> iterator = this.pendingProducts.iterator();
            while (iterator.hasNext()) {
                final PurchaseManager.Product product = iterator.next();
                if (!product.type.equals(type)) {
                    continue;
                }
                // build() throws before iterator.remove for a missing id or type, so such a product
                // stays in the queue.
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(product.id)
                        .setProductType(product.type.billingType).build());
                iterator.remove();
                if (list.size() >= min) {
                    break;
                }
            }
            return list;
        }
    }
    
    public final void queryPurchases() {
        // The query uses the same purchaseListener, so owned purchases found on resume take the
        // code-0 path into completedPurchases.
        if (this.ready && this.resumed && this.billingResult.getResponseCode() == 0) {
            this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                    new AssetLocation(this.purchaseListener));
        }
    }
    
    @Override
    public PurchaseManager.ProductInfo getProductDetailsImplementation(final String s) {
        // Returns null for ids whose details have not been loaded.
        final PurchaseManager.ProductInfo value = (PurchaseManager.ProductInfo)this.productInfos.get(s);
        Objects.toString(value);
        return value;
    }
    
    /**
     * info is the list that collects results across the chain of queries; an empty queue returns
     * without publishing anything.
     */
    public final void queryProductDetails(final List<PurchaseManager.ProductInfo> info) {
        if (this.pendingProducts.isEmpty()) {
            return;
        }
        Integer.toString(this.pendingProducts.size());
        final ArrayList<QueryProductDetailsParams.Product> inAppProducts = this.drainProductsOfType(PurchaseManager.ProductType.IN_APP);
        // One product type per query; subscriptions stay pending until the in-app products are done
        final ArrayList<QueryProductDetailsParams.Product> subscriptionProducts = inAppProducts.isEmpty()
                ? this.drainProductsOfType(PurchaseManager.ProductType.SUBSCRIPTION)
                : new ArrayList<QueryProductDetailsParams.Product>();
        final ProductDetailsListener productDetailsListener = new ProductDetailsListener(info);
        final QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();
        if (!inAppProducts.isEmpty()) {
            paramsBuilder.setProductList(inAppProducts);
        }
        else if (!subscriptionProducts.isEmpty()) {
            paramsBuilder.setProductList(subscriptionProducts);
        }
        this.billingClient.queryProductDetailsAsync(paramsBuilder.build(), productDetailsListener);
    }
    
    public boolean isBillingAvailable() {
        return this.billingClient.isReady();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
        this.queryPurchases();
    }
    
    @Override
    public void doSignInAfterGoogleLogin() {
    }
    
    /**
     * One instance per query, which hands its shared infos list on to the next query in the chain.
     */
    public final class ProductDetailsListener implements ProductDetailsResponseListener
    {
        public final List<PurchaseManager.ProductInfo> infos;
        
        public ProductDetailsListener(final List<PurchaseManager.ProductInfo> infos) {
            this.infos = infos;
        }
        
        public final void onProductDetailsResponse(final BillingResult result, final List<ProductDetails> list) {
            // Details are stored only for code 0, but the chain still continues, so a failed
            // batch's products have already left the queue and are not retried.
            if (result.getResponseCode() == 0) {
                for (final ProductDetails details : list) {
                    final PurchaseManager.ProductInfo value = new PurchaseManager.ProductInfo(details.getDescription(), details.getName(),
                            details.getProductId(), details.getProductType(), details.getTitle(),
                            details.getOneTimePurchaseOfferDetails().getFormattedPrice(), details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                    PurchaseManagerGoogle.this.productInfos.put(details.getProductId(), value);
                    PurchaseManagerGoogle.this.productDetails.put(details.getProductId(), details);
                    this.infos.add(value);
                }
            }
            // Sends the next batch while products remain; for example, 45 in-app products go out
            // as batches of 20, 20 and 5, and all 45 infos are published together after the last
            // one.
            if (!PurchaseManagerGoogle.this.pendingProducts.isEmpty()) {
                PurchaseManagerGoogle.this.queryProductDetails(this.infos);
            }
            else {
                synchronized (this.infos) {
                    synchronized (PurchaseManagerGoogle.this.productInfoList) {
                        PurchaseManagerGoogle.this.productInfoList.addAll(this.infos);
                    }
                }
                PurchaseManagerGoogle.this.productInfoList.toString();
            }
        }
    }
}
