package data

/** The presence of one app of an account. */
typealias AppPresence = app.id.model.IdPresenceStatus
