/*
 * The engine calls the static methods, which forward to the single instance; init creates it as a
 * PurchaseManagerGoogle. The subclass fills productInfoList and the completed, failed and
 * cancelled queues from the store's callbacks, and update drains them into the native methods,
 * moving each completed purchase into unconsumedPurchases. The manager follows GameApp's lifecycle
 * through callbacks registered in its constructor and clears instance when destroyed. addProduct,
 * buy, update and the other forwarders dereference instance, so they throw NullPointerException
 * before init or after onDestroy.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * The store-independent side of in-app purchases and the engine's way in. The engine creates the
 * manager with init, registers its products, asks for their details and buys; the store's answers
 * are queued by the subclass and handed to the engine by update, through the native methods below.
 */
public abstract class PurchaseManager {
    /**
     * Set by the constructor, so the most recently constructed manager wins; only that manager's
     * onDestroy clears it.
     */
    public static PurchaseManager instance;

    public enum ProductType {
        IN_APP("inapp"),
        SUBSCRIPTION("subs");

        /** The product type as the billing library names it. */
        public final String billingType;

        ProductType(String billingType) {
            this.billingType = billingType;
        }
    }

    /**
     * A registered product. The engine sets its id and type through addProduct.
     */
    public static class Product {
        public final String id;
        public final ProductType type;

        public Product(String id, ProductType type) {
            this.id = id;
            this.type = type;
        }
    }

    /**
     * Store details of one product. toString gives the id and formatted price separated by one
     * space.
     */
    public static class ProductInfo {
        public final String description;
        public final String name;
        public final String productId;
        public final String productType;
        public final String title;
        public final String formattedPrice;
        public final long priceAmountMicros;

        public ProductInfo(String description, String name, String productId, String productType, String title,
                           String formattedPrice, long priceAmountMicros) {
            this.description = description;
            this.name = name;
            this.productId = productId;
            this.productType = productType;
            this.title = title;
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
        }

        @Override
        public String toString() {
            return productId + " " + formattedPrice;
        }
    }

    /**
     * A purchase the store reported. Its fields are public and set by the subclass before it is
     * queued.
     */
    public static class PurchaseInfo {
        public String orderId;
        public String productId;
        public String originalJson;
        public String signature;
        public String purchaseToken;
    }

    public static class BillingProductFailed {
        public String productId;
        public int responseCode;
        public String debugMessage;
    }

    /** The products the engine registered, by id. */
    public final HashMap<String, Product> productsById = new HashMap<>();
    /**
     * Not thread-safe on its own. update locks the list itself while reading and clearing it, so
     * code adding to it from another thread must lock the same object.
     */
    public final ArrayList<ProductInfo> productInfoList = new ArrayList<>();
    /**
     * Vectors synchronize each add and remove. update takes items from the front one at a time, so
     * items queued while it runs are delivered in the same call.
     */
    public final Vector<PurchaseInfo> completedPurchases = new Vector<>();
    /** Purchases handed to the engine and not consumed yet. */
    public final Vector<PurchaseInfo> unconsumedPurchases = new Vector<>();
    public final Vector<BillingProductFailed> failedPurchases = new Vector<>();
    public final Vector<String> cancelledProductIds = new Vector<>();
    public int pendingRequests;
    /**
     * The subclass sets it nonzero when the store fails; requestProducts and buy read it.
     */
    public int errorCode;
    public String debugMessage = "";

    /**
     * The natives are called on whichever thread runs update or the static method that reports the
     * failure.
     */
    public static native void productInfoReceived(String productId, String title, String description, String formattedPrice, long priceAmountMicros);

    public static native void productRequestFailed(int errorCode, String debugMessage);

    public static native void purchaseCompleted(String orderId, String productId, String originalJson, String signature);

    public static native void purchaseFailed(String productId, int responseCode, String debugMessage);

    public static native void purchaseCancelled(String productId);

    public abstract boolean isBillingReady();

    public abstract void purchase(String productId);

    public abstract void consumePurchase(String orderId);

