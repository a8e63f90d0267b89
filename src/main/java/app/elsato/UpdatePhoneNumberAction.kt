package app.elsato

/**
 * With no details the copy is null and the setter ignores it, but the flow still advances.
 */
internal val UpdatePhoneNumberAction: EnterPinPage.(String) -> Unit = { phone ->
    accountDetails = accountDetails?.copy(phone = phone)
    enableFragment?.goToNextPage()
}
