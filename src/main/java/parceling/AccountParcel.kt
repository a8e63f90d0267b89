package parceling

import android.os.Parcel
import com.sellerex.id.model.IdSocialAccount

/** Writes the account with its class name, so readAccount can rebuild it. */
fun Parcel.writeAccount(account: IdSocialAccount?) = writeParcelable(account, 0)

/** The account written by writeAccount, or null if a null account was written. */
fun Parcel.readAccount(): IdSocialAccount? = readParcelable(IdSocialAccount::class.java.classLoader)
