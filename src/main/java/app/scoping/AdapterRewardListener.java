/*
 * Adapts rewarded video callbacks to the adapter. Each callback casts the stored object to
 * AbstractAdViewAdapter and calls the matching method on what the one-argument
 * AdViewAdapterAccess.zza returns, passing the adapter first. get returns that same stored object,
 * so the instance also serves as a ValueProvider for it.
 */
package app.scoping;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Forwards rewarded video callbacks to the listener held by the adapter.
 */
public final class AdapterRewardListener
    implements ValueProvider, RewardedVideoAdListener {

  /**
   * This must be an AbstractAdViewAdapter, or every callback fails with a ClassCastException at
   * the cast.
   */
  public final Object adapter;

  public AdapterRewardListener(Object adapter) {
    this.adapter = adapter;
  }

  @Override
  public Object get() {
    return adapter;
  }

  @Override
  public void onRewarded(RewardItem reward) {
    // The reward item is forwarded exactly as it was received.
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onRewarded((AbstractAdViewAdapter) adapter, reward);
  }

  @Override
  public void onRewardedVideoAdClosed() {
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onAdClosed((AbstractAdViewAdapter) adapter);
    // Only the close callback also calls the two-argument zza, passing null. It does so after
    // onAdClosed has been forwarded through the object that zza returned.
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter, null);
  }

  @Override
  public void onRewardedVideoAdFailedToLoad(int errorCode) {
    // The error code is forwarded unchanged.
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onAdFailedToLoad((AbstractAdViewAdapter) adapter,
        errorCode);
  }

  @Override
  public void onRewardedVideoAdLeftApplication() {
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onAdLeftApplication((AbstractAdViewAdapter) adapter);
  }

  @Override
  public void onRewardedVideoAdLoaded() {
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onAdLoaded((AbstractAdViewAdapter) adapter);
  }

  @Override
  public void onRewardedVideoAdOpened() {
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onAdOpened((AbstractAdViewAdapter) adapter);
  }

  @Override
  public void onRewardedVideoCompleted() {
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onVideoCompleted((AbstractAdViewAdapter) adapter);
  }

  @Override
  public void onRewardedVideoStarted() {
    AdViewAdapterAccess.zza((AbstractAdViewAdapter) adapter).onVideoStarted((AbstractAdViewAdapter) adapter);
  }
}
