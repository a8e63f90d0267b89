package api

import account.linking.ApiClient

/** The game account server's client, with the game's account token. */
class GameAccountApi(url: String, token: String?) : ApiClient(url, token)
