package app.elsato

import com.sellerex.id.SupercellId

/**
 * Step in the enable request chain that fetches the profile again, which now holds the protection.
 */
object SharedServicesLambda : (Unit) -> kotlinx.coroutines.Deferred<*>
{
  override fun invoke(p1: Unit) = SupercellId.sharedServices.profileStore.fetchProfile()
}
