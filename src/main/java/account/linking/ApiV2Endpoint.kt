/*
 * An ApiClient whose base URL is the given URL with "/v2" appended.
 */
package account.linking

class ApiV2Endpoint(url: String, apiKey: String?) :
    ApiClient("$url/v2", apiKey) {
    }
