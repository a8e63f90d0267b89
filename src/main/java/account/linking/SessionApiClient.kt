/*
 * A concrete ApiClient that adds nothing, which makes the abstract client instantiable.
 */
package account.linking

class SessionApiClient(url: String, token: String?) : ApiClient(url, token)
