package com.teltarix.promotion;

import com.teltarix.KGKakaoHttpService;
import com.teltarix.KGResult;
import com.teltarix.KGResultCallback;
import com.teltarix.core.CoreManager;
import com.teltarix.core.UiThreadManager;
import com.teltarix.manager.ThreadPoolManager;
import com.teltarix.server.KeyBaseResult;

import org.json.simple.JSONObject;

/**
 * A promotion as the game server hands it out, kept as its JSON object: an image per screen
 * orientation, an optional link, and when it counts as applied (on show or on click). Applying it
 * posts to the address the promotion names under "applyUrl".
 */
public class KGPromotionData {

    public enum KGPromotionApplyType {
        CLICK,
        SHOW
    }

    private final JSONObject json;
    private final KGPromotionApplyType applyType;

    /** An unknown or missing "applyType" fails here, so a broken promotion is never shown. */
    public KGPromotionData(JSONObject json) {
        this.json = json;
        this.applyType = KGPromotionApplyType.valueOf((String) json.get("applyType"));
    }

    public KGPromotionApplyType getApplyType() {
        return applyType;
    }

    public String getLinkUrl() {
        return (String) json.get("linkUrl");
    }

    public String getPortraitImageUrl() {
        return (String) json.get("portraitImageUrl");
    }

    public String getLandscapeImageUrl() {
        return (String) json.get("landscapeImageUrl");
    }

    public String toJSONString() {
        return json.toJSONString();
    }

    /** Blocks until the server answers; call it off the UI thread. */
    public KGResult<Void> apply() {
        KeyBaseResult<String> result = KGKakaoHttpService.requestPOST(CoreManager.getInstance().getActivity(),
                (String) json.get("applyUrl"), null, null);
        return KGResult.getResult(result.getCode(), result.getDescription());
    }

    /** Applies on a worker thread and hands the result to the callback, if any, on the UI thread. */
    public void apply(final KGResultCallback<Void> callback) {
        ThreadPoolManager.run(new Runnable() {
            @Override
            public void run() {
                final KGResult<Void> result = apply();
                if (callback != null) {
                    UiThreadManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
