package io.sentry.android.core;

import androidx.core.app.FrameMetricsAggregator;

/**
 * Frame metrics tracker: the aggregator that collects frame times of the tracked activities.
 */
public final class FrameMetricsTracker {
    public final FrameMetricsAggregator a = new FrameMetricsAggregator();
}
