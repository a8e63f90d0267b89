package com.sellerex.titan;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import app.billing.AssetLocation;
import app.tracing.CursorBlobReader;
import app.ui.webview.ResultCallback;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g0_2;
import com.android.billingclient.api.i0_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j0_2;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.k_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.r_2;
import com.android.billingclient.api.v_2;
import com.android.billingclient.api.x_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzm;
import com.google.android.gms.internal.play_billing.zzu;
import com.google.android.gms.internal.play_billing.zzz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class PurchaseManagerGoogle extends PurchaseManager
{
    /**
     * Handles purchase results. Code 1 is recorded as a cancellation, and 7, 6 and 3 are recorded
     * as failures against pendingProductId. Code 0 turns each usable purchase into a completed
     * purchase. Any other code falls through and changes nothing.
     */
    public final k_2 purchaseListener = new k_2() {
        public final void a(final e_2 result, final List<Purchase> purchases) {
            final int responseCode = result.a;
            if (purchases != null) {
                // Reads purchase fields; the results are not used.
                for (final Purchase purchase : purchases) {
                    purchase.c.optString("orderId");
                    final ArrayList products = purchase.a();
                    final StringBuilder productsJoined = new StringBuilder();
                    final Iterator iterator = products.iterator();
                    while (iterator.hasNext()) {
                        productsJoined.append((CharSequence) iterator.next());
                        if (iterator.hasNext()) {
                            productsJoined.append((CharSequence) ",");
                        }
                    }
                    final JSONObject json = purchase.c;
                    json.optString("token", json.optString("purchaseToken"));
                    purchase.c.optInt("purchaseState", 1);
                }
            }
            // Each early-exit branch clears pendingProductId, so a later result that names no
            // product can't be charged to the one that just ended.
            if (responseCode == 1) {
                PurchaseManagerGoogle.this.cancelledProductIds.add(PurchaseManagerGoogle.this.pendingProductId);
                PurchaseManagerGoogle.this.pendingProductId = "";
                synchronized (this) {
                    // The clamp keeps pendingRequests at zero or above when more results arrive
                    // than purchase() counted.
                    PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                    return;
                }
            }
            if (responseCode == 7) {
                final PurchaseManager.BillingProductFailed failed = new PurchaseManager.BillingProductFailed();
                failed.responseCode = result.a;
                failed.debugMessage = result.b;
                failed.productId = PurchaseManagerGoogle.this.pendingProductId;
                PurchaseManagerGoogle.this.failedPurchases.add(failed);
                PurchaseManagerGoogle.this.pendingProductId = "";
                synchronized (this) {
                    PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                    return;
                }
            }
            // A code 0 result skips any purchase missing its original JSON, its signature, a
            // product or a token. Only the first product of a purchase is used.
            if (responseCode == 0 && purchases != null) {
                for (final Purchase purchase : purchases) {
                    if (purchase.a != null) {
                        try {
                            if (purchase.b != null) {
                                final JSONObject json = purchase.c;
                                final String purchaseToken = json.optString("token", json.optString("purchaseToken"));
                                final ArrayList products = purchase.a();
                                if (!products.isEmpty() && !purchaseToken.isEmpty()) {
                                    final String productId = (String) products.get(0);
                                    final PurchaseManager.PurchaseInfo info = new PurchaseManager.PurchaseInfo();
                                    info.orderId = purchase.c.optString("orderId");
                                    info.productId = productId;
                                    info.originalJson = purchase.a;
                                    info.signature = purchase.b;
                                    info.purchaseToken = purchaseToken;
                                    // Only products known to the game, or any product when none are registered
                                    if (productId != null && !productId.isEmpty()
                                            && (PurchaseManagerGoogle.this.productsById.isEmpty()
                                                || PurchaseManagerGoogle.this.productsById.containsKey(productId))) {
                                        // 1 = purchased, 2 = pending
                                        final int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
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
                            // A bad purchase is reported and skipped, and the rest of the list is
                            // still handled.
                            GameApp.debuggerException(ex);
                        }
                    }
                }
            }
            // A code 0 result also reaches this point and returns here, so it never creates a
            // failure entry.
            if (responseCode != 6 && responseCode != 3) {
                return;
            }
            final PurchaseManager.BillingProductFailed failed = new PurchaseManager.BillingProductFailed();
            failed.responseCode = result.a;
            failed.debugMessage = result.b;
            failed.productId = PurchaseManagerGoogle.this.pendingProductId;
            PurchaseManagerGoogle.this.failedPurchases.add(failed);
            PurchaseManagerGoogle.this.pendingProductId = "";
            synchronized (this) {
                PurchaseManagerGoogle.this.pendingRequests = Math.max(PurchaseManagerGoogle.this.pendingRequests - 1, 0);
                return;
            }
        }
    };
    public final HashMap productInfos;
    public final HashMap productDetails;
    public final Vector<PurchaseManager.Product> pendingProducts;
    public String pendingProductId;
    public boolean ready;
    public boolean resumed;
    public com.android.billingclient.api.b_2 billingClient;
    public e_2 billingResult;
    public String accountId;
    
    /**
     * billingResult starts at code 3 with a disconnected message. isBillingReady, purchase,
     * loadProducts and consumePurchase all do nothing useful until billingResult is replaced with
     * a code 0 result.
     */
    public PurchaseManagerGoogle(final GameApp guiGame, final String s) {
        this.productInfos = new HashMap();
        this.productDetails = new HashMap();
        this.pendingProducts = new Vector<PurchaseManager.Product>();
        this.pendingProductId = "";
        this.ready = false;
        this.resumed = false;
        this.accountId = "";
        final GameApp instance = GameApp.getInstance();
        if (instance == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        this.billingClient = new com.android.billingclient.api.b_2(true, instance, this.purchaseListener);
        final e_2 result = new e_2();
        result.a = 3;
        result.b = "onBillingServiceDisconnected";
        this.billingResult = result;
        final com.android.billingclient.api.b_2 billingClient = this.billingClient;
        final ResultCallback resultCallback = new ResultCallback(this);
        // Connecting happens only when the client is neither connected, connecting (state 1) nor
        // closed (state 3). Each of those three cases reports a result at once instead.
        if (billingClient.o()) {
            zzb.zzn("BillingClient", "Service connection is valid. No need to re-initialize.");
            resultCallback.a(x_2.g);
        }
        else if (billingClient.a == 1) {
            zzb.zzo("BillingClient", "Client is already in the process of connecting to billing service.");
            resultCallback.a(x_2.c);
        }
        else if (billingClient.a == 3) {
            zzb.zzo("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            resultCallback.a(x_2.h);
        }
        else {
            // The state is set to connecting before binding. Every path that fails to bind resets
            // it to 0 and reports the service as unavailable.
            billingClient.a = 1;
            final g0_2 broadcastManager = billingClient.i;
            final IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
            final f0_2 receiverHolder = (f0_2)broadcastManager.b;
            final Context context = (Context)broadcastManager.a;
            // The flag keeps the purchase broadcast receiver from being registered twice.
            if (!receiverHolder.b) {
                context.registerReceiver((f0_2)receiverHolder.c.b, intentFilter);
                receiverHolder.b = true;
            }
            zzb.zzn("BillingClient", "Starting in-app billing setup.");
            billingClient.l = new v_2(billingClient, resultCallback);
            final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            // Only the first resolved service is tried. It must belong to the com.android.vending
            // package, or the bind is not attempted.
            final List<ResolveInfo> queryIntentServices = billingClient.j.getPackageManager().queryIntentServices(intent, 0);
            if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                final ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;
                if (serviceInfo != null) {
                    final String packageName = serviceInfo.packageName;
                    final String name = serviceInfo.name;
                    if ("com.android.vending".equals(packageName) && name != null) {
                        final ComponentName componentName = new ComponentName(packageName, name);
                        final Intent intent2 = new Intent(intent);
                        intent2.setComponent(componentName);
                        intent2.putExtra("playBillingLibraryVersion", billingClient.b);
                        if (billingClient.j.bindService(intent2, billingClient.l, 1)) {
                            zzb.zzn("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        zzb.zzo("BillingClient", "Connection to Billing service is blocked.");
                    }
                    else {
                        zzb.zzo("BillingClient", "The device doesn't have valid Play Store.");
                    }
                }
            }
            billingClient.a = 0;
            zzb.zzn("BillingClient", "Billing service unavailable on device.");
            resultCallback.a(x_2.b);
        }
    }
    
    @Override
    public final boolean isBillingReady() {
        return this.billingResult.a == 0;
    }
    
    @Override
    public final void purchase(final String pendingProductId) {
        if (this.billingResult.a != 0) {
            return;
        }
        final i_2 details = (i_2)this.productDetails.get(pendingProductId);
        if (details == null) {
            return;
        }
        // pendingProductId must be set before the flow starts, because the listener reads it when
        // it records a cancellation or failure.
        this.pendingProductId = pendingProductId;
        synchronized (this) {
            ++this.pendingRequests;
        }
        final d_2.a_2.a_3 paramsBuilder = new d_2.a_2.a_3();
        paramsBuilder.a = details;
        // The offer token is copied only when the details provide an offer.
        if (details.a() != null) {
            paramsBuilder.b = details.a().c;
        }
        zzm.zzc(paramsBuilder.a, "ProductDetails is required for constructing ProductDetailsParams.");
        zzm.zzc(paramsBuilder.b, "offerToken is required for constructing ProductDetailsParams.");
        final List<d_2.a_2> singletonList = Collections.singletonList(new d_2.a_2(paramsBuilder));
        // The list always holds one entry, so the type and package-name checks below pass whenever
        // the entry is present.
        final ArrayList<d_2.a_2> productParamsList = new ArrayList<d_2.a_2>(singletonList);
        String accountId;
        // An empty account id is sent as null, so it neither goes into the request nor counts as
        // an extra parameter.
        if (this.accountId == null || this.accountId.isEmpty()) {
            accountId = null;
        }
        else {
            accountId = this.accountId;
        }
        final com.android.billingclient.api.b_2 billingClient = this.billingClient;
        final GameApp instance = GameApp.getInstance();
        final boolean hasProducts = !productParamsList.isEmpty();
        if (!hasProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        final d_2.a_2 firstParams = productParamsList.get(0);
        for (int i = 0; i < productParamsList.size(); ++i) {
            final d_2.a_2 params = productParamsList.get(i);
            if (params == null) {
                throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            }
            if (i != 0 && !params.a.d.equals(firstParams.a.d) && !params.a.d.equals("play_pass_subs")) {
                throw new IllegalArgumentException("All products should have same ProductType.");
            }
        }
        final boolean firstIsPlayPass = "play_pass_subs".equals(firstParams.a.d);
        final String packageName = firstParams.a.b.optString("packageName");
        final Iterator<d_2.a_2> iterator = productParamsList.iterator();
        while (iterator.hasNext()) {
            final d_2.a_2 params = iterator.next();
            if (!firstIsPlayPass && !"play_pass_subs".equals(params.a.d) && !packageName.equals(params.a.b.optString("packageName"))) {
                throw new IllegalArgumentException("All products must have the same package name.");
            }
        }
        final d_2 dialog = new d_2();
        dialog.a = hasProducts && !productParamsList.get(0).a.b.optString("packageName").isEmpty();
        dialog.b = accountId;
        dialog.c = null;
        final int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
        final boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldPurchase != 0 && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        final d_2.b_2 updateParams = new d_2.b_2();
        updateParams.a = null;
        updateParams.b = 0;
        dialog.d = updateParams;
        dialog.f = new ArrayList();
        dialog.g = false;
        dialog.e = zzu.zzk(productParamsList);
        e_2 result;
        launch: {
            if (!billingClient.o()) {
                result = x_2.h;
                billingClient.r(result);
            }
            else {
                final ArrayList skuDetailsList = new ArrayList();
                skuDetailsList.addAll(dialog.f);
                final List productParams = dialog.e;
                final SkuDetails skuDetails = (SkuDetails)zzz.zza(skuDetailsList, null);
                final d_2.a_2 firstProduct = (d_2.a_2)zzz.zza(productParams, null);
                if (skuDetails != null) {
                    throw null;
                }
                final i_2 firstDetails = firstProduct.a;
                final String productId = firstDetails.c;
                final String productType = firstDetails.d;
                // A non-empty package name on the product or a set account id alone makes this
                // true. The request is then refused unless the client supports extra parameters.
                final boolean hasExtraParams = dialog.b != null || dialog.c != null || dialog.d.b != 0 || dialog.a || dialog.g;
                if (productType.equals("subs") && !billingClient.m) {
                    zzb.zzo("BillingClient", "Current client doesn't support subscriptions.");
                    result = x_2.j;
                    billingClient.r(result);
                }
                else if (hasExtraParams && !billingClient.o) {
                    zzb.zzo("BillingClient", "Current client doesn't support extra params for buy intent.");
                    result = x_2.e;
                    billingClient.r(result);
                }
                else if (skuDetailsList.size() > 1 && !billingClient.s) {
                    zzb.zzo("BillingClient", "Current client doesn't support multi-item purchases.");
                    result = x_2.k;
                    billingClient.r(result);
                }
                else if (!productParams.isEmpty() && !billingClient.t) {
                    zzb.zzo("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                    result = x_2.m;
                    billingClient.r(result);
                }
                else {
                    Future future;
                    if (billingClient.o) {
                        final Bundle bundle = zzb.zzf(dialog, billingClient.p, billingClient.u, billingClient.v, billingClient.b);
                        if (!skuDetailsList.isEmpty()) {
                            final ArrayList<String> skuDetailsTokens = new ArrayList<String>();
                            new ArrayList<String>();
                            new ArrayList<String>();
                            new ArrayList<String>();
                            new ArrayList<String>();
                            final Iterator skuIterator = skuDetailsList.iterator();
                            if (skuIterator.hasNext()) {
                                skuIterator.next();
                                throw null;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (skuDetailsList.size() > 1) {
                                final ArrayList<String> additionalSkus = new ArrayList<String>(skuDetailsList.size() - 1);
                                final ArrayList<String> additionalSkuTypes = new ArrayList<String>(skuDetailsList.size() - 1);
                                for (int k = 1; k < skuDetailsList.size(); ++k) {
                                    skuDetailsList.get(k);
                                    throw null;
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        else {
                            final ArrayList<String> additionalSkus = new ArrayList<String>(productParams.size() - 1);
                            final ArrayList<String> additionalSkuTypes = new ArrayList<String>(productParams.size() - 1);
                            final ArrayList<String> skuDetailsTokens = new ArrayList<String>();
                            final ArrayList<String> offerTokens = new ArrayList<String>();
                            for (int j = 0; j < productParams.size(); ++j) {
                                final d_2.a_2 params = (d_2.a_2)productParams.get(j);
                                final i_2 paramsDetails = params.a;
                                if (!paramsDetails.h.isEmpty()) {
                                    skuDetailsTokens.add(paramsDetails.h);
                                }
                                offerTokens.add(params.b);
                                if (j > 0) {
                                    additionalSkus.add(((d_2.a_2)productParams.get(j)).a.c);
                                    additionalSkuTypes.add(((d_2.a_2)productParams.get(j)).a.d);
                                }
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            if (!additionalSkus.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                        }
                        // Offer tokens are always added on the ProductDetails path, so a client
                        // without support for them stops here.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.q) {
                            result = x_2.l;
                            billingClient.r(result);
                            break launch;
                        }
                        if (skuDetails != null) {
                            throw null;
                        }
                        final boolean hasPackageName;
                        if (!TextUtils.isEmpty(firstProduct.a.b.optString("packageName"))) {
                            bundle.putString("skuPackageName", firstProduct.a.b.optString("packageName"));
                            hasPackageName = true;
                        }
                        else {
                            hasPackageName = false;
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null);
                        }
                        final Intent intent = instance.getIntent();
                        if (intent == null) {
                            zzb.zzo("BillingClient", "Activity's intent is null.");
                        }
                        else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            final String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                            bundle.putString("proxyPackage", proxyPackage);
                            try {
                                bundle.putString("proxyPackageVersion",
                                        billingClient.j.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                            }
                            catch (PackageManager.NameNotFoundException ex) {
                                bundle.putString("proxyPackageVersion", "package not found");
                            }
                        }
                        // Worked example: if the client supports ProductDetails, the type is 17.
                        // Otherwise it is 15 when a package name was added and that feature is
                        // supported, then 9, then 6.
                        final int requestType = billingClient.t && !productParams.isEmpty() ? 17
                                : billingClient.r && hasPackageName ? 15 : billingClient.p ? 9 : 6;
                        // The request runs with a 5000 ms timeout, and the caller blocks on it for
                        // up to another 5000 ms below.
                        future = billingClient.t(new m_2(billingClient, requestType, productId, productType, dialog, bundle), 5000L, null, billingClient.c);
                    }
                    else {
                        future = billingClient.t(new n_2(billingClient, productId, productType), 5000L, null, billingClient.c);
                    }
                    try {
                        final Bundle response = (Bundle)future.get(5000L, TimeUnit.MILLISECONDS);
                        final int responseCode = zzb.zzb(response, "BillingClient");
                        final String message = zzb.zzk(response, "BillingClient");
                        // A non-zero code from the service is turned into the result and no
                        // purchase screen is shown.
                        if (responseCode != 0) {
                            zzb.zzo("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                            result = new e_2();
                            result.a = responseCode;
                            result.b = message;
                            billingClient.r(result);
                            break launch;
                        }
                        // Success only starts the purchase screen. The purchase outcome isn't
                        // returned from this method.
                        final Intent intent2 = new Intent(instance, ProxyBillingActivity.class);
                        intent2.putExtra("BUY_INTENT", (PendingIntent)response.getParcelable("BUY_INTENT"));
                        instance.startActivity(intent2);
                    }
                    catch (TimeoutException | CancellationException ex) {
                        zzb.zzp("BillingClient", "Time out while launching billing flow. Try to reconnect", ex);
                        result = x_2.i;
                        billingClient.r(result);
                        break launch;
                    }
                    catch (Exception ex2) {
                        zzb.zzp("BillingClient", "Exception while launching billing flow. Try to reconnect", ex2);
                        result = x_2.h;
                        billingClient.r(result);
                        break launch;
                    }
                    result = x_2.g;
                }
            }
        }
        if (result.a != 0) {
            final PurchaseManager.BillingProductFailed failed = new PurchaseManager.BillingProductFailed();
            failed.productId = this.pendingProductId;
            failed.responseCode = result.a;
        }
    }
    
    @Override
    public final void consumePurchase(final String anObject) {
        for (int i = 0; i < this.unconsumedPurchases.size(); ++i) {
            final PurchaseManager.PurchaseInfo purchaseInfo = this.unconsumedPurchases.get(i);
            if (anObject.equals(purchaseInfo.orderId)) {
                this.unconsumedPurchases.remove(i);
                if (this.billingResult.a == 0) {
                    final String purchaseToken = purchaseInfo.purchaseToken;
                    // A matching purchase without a token throws. By then it has already been
                    // removed from unconsumedPurchases.
                    if (purchaseToken == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    final f_2 consumeParams = new f_2();
                    consumeParams.a = purchaseToken;
                    final com.android.billingclient.api.b_2 billingClient = this.billingClient;
                    final CursorBlobReader cursorBlobReader = new CursorBlobReader();
                    if (!billingClient.o()) {
                        final int responseCode = x_2.h.a;
                    }
                    else if (billingClient.t(new i0_2(billingClient, consumeParams, cursorBlobReader), 30000L, new j0_2(consumeParams, cursorBlobReader), billingClient.q()) == null) {
                        final int responseCode = billingClient.s().a;
                    }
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
        // Without billing, the product list is emptied. Codes 2 and -3 give error -101, and every
        // other code gives -100.
        if (this.billingResult.a != 0) {
            this.productInfoList.clear();
            this.debugMessage = "No Billing service available";
            if (this.billingResult.a != 2 && this.billingResult.a != -3) {
                this.errorCode = -100;
            }
            else {
                this.errorCode = -101;
            }
            return;
        }
        // The queue is refilled from productsById only when it is empty, so entries left over from
        // an unfinished round are not added twice.
        if (this.pendingProducts.isEmpty()) {
            this.pendingProducts.addAll(this.productsById.values());
        }
        this.queryProductDetails(new ArrayList<PurchaseManager.ProductInfo>());
    }
    
    // Removes up to 20 pending products of the given type and returns them as query entries.
    public final ArrayList<l_2.b_2> drainProductsOfType(final PurchaseManager.ProductType type) {
        synchronized (this.pendingProducts) {
            final int min = Math.min(this.pendingProducts.size(), 20);
            final ArrayList<l_2.b_2> list = new ArrayList<l_2.b_2>(min);
            final Iterator<PurchaseManager.Product> iterator = this.pendingProducts.iterator();
            while (iterator.hasNext()) {
                final PurchaseManager.Product product = iterator.next();
                if (!product.type.equals(type)) {
                    continue;
                }
                final l_2.b_2.a_2 builder = new l_2.b_2.a_2();
                final String productId = builder.a = product.id;
                final String productType = builder.b = product.type.billingType;
                // These checks run before iterator.remove, so a product that throws stays in the
                // queue.
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (productType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                list.add(new l_2.b_2(builder));
                iterator.remove();
                if (list.size() >= min) {
                    break;
                }
            }
            return list;
        }
    }
    
    public final void queryPurchases() {
        // Purchases are queried only after the client is ready, while the app is resumed, and when
        // billing reported code 0.
        if (this.ready && this.resumed && this.billingResult.a == 0) {
            final com.android.billingclient.api.b_2 client = this.billingClient;
            final k_2 listener = this.purchaseListener;
            final AssetLocation responseListener = new AssetLocation(listener);
            if (!client.o()) {
                responseListener.a(x_2.h, zzu.zzl());
            }
            else if (TextUtils.isEmpty("inapp")) {
                zzb.zzo("BillingClient", "Please provide a valid product type.");
                responseListener.a(x_2.d, zzu.zzl());
            }
            else if (client.t(new r_2(client, "inapp", responseListener), 30000L, new o_2(responseListener), client.q()) == null) {
                responseListener.a(client.s(), zzu.zzl());
            }
        }
    }
    
    @Override
    public PurchaseManager.ProductInfo getProductDetailsImplementation(final String s) {
        final PurchaseManager.ProductInfo value = (PurchaseManager.ProductInfo)this.productInfos.get(s);
        Objects.toString(value);
        return value;
    }
    
    /**
     * Each call sends one batch. The listener calls back into this method until the queue is
     * empty, carrying the same info list across every batch.
     */
    public final void queryProductDetails(final List<PurchaseManager.ProductInfo> info) {
        if (this.pendingProducts.isEmpty()) {
            return;
        }
        Integer.toString(this.pendingProducts.size());
        final ArrayList<l_2.b_2> inAppProducts = this.drainProductsOfType(PurchaseManager.ProductType.IN_APP);
        // One product type per query; subscriptions stay pending until the in-app products are done
        final ArrayList<l_2.b_2> subscriptionProducts = inAppProducts.isEmpty()
                ? this.drainProductsOfType(PurchaseManager.ProductType.SUBSCRIPTION)
                : new ArrayList<l_2.b_2>();
        final ProductDetailsListener productDetailsListener = new ProductDetailsListener(info);
        final l_2.a_2 paramsBuilder = new l_2.a_2();
        if (!inAppProducts.isEmpty()) {
            paramsBuilder.a(inAppProducts);
        }
        else if (!subscriptionProducts.isEmpty()) {
            paramsBuilder.a(subscriptionProducts);
        }
        // The query always covers in-app products when any are queued, and subscriptions only
        // otherwise.
        this.billingClient.p(new l_2(paramsBuilder), productDetailsListener);
    }
    
    public boolean isBillingAvailable() {
        return this.billingClient.o();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // resumed is cleared here so that queryPurchases does nothing while paused.
        this.resumed = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // resumed must be set before queryPurchases, which returns at once while it is false.
        this.resumed = true;
        this.queryPurchases();
    }
    
    @Override
    public void doSignInAfterGoogleLogin() {
    }
    
    public final class ProductDetailsListener implements j_2
    {
        public final List<PurchaseManager.ProductInfo> infos;
        
        public ProductDetailsListener(final List<PurchaseManager.ProductInfo> infos) {
            this.infos = infos;
        }
        
        /**
         * A failed batch adds nothing, and its products were already removed from the queue, so
         * they are not queried again in this round.
         */
        public final void a(final e_2 result, final ArrayList list) {
            if (result.a == 0) {
                for (final i_2 details : (ArrayList<i_2>)list) {
                    final PurchaseManager.ProductInfo value = new PurchaseManager.ProductInfo(details.g, details.f, details.c, details.d, details.e,
                            details.a().a, details.a().b);
                    // Both maps are keyed by the product id from the details. purchase() looks ids
                    // up in productDetails.
                    PurchaseManagerGoogle.this.productInfos.put(details.c, value);
                    PurchaseManagerGoogle.this.productDetails.put(details.c, details);
                    this.infos.add(value);
                }
            }
            // Results go into productInfoList only once the queue is empty, so callers see the
            // full set at once and never a partial one.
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
