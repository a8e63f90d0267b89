/*
 * On success, clears the pending modification, then calls goToNextPage on the fragment's
 * enableFragment, doing nothing more if that is null.
 */
package app.elsato

import com.sellerex.id.SupercellId
import tasks.JobHandle

object OnSuccessHandler : (EnableElsaToConfirmFragment, JobHandle<*>) -> Unit
{
  override fun invoke(p1: EnableElsaToConfirmFragment, p2: JobHandle<*>) {
      SupercellId.clearPendingElsaToModification()
      (p1.enableFragment)?.goToNextPage()
    }
}
