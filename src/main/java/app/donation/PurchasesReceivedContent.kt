/*
 * Shows a purchases-received notification as its own dialog, with only a zero-size placeholder
 * view in the notification layout. onShown builds and shows PurchasesReceivedDialog, keeps a
 * reference to it so onDismissing can fade it out, and reports a "show" analytics event and
 * acknowledgement with the purchases token. When that dialog closes, the dismiss listener clears
 * the reference and removes this content from the NotificationDialog. It then reports the current
 * game's products grouped by product id and acknowledges "dismiss".
 */
package app.donation

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import analytics.Analytics
import app.id.model.Notification.PurchasesReceived
import app.id.model.ShopItem
import com.sellerex.id.IdShopProduct
import com.sellerex.id.SupercellId

internal class PurchasesReceivedContent(dialog: NotificationDialog, private val purchasesReceived: PurchasesReceived) :
        NotificationDialog.NotificationView(dialog, purchasesReceived) {

    /**
     * Set in onShown and cleared by the dismiss listener, so it is non-null only while the
     * separate dialog is open.
     */
    private var purchasesDialog: PurchasesReceivedDialog? = null

    override fun createView(inflater: LayoutInflater, layout: FrameLayout): View {
        return View(layout.context).apply {
            // Zero width and height keep the placeholder from taking space, since the visible
            // content lives in the separate dialog.
            layoutParams = ViewGroup.LayoutParams(0, 0)
        }
    }

    override fun onShown() {
        val shownDialog = PurchasesReceivedDialog(dialog.activity, purchasesReceived).apply {
            // The listener gets the dialog itself so it can still read its purchases after
            // dismissal.
            setOnDismissListener(PurchasesDismissListener(this, this@PurchasesReceivedContent))

            show()
        }

        purchasesDialog = shownDialog


        val sharedServices = SupercellId.sharedServices
        Analytics.report(sharedServices.analyticsTracker, "Purchases Received Notification", "show")
        sharedServices.purchaseTracker.acknowledgeNotification("show", purchasesReceived.token)
    }

    override fun bindView(view: View) {}

    override fun onDismissing() {
        // Does nothing once the dialog has closed, because the dismiss listener has already
        // cleared the reference.
        purchasesDialog?.fadeOutAndDismiss()
    }

    internal class PurchasesDismissListener(private val purchasesDialog: PurchasesReceivedDialog, private val content: PurchasesReceivedContent) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            content.purchasesDialog = null
            content.dialog.removeNotification(content)

            // Only purchases made for the current game are reported
            val purchasesReceivedList = purchasesDialog.purchases.items
                    .filter { it.applications.contains(SupercellId.sharedServices.environment.game) }
                    .takeIf(List<ShopItem>::isNotEmpty)

            // The list is null when no item names the current game, and then no products are
            // reported.
            if (purchasesReceivedList != null) {
                // Items with product ids A, A and B become IdShopProduct(A, 2) and
                // IdShopProduct(B, 1).
                val products = purchasesReceivedList.groupBy{ it.productId }.map { (productId, items) -> IdShopProduct(productId, items.size) }.toTypedArray()
                SupercellId.purchasesReceivedNotification(products)
            }

            val sharedServices = SupercellId.sharedServices
            // Uses the dialog's own purchases token and runs whether or not any product was
            // reported.
            sharedServices.purchaseTracker.acknowledgeNotification("dismiss", purchasesDialog.purchases.token)
        }

    }
}
