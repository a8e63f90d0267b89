package api

import account.linking.SharedProfilesMapper

/** The profiles of all batches in batch order, refused tokens left out. */
internal typealias ResultsFlattener = SharedProfilesMapper
