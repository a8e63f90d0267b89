package com.teltarix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import t8.c_2;
import t8.d_2;
import t8.e_2;

import y8.b_2;

import z8.a_2;

public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    /**
     * Call before any other method here; calling again replaces the stored builder and
     * reconfigures the shared loader.
     */
    public static void initialize(Context context)
    {
        configBuilder = new e_2.a_2(context);

        File cacheDir = context.getCacheDir();
        // A failed mkdirs is ignored; initialization continues either way.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        int threadPoolSize = 2;
        int threadPriority = 3;
        int tasksProcessingOrder = 4;

        int memoryCacheSize = 1048576;
        int diskCacheSize = 10485760;
        int diskCacheFileCount = 100;

        // thread pool size
        if (configBuilder.b != null || configBuilder.c != null) {
            // The overlap checks only log a warning and never stop the setting that follows.
            b9.c_2.e(5, null,
                    "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.h = threadPoolSize;

        // thread priority
        if (configBuilder.b != null || configBuilder.c != null) {
            b9.c_2.e(5, null,
                    "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.f = threadPriority;

        // tasks processing order
        if (configBuilder.b != null || configBuilder.c != null) {
            b9.c_2.e(5, null,
                    "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.g = tasksProcessingOrder;

        // memory cache
        s8.a_2 memoryCache = new s8.a_2();
        if (configBuilder.i != 0) {
            b9.c_2.e(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
        }
        configBuilder.l = memoryCache;

        // fixed memory cache size
        if (configBuilder.l != null) {
            b9.c_2.e(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
        }
        configBuilder.i = memoryCacheSize;

        // memory cache size as a percentage of the maximum heap
        float scale = 13;
        float percentage = scale / 100.0F;
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Replaces the fixed 1 MiB set above with 13% of the maximum heap; a 256 MiB heap gives
        // 0.13 × 268435456 ≈ 34896609 bytes.
        memoryCacheSize = (int) (percentage * (float) maxMemory);
        if (configBuilder.l != null) {
            b9.c_2.e(5, null, "memoryCache() and memoryCacheSize() calls overlap each other");
        }
        configBuilder.i = memoryCacheSize;

        // disk cache size
        if (configBuilder.m != null) {
            b9.c_2.e(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        configBuilder.j = diskCacheSize;

        // disk cache file count
        if (configBuilder.m != null) {
            b9.c_2.e(5, null, "diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        configBuilder.k = diskCacheFileCount;

        e_2 config = configBuilder.a();
        d_2.b().c(config);
    }

    public static void displayImage(String imageUri, ImageView imageView, a_2 listener)
    {
        // A null or empty URI leaves the view unchanged and never calls the listener.
        if (TextUtils.isEmpty(imageUri)) {
            return;
        }

        d_2 imageLoader = d_2.b();
        c_2 options = getOptions();
        try {
            b_2 imageAware = new b_2(imageView);
            imageLoader.a(imageUri, imageAware, options, listener);
        } catch (Exception e) {
            // re-initialize the loader and retry once
            imageLoader.c(configBuilder.a());
            b_2 imageAware = new b_2(imageView);
            imageLoader.a(imageUri, imageAware, options, listener);
        }
    }

    public static void downloadImage(String imageUri, a_2 listener)
    {
        d_2 imageLoader = d_2.b();
        c_2 options = getOptions();
        imageLoader.d(imageUri, options, listener);
    }

    public static Bitmap downloadImageSync(String imageUri)
    {
        // A null or empty URI gives null without touching the loader.
        if (TextUtils.isEmpty(imageUri)) {
            return null;
        }

        d_2 imageLoader = d_2.b();
        c_2 options = getOptions();

        if (options == null) {
            options = imageLoader.a.m;
        }

        c_2.a_2 builder = new c_2.a_2();

        builder.a(options);
        // load synchronously
        builder.q = true;
        c_2 builtOptions = new c_2(builder);
        d_2.a_2 holder = new d_2.a_2();
        imageLoader.d(imageUri, builtOptions, holder);
        // Read right after the call returns, which depends on the synchronous flag set above.
        Bitmap bitmap = holder.b;
        return bitmap;
    }

    /**
     * Builds new options on every call; nothing is cached.
     */
    private static c_2 getOptions()
    {
        c_2.a_2 builder = new c_2.a_2();
        builder.m = true;
        builder.i = true;
        builder.h = false;
        builder.g = false;
        return new c_2(builder);
    }

    /**
     * Set only by initialize and kept so displayImage can rebuild the config after a failure.
     */
    private static e_2.a_2 configBuilder;
}
