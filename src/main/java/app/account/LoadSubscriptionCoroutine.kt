/*
 * Asks the repository from the activity's app container to load subscriptions, discarding both the
 * result and any thrown failure.
 */
package app.account

import app.di.appContainer
import com.iptvsaas.client.ui.me.SubscriptionPaymentActivity

internal class LoadSubscriptionCoroutine(
    private val activity: SubscriptionPaymentActivity
) {
    suspend operator fun invoke() {
        // 拉取订阅信息，失败忽略
        runCatching { appContainer(activity).repository.loadSubscriptions() }
    }
}
