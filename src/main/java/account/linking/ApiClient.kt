package account.linking

import android.annotation.SuppressLint
import android.provider.Settings
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

abstract class ApiClient(url: String, token: String?) {
    /**
     * Declared above init so these null initializers run first; below it, they would erase init's
     * values.
     */
    var token: String? = null

    var host: String? = null

    companion object DeviceIds {
        // The value is looked up once and kept for later calls.
        @SuppressLint("HardwareIds")
        fun getAndroidId(): String? {
            // A null result, as when no activity is presenting, is looked up again on the next
            // call.
            if (cachedAndroidId == null) {
                val activity = SupercellId.presentingActivity
                cachedAndroidId = activity?.let {
                    Settings.Secure.getString(it.contentResolver, "android_id")
                }
            }
            return cachedAndroidId
        }

        private var cachedAndroidId: String? = null
    }

    init {
        initialize(url, token)
    }

    fun initialize(url: String, token: String?) {
        // Trailing slashes are dropped, so "api//" becomes "api" before paths are joined.
        host = url.trimEnd('/')
        this.token = token
    }

    fun requestAsync(path: String, method: String? = null, params: Map<String, Any?>? = null): Deferred<JSONObject> {
        val request = GlobalScope.async(Dispatchers.IO, block = ApiRequest(this, path, method, params, null))
        a_2.g(request, ScidForgetOnError)
        a_2.f(request, ErrorLogger)
        return request
    }

    fun handleResponse(json: JSONObject): JSONObject {
        // getBoolean throws if "ok" is missing, so such a response also fails here.
        if (!json.getBoolean("ok")) {
            throw ApiException(json.optString("error", "generic"))
        }
        return json
    }

    fun handleResponseData(json: JSONObject): JSONObject {
        return handleResponse(json).getJSONObject("data")
    }
}
