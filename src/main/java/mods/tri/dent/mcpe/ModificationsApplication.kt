package mods.tri.dent.mcpe

import android.app.Application
import com.android.billingclient.api.*

/** Connects Play Billing at start and keeps the details of the subscription that the paywall offers. */
class ModificationsApplication : Application() {

    companion object {
        /** The product id of the weekly subscription in Play. */
        const val SUBSCRIPTION_ID = "mods_weekly"

        lateinit var billingClient: BillingClient

        /** Null until Play has answered with the subscription's details. */
        var skuDetails: SkuDetails? = null
    }

    override fun onCreate() {
        super.onCreate()
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases
                ?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                ?.forEach {
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
                }
        }.build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf(SUBSCRIPTION_ID))
                    .setType(BillingClient.SkuType.SUBS).build()
                billingClient.querySkuDetailsAsync(params) { _, details -> skuDetails = details?.firstOrNull() }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }
}
