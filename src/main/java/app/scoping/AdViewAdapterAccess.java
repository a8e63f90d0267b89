package app.scoping;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * AbstractAdViewAdapter's static zza accessors for its rewarded video listener and ad. The library
 * compiles them as synthetic package-private methods, which javac does not see, so they are called
 * through reflection.
 */
final class AdViewAdapterAccess {
    /** The adapter's rewarded video listener. */
    static MediationRewardedVideoAdListener zza(AbstractAdViewAdapter adapter) {
        return (MediationRewardedVideoAdListener) call(new Class<?>[] {AbstractAdViewAdapter.class}, adapter);
    }

    /** Sets the adapter's rewarded video ad (null clears it) and returns it. */
    static InterstitialAd zza(AbstractAdViewAdapter adapter, InterstitialAd ad) {
        return (InterstitialAd) call(new Class<?>[] {AbstractAdViewAdapter.class, InterstitialAd.class}, adapter, ad);
    }

    private static Object call(Class<?>[] types, Object... args) {
        try {
            Method method = AbstractAdViewAdapter.class.getDeclaredMethod("zza", types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
