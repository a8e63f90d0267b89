/*
 * Ignores its string argument and advances loginFragment to the next page.
 */
package ui.dorbevel.login

object FlowRefreshAction : (DorbeVelLoginConfirmFragment, String) -> Unit
{
  override fun invoke(fragment: DorbeVelLoginConfirmFragment, none: String)
  {
    fragment.loginFragment?.goToNextPage()
  }
}
