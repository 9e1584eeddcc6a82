/*
 * Fetches payment info through the API service cast to its remote type, then posts to
 * paymentResult either the data or an error carrying the ApiException code (null for any other
 * failure) and a formatted message.
 */
package app.account

import app.network.ApiException
import app.network.RemoteApiService
import app.state.ResultError
import app.state.ResultSuccess
import app.util.formatError

internal class FetchResultCoroutine(private val viewModel: AccountViewModel) {
    suspend operator fun invoke() {
        runCatching { (viewModel.api.service as RemoteApiService).fetchPaymentInfo() }
            .onSuccess { viewModel.paymentResult.post(ResultSuccess(it)) }
            .onFailure { e -> viewModel.paymentResult.post(ResultError((e as? ApiException)?.code, formatError(e.message ?: "拉取失败", e))) }
    }
}
