package api

import account.linking.ApiV2Endpoint
import account.linking.IdAccountClient
import account.linking.ProfileClientV1
import account.linking.SessionApiClient

// The session's clients go by these names in SessionManager; each is the client of the same server
// and endpoint version that account.linking already holds.

/** The session server's client. */
typealias SessionApi = SessionApiClient

/** The account server's client, on `/v1`, with the account's or the guest's token. */
internal typealias AccountApi = ProfileClientV1

/** The scid server's client: login and account creation. */
typealias ScidApi = IdAccountClient

/** The guest account server's client, on `/v2`. */
typealias GuestApi = ApiV2Endpoint

/** The friends server's client, on `/v2`. */
typealias FriendsApi = ApiV2Endpoint
