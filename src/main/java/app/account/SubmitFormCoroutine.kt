/*
 * Submits the given form parameters and headers through the API, then toasts either the caller's
 * success text or the thrown message formatted with the caller's error text as fallback.
 */
package app.account

import app.util.formatError

internal class SubmitFormCoroutine(
    private val viewModel: AccountViewModel,
    private val params: Map<String, String>,
    private val headers: Map<String, String>,
    private val successMessage: String,
    private val errorMessage: String
) {
    suspend operator fun invoke() {
        runCatching { viewModel.api.submitForm(params, headers) }
            .onSuccess { viewModel.toast.post(successMessage) }
            .onFailure { e -> viewModel.toast.post(formatError(e.message ?: errorMessage, e)) }
    }
}
