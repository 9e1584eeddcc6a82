/*
 * Verifies an email address, posting success to verifyResult with a toast and an account refresh;
 * failures post the errorMessage text to verifyResult and as a toast.
 */
package app.account

import app.network.ApiException
import app.state.ResultError
import app.state.ResultSuccess

internal class VerifyEmailCoroutine(
    private val viewModel: AccountViewModel,
    private val email: String
) {
    suspend operator fun invoke() {
        runCatching { viewModel.api.verifyEmail(email) }
            .onSuccess {
                viewModel.verifyResult.post(ResultSuccess(it))
                viewModel.toast.post("邮箱验证成功")
                viewModel.refreshAccount()
            }
            .onFailure { e ->
                val m = viewModel.errorMessage(e, "验证邮箱失败")
                // The code is null whenever the failure is not an ApiException.
                viewModel.verifyResult.post(ResultError((e as? ApiException)?.code, m))
                viewModel.toast.post(m)
            }
    }
}
