/*
 * Waits 1800 ms on the calling coroutine, then finishes the given payment activity.
 */
package app.account

import com.iptvsaas.client.ui.me.SubscriptionPaymentActivity
import kotlinx.coroutines.delay

internal class FinishAfterDelayCoroutine(
    private val activity: SubscriptionPaymentActivity
) {
    suspend operator fun invoke() {
        delay(1800)
        activity.finish()
    }
}