    public abstract void setAccountId(String accountId);

    public abstract void loadProducts();

    public abstract ProductInfo getProductDetailsImplementation(String productId);

    public abstract void doSignInAfterGoogleLogin();

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Unregisters before clearing instance, and clears it only while it still points here, so a
     * newer manager is not dropped.
     */
    public void onDestroy() {
        GameApp.getInstance().unregisterActivityLifecycleCallbacks(lifecycle);
        if (instance == this) {
            instance = null;
        }
    }

    /** Follows GameApp's pause, resume and destroy. */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
            onResume();
        }

        public void onActivityPaused(Activity activity) {
            onPause();
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
            onDestroy();
        }
    };

    /**
     * GameApp must already exist; otherwise registering the callbacks throws NullPointerException.
     */
    protected PurchaseManager() {
        instance = this;
        GameApp.getInstance().registerActivityLifecycleCallbacks(lifecycle);
    }

    /** Called by the engine once GameApp runs; key is the store's licence key. */
    public static void init(String key) {
        // Only the first call creates a manager; later calls ignore their key until onDestroy has
        // cleared instance.
        if (instance == null) {
            new PurchaseManagerGoogle(GameApp.getInstance(), key);
        }
    }

    public static void addProduct(String productId, boolean subscription) {
        // A second call with the same id replaces the earlier product and its type.
        instance.productsById.put(productId, new Product(productId, subscription ? ProductType.SUBSCRIPTION : ProductType.IN_APP));
    }

    public static boolean billingReady() {
        return instance.isBillingReady();
    }

    /** Details arrive through update; a store that can't answer is reported at once. */
    public static void requestProducts() {
        // Reset first, so a code left from an earlier call is not reported again. loadProducts
        // marks a failure it detects at once by setting a nonzero code. Example: if it sets 3, the
        // engine gets productRequestFailed(3, debugMessage) before this method returns.
        instance.errorCode = 0;
        instance.loadProducts();
        if (instance.errorCode != 0) {
            productRequestFailed(instance.errorCode, instance.debugMessage);
        }
    }

    /** Without a ready store nothing is bought, and the engine is told so at once. */
    public static void buy(String productId) {
        if (!instance.isBillingReady()) {
            // Uses the recorded store code when there is one and -100 otherwise. Example: with
            // errorCode 0, the engine gets purchaseFailed(productId, -100, ...).
            purchaseFailed(productId, instance.errorCode != 0 ? instance.errorCode : -100, "No Billing service available");
            return;
        }
        instance.purchase(productId);
    }

    public static void consume(String orderId) {
        instance.consumePurchase(orderId);
    }

    public static void setAccount(String accountId) {
        instance.setAccountId(accountId);
    }

    /** Called by the engine each frame: hands over what the store answered since the last call. */
    public static void update() {
        // Delivers in a fixed order: product details, then completed purchases, then failures,
        // then cancellations.
        PurchaseManager manager = instance;
        // The lock is held across the native calls, so a thread adding product details waits until
        // the whole list has been delivered and cleared.
        synchronized (manager.productInfoList) {
            for (ProductInfo info : manager.productInfoList) {
                productInfoReceived(info.productId, info.title, info.description, info.formattedPrice, info.priceAmountMicros);
            }
            manager.productInfoList.clear();
        }
        while (!manager.completedPurchases.isEmpty()) {
            PurchaseInfo info = manager.completedPurchases.remove(0);
            // Added to unconsumedPurchases before the engine hears of it.
            manager.unconsumedPurchases.add(info);
            purchaseCompleted(info.orderId, info.productId, info.originalJson, info.signature);
        }
        while (!manager.failedPurchases.isEmpty()) {
            BillingProductFailed failed = manager.failedPurchases.remove(0);
            purchaseFailed(failed.productId, failed.responseCode, failed.debugMessage);
        }
        while (!manager.cancelledProductIds.isEmpty()) {
            purchaseCancelled(manager.cancelledProductIds.remove(0));
        }
    }
}
