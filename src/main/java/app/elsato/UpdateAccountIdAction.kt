package app.elsato

/**
 * With no details the copy is null and the setter ignores it, but the flow still advances.
 */
internal val UpdateAccountIdAction: ElsaToIntroFragment.(String) -> Unit = { email ->
    accountDetails = accountDetails?.copy(email = email)
    enableFragment?.goToNextPage()
}
