/*
 * Sends a verification code for a phone number and country code, retrying once when the API
 * reports code 5030, then posts the final outcome to verifyResult and shows a toast.
 */
package app.account

import app.network.ApiException
import app.state.ResultError
import app.state.ResultSuccess
import kotlinx.coroutines.delay

internal class SendVerifyCodeCoroutine(
    private val viewModel: AccountViewModel,
    private val phone: String,
    private val countryCode: String
) {
    suspend operator fun invoke() {
        var outcome = runCatching { viewModel.api.sendVerifyCode(phone, countryCode) }
        val failure = outcome.exceptionOrNull()
        // Only code 5030 triggers the retry, and its result replaces the first, so a second
        // failure of any kind is what gets reported.
        if (failure != null && (failure as? ApiException)?.code == 5030) {
            // 错误码 5030 时稍候重试一次
            delay(600)
            outcome = runCatching { viewModel.api.sendVerifyCode(phone, countryCode) }
        }
        outcome
            .onSuccess {
                viewModel.verifyResult.post(ResultSuccess(it))
                viewModel.toast.post("验证码已发送，请查收邮箱")
            }
            .onFailure { e ->
                val m = viewModel.errorMessage(e, "发送验证码失败")
                viewModel.verifyResult.post(ResultError((e as? ApiException)?.code, m))
                viewModel.toast.post(m)
            }
    }
}
