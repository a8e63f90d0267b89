package api

import account.linking.BatchProfileResponseParser

/** A batch answer keyed by account token, read as the shared profiles of the tokens the server took. */
internal typealias ResultMapper = BatchProfileResponseParser
