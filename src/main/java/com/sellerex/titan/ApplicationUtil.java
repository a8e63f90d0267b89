package com.sellerex.titan;

import android.os.Looper;
import android.os.Process;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApplicationUtil extends ApplicationUtilBase
{
    public static String advertiserId = "";
    public static AdvertisingIdClient.Info advertiserInfo;
    /**
     * Becomes true only after getAdvertiserIDBlocking returns normally, whether or not an ID was
     * found. It is never reset.
     */
    public static final AtomicBoolean advertiserInfoRequested = new AtomicBoolean(false);
    public static boolean advertiserTrackingEnabled = false;

    /** Return advertiser ID if it's known.
     */
    public static String getAdvertiserID()
    {
        return ApplicationUtil.advertiserId;
    }

    /** Try to get the advertiser ID. This will cause a block, so should never be called from the UI thread.
     *
     * The ID is only fetched while it is not known yet.
     */
    public static String getAdvertiserIDBlocking()
    {
        // A failure leaves advertiserId empty, so later calls fetch again.
        if (advertiserId.isEmpty())
        {
            advertiserId = "";
            advertiserTrackingEnabled = false;
            try
            {
                advertiserInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameApp.getInstance());
            } catch (IOException e)
            {
                if (e.getMessage() != null)
                {
                    String errorString = e.getMessage();
                }

                advertiserId = "";
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
            {
                if (e.getMessage() != null)
                {
                    String errorString = e.getMessage();
                }
                advertiserId = "";
            }

            if (advertiserInfo != null) {
                String temp_id = advertiserInfo.getId();
                // A null ID leaves advertiserId empty, so the next call fetches again.
                if (temp_id != null)
                {
                    advertiserId = temp_id;
                }
                // Tracking counts as enabled only when the user has not limited ad tracking.
                advertiserTrackingEnabled = !advertiserInfo.isLimitAdTrackingEnabled();
            }
        }

        return advertiserId;
    }

    /**
     * Returns true if tracking is enabled.
     */
    public static boolean getAdvertiserTrackingEnabled()
    {
        return advertiserTrackingEnabled;
    }

    /** Advertiser id needs to be called in a separate thread so we spawn a thread here.
     *
     */
    public static void requestAdvertiserInfoOnNewThread()
    {
        Thread t = new Thread() {
            @Override
            public void run() {
      // Background priority keeps this blocking fetch from competing with the UI thread.
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                getAdvertiserIDBlocking();
                ApplicationUtil.advertiserInfoRequested.compareAndSet(false, true);
            }
        };
        t.start();
    }
}
