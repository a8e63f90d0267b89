package app.elsato

import com.sellerex.id.SupercellId

/**
 * Step in the enable request chain that refreshes the shared account store.
 */
object SharedServicesLambda : (Unit) -> Any?
{
  override fun invoke(p1: Unit) = SupercellId.sharedServices.accountStore().refresh()
}
