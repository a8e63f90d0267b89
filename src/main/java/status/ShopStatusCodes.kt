package status

/** The shop item statuses that the items API names in its "status" field (upper case). */
enum class ShopStatusCodes {
    IDLE,
    OWNED,
    DONATION_SENT,
    DONATION_RECEIVED,
    CLAIM_IN_PROGRESS,
}
