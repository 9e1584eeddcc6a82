/*
 * Redeems a recharge card and, on success, toasts the number of added days and refreshes the
 * account; on failure it only toasts a message.
 */
package app.account

import app.errors.errorInfoFor
import app.network.ApiException
import app.util.formatError

internal class RechargeCoroutine(
    private val viewModel: AccountViewModel,
    private val cardNumber: String,
    private val cardPassword: String,
    private val cardType: String,
    private val amount: String
) {
    suspend operator fun invoke() {
        runCatching { viewModel.api.recharge(cardNumber, cardPassword, cardType, amount) }
            .onSuccess {
                viewModel.toast.post("充值成功，+${it.days}天")
                viewModel.refreshAccount()
            }
            .onFailure {
                val e = it as? ApiException
                // An ApiException with a null code is looked up as -1; if errorInfoFor has no
                // message for it, or the failure is not an ApiException, the thrown message or a
                // fixed fallback is formatted.
                val m = if (e != null) {
                    errorInfoFor(e.code ?: -1).message ?: formatError(it.message ?: "充值失败", it)
                } else formatError(it.message ?: "充值失败", it)
                viewModel.toast.post(m)
            }
    }
}
