/*
 * Requests a recovery code and posts the outcome to recoveryResult; on failure, the one message
 * built by errorMessage goes to both the error result and a toast.
 */
package app.account

import app.network.ApiException
import app.state.ResultError
import app.state.ResultSuccess

internal class GenerateRecoveryCodeCoroutine(private val viewModel: AccountViewModel) {
    suspend operator fun invoke() {
        runCatching { viewModel.api.generateRecoveryCode() }
            .onSuccess { viewModel.recoveryResult.post(ResultSuccess(it)) }
            .onFailure { e ->
                val m = viewModel.errorMessage(e, "生成找回码失败")
                viewModel.recoveryResult.post(ResultError((e as? ApiException)?.code, m))
                viewModel.toast.post(m)
            }
    }
}
