/*
 * Wraps the shared Universal Image Loader singleton. initialize builds a configuration (LIFO queue
 * of three threads, weak-reference memory cache, bounded disk cache), keeps its builder and inits
 * the singleton. The display and download methods each take fresh options from getOptions and pass
 * the URI to the loader: asynchronously with a listener, or synchronously returning a Bitmap. The
 * stored builder is the only shared state, so initialize must run first; displayImage reuses it to
 * re-init the loader after a failure.
 */
package com.teltarix.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    /**
     * Call before any other method here; calling again replaces the stored builder, while the
     * shared loader keeps its first configuration (ImageLoader.init only warns on a second one).
     */
    public static void initialize(Context context)
    {
        // Kept in the static field so displayImage can build the same configuration again.
        configBuilder = new ImageLoaderConfiguration.Builder(context);

        File cacheDir = context.getCacheDir();
        // Creates the app cache directory when absent; the mkdirs result is not checked.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        QueueProcessingType tasksProcessingOrder = QueueProcessingType.LIFO;
        int threadPoolSize = 3;
        int threadPriority = 4;

        // Sizes are in bytes: 1048576 is 1 MiB for memory and 10485760 is 10 MiB for disk, with at
        // most 100 disk files.
        int memoryCacheSize = 1048576;
        int diskCacheSize = 10485760;
        int diskCacheFileCount = 100;

        // The builder logs a warning where its calls overlap and never stops the setting.
        configBuilder.tasksProcessingOrder(tasksProcessingOrder);
        configBuilder.threadPoolSize(threadPoolSize);
        configBuilder.threadPriority(threadPriority);

        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.memoryCacheSize(memoryCacheSize);
        configBuilder.memoryCacheSizePercentage(13);

        configBuilder.diskCacheSize(diskCacheSize);
        configBuilder.diskCacheFileCount(diskCacheFileCount);

        ImageLoaderConfiguration config = configBuilder.build();
        ImageLoader.getInstance().init(config);
    }

    public static void displayImage(String imageUri, ImageView imageView, ImageLoadingListener listener)
    {
        // A null or empty URI returns at once, leaving the view showing whatever it already had.
        if (TextUtils.isEmpty(imageUri)) {
            return;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = getOptions();
        try {
            ImageViewAware imageAware = new ImageViewAware(imageView);
            imageLoader.displayImage(imageUri, imageAware, options, listener);
        } catch (Exception e) {
            // re-initialize the loader and retry once
            imageLoader.init(configBuilder.build());
            // The retry sits outside any try, so a second failure reaches the caller; the re-init
            // also needs initialize to have set configBuilder.
            ImageViewAware imageAware = new ImageViewAware(imageView);
            imageLoader.displayImage(imageUri, imageAware, options, listener);
        }
    }

    /**
     * Unlike the other two loaders there is no empty-URI check; the result arrives only through
     * the listener.
     */
    public static void downloadImage(String imageUri, ImageLoadingListener listener)
    {
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = getOptions();
        imageLoader.loadImage(imageUri, options, listener);
    }

    /**
     * Blocks the calling thread until the image loads; returns null for a null or empty URI.
     */
    public static Bitmap downloadImageSync(String imageUri)
    {
        if (TextUtils.isEmpty(imageUri)) {
            return null;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = getOptions();

        // Loads on this thread with a copy of the options marked for synchronous loading.
        Bitmap bitmap = imageLoader.loadImageSync(imageUri, options);
        return bitmap;
    }

    /**
     * Builds new options on every call: disk caching on, memory caching off, EXIF orientation
     * respected, and the view is not cleared before loading.
     */
    private static DisplayImageOptions getOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.considerExifParams(true);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.resetViewBeforeLoading(false);
        return builder.build();
    }

    private static ImageLoaderConfiguration.Builder configBuilder;
}
