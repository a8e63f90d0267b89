/*
 * Ignores its string argument and moves the parent login flow onward.
 */
package app.login

internal object FlowRefreshAction : (LoginConfirmFragment, String) -> Unit {
    override fun invoke(receiver: LoginConfirmFragment, it: String) {
        receiver.loginFragment?.goToNextPage()
    }
}
