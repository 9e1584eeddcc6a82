/*
 * Keeps observable results for the account screens and starts each account action as a coroutine
 * on the main scope. Each public action returns the launched Job, so callers can wait for it.
 * errorMessage turns a failure into user text: API errors are looked up by their code, and any
 * other failure goes through formatError with a fallback.
 */
package app.account

import app.errors.errorInfoFor
import app.network.*
import app.state.*
import app.util.formatError
import kotlinx.coroutines.*

class AccountViewModel(val api: AccountApi) : CoroutineScope by MainScope() {
    val toast = Live<String>()
    val paymentResult = Live<Any>()
    val recoveryResult = Live<Any>()
    val verifyResult = Live<Any>()
    val account = Live<Account>()

    // A null code becomes -1. When the lookup has no message, the call falls through to
    // formatError, so ApiException(9999, "x") gives "x".
    fun errorMessage(e: Throwable, default: String) =
        (e as? ApiException)?.let { errorInfoFor(it.code ?: -1).message } ?: formatError(e.message ?: default, e)

    // runCatching keeps a failed fetch from throwing. The account is posted only on success, and
    // the Result is returned to the caller.
    suspend fun refreshAccount() = runCatching { account.post(api.account()) }

    fun fetchPaymentResult() = go { FetchResultCoroutine(this)() }
    fun generateRecoveryCode() = go { GenerateRecoveryCodeCoroutine(this)() }
    fun recharge(cardNumber: String, cardPassword: String, cardType: String, amount: String) =
        go { RechargeCoroutine(this, cardNumber, cardPassword, cardType, amount)() }
    fun sendVerifyCode(phone: String, countryCode: String) = go { SendVerifyCodeCoroutine(this, phone, countryCode)() }
    fun submitForm(params: Map<String, String>, headers: Map<String, String>, successMessage: String, errorMessage: String) =
        go { SubmitFormCoroutine(this, params, headers, successMessage, errorMessage)() }
    fun verifyEmail(email: String) = go { VerifyEmailCoroutine(this, email)() }

    // launch runs on MainScope, so every job runs on the main dispatcher and is cancelled along
    // with the scope.
    private fun go(job: suspend () -> Unit) = launch { job() }
}
