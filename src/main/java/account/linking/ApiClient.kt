package account.linking

import android.annotation.SuppressLint
import android.net.TrafficStats
import android.provider.Settings
import app.util.CommonUtils
import com.sellerex.id.SupercellId
import io.sentry.android.ndk.a_2
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

// The client base goes by several names in its callers; all are ApiClient.
typealias BaseApiClient = ApiClient
typealias AuthApiClient2 = ApiClient
typealias UserSession = ApiClient
typealias ResponseSession = ApiClient
typealias ProfileViewModel = ApiClient

abstract class ApiClient(url: String, token: String?) {
    /**
     * Declared above init so these null initializers run first; below it, they would erase init's
     * values.
     */
    var token: String? = null

    var host: String? = null

    /** The base URL that paths are joined to. */
    val baseUrl: String? get() = host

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

        internal var cachedAndroidId: String? = null

        /** Throws ApiException with the server's error when the response is not ok. */
        fun checkOk(json: JSONObject): JSONObject {
            // getBoolean throws if "ok" is missing, so such a response also fails here.
            if (!json.getBoolean("ok")) {
                throw ApiException(json.optString("error", "generic"))
            }
            return json
        }

        fun getData(json: JSONObject): JSONObject = checkOk(json).getJSONObject("data")
    }

    init {
        initialize(url, token)
    }

    fun initialize(url: String, token: String?) {
        // Trailing slashes are dropped, so "api//" becomes "api" before paths are joined.
        host = url.trimEnd('/')
        this.token = token
    }

    /**
     * POSTs parameters to path. token replaces the client's token for this call: null keeps it, ""
     * sends none.
     */
    fun requestAsync(path: String, token: String? = null, parameters: Map<String, Any?>? = null): Deferred<JSONObject> {
        val request = GlobalScope.async(Dispatchers.IO) { ApiRequest(this@ApiClient, path, token, parameters).run() }
        a_2.g(request, ScidForgetOnError)
        a_2.f(request, ErrorLogger)
        return request
    }

    fun requestAsync(path: String, parameters: Map<String, Any?>?) = requestAsync(path, null, parameters)

    fun request(path: String, token: String? = null, parameters: Map<String, Any?>? = null) = requestAsync(path, token, parameters)

    fun request(path: String, parameters: Map<String, Any?>?) = requestAsync(path, null, parameters)

    fun post(path: String, token: String? = null, parameters: Map<String, Any?>? = null) = requestAsync(path, token, parameters)

    fun post(path: String, parameters: Map<String, Any?>?) = requestAsync(path, null, parameters)

    fun handleResponse(json: JSONObject): JSONObject = checkOk(json)

    fun handleResponseData(json: JSONObject): JSONObject = getData(json)

    fun getData(json: JSONObject): JSONObject = DeviceIds.getData(json)
}

/**
 * One POST of form parameters to the client's base URL plus path, answered by `{ok, error, data}`.
 * Parameters with a null value are left out. Runs blocking, on the caller's (IO) thread.
 */
internal class ApiRequest(
    private val client: ApiClient,
    private val path: String,
    private val token: String?,
    private val parameters: Map<String, Any?>?,
) {
    fun run(): JSONObject {
        TrafficStats.setThreadStatsTag(0x2710)
        val con = URL("${client.baseUrl}/${path.trim('/')}").openConnection() as HttpURLConnection
        try {
            con.requestMethod = "POST"
            con.connectTimeout = 60000
            con.readTimeout = 60000
            con.doOutput = true
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            con.setRequestProperty("Accept-Language", CommonUtils.toAcceptLanguage(SupercellId.sharedServices.config.locale))
            con.setRequestProperty("User-Agent", CommonUtils.userAgent(SupercellId.sharedServices.config))
            ApiClient.getAndroidId()?.let { con.setRequestProperty("X-Supercell-Device-Id", it) }
            // A token given for this call replaces the client's; an empty one sends no header.
            val currentToken = token ?: client.token
            if (!currentToken.isNullOrEmpty()) {
                con.setRequestProperty("Authorization", "Bearer $currentToken")
            }
            val body = parameters.orEmpty().entries
                .mapNotNull { (key, value) -> value?.let { java.util.AbstractMap.SimpleEntry(key, it.toString()) } }
                .joinToString("&", transform = QueryParamEncoder)
            con.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

            val code = con.responseCode
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_CREATED) {
                // As in get: a 401 for a sent token carries that token, so it can be forgotten.
                if (!currentToken.isNullOrEmpty() && code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw ErrorDetailException(currentToken)
                }
                throw ApiErrorException("Wrong response code ${con.url} $code", code)
            }
            return JSONObject(con.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
        } finally {
            con.disconnect()
        }
    }
}
