/*
 * Sends every request as a POST whose JSON body comes from string params, and returns the parsed
 * JSON reply. A nonzero reply code raises ApiException. AccountApi wraps this call for each
 * endpoint and reads the needed fields from the reply, so a missing field throws JSONException.
 */
package app.network

import kotlinx.coroutines.*
import org.json.JSONObject
import java.net.*

class ApiException(val code: Int?, message: String) : Exception(message)

interface ApiService {
    suspend fun post(path: String, params: Map<String, String> = mapOf(), headers: Map<String, String> = mapOf()): JSONObject
}

class RemoteApiService(private val baseUrl: String) : ApiService {
    /**
     * Dispatchers.IO keeps the blocking connection and stream work off the calling main thread.
     */
    override suspend fun post(path: String, params: Map<String, String>, headers: Map<String, String>) = withContext(Dispatchers.IO) {
        val c = URL(baseUrl + path).openConnection() as HttpURLConnection
        // doOutput must be set before the body is written, and setting it turns the default GET
        // into a POST.
        c.doOutput = true
        // Headers must be set before the output stream connects, because request properties cannot
        // change after connecting.
        headers.forEach(c::setRequestProperty)
        c.outputStream.write(JSONObject(params).toString().toByteArray())
        JSONObject(c.inputStream.reader().readText()).apply {
            // Code 0 means success; the reply object is returned. Any other code throws with the
            // server's message.
            if (getInt("code") != 0) throw ApiException(getInt("code"), getString("message"))
        }
    }

    suspend fun fetchPaymentInfo() = post("payment").getBoolean("paid")
}

data class Account(val days: Int, val email: String)
class Recharge(val days: Int)

class AccountApi(val service: ApiService) {
    suspend fun generateRecoveryCode() = service.post("recovery-code").getString("recoveryCode")
    suspend fun recharge(cardNumber: String, cardPassword: String, cardType: String, amount: String) = Recharge(service.post("recharge",
        mapOf("cardNumber" to cardNumber, "cardPassword" to cardPassword, "cardType" to cardType, "amount" to amount)).getInt("days"))
    suspend fun sendVerifyCode(phone: String, countryCode: String) =
        service.post("verify-code", mapOf("phone" to phone, "countryCode" to countryCode)).getString("sentTo")
    suspend fun submitForm(params: Map<String, String>, headers: Map<String, String>) = service.post("form", params, headers)
    suspend fun verifyEmail(email: String) = service.post("verify-email", mapOf("email" to email)).getString("email")
    /**
     * The Account is built from the reply's days and email fields.
     */
    suspend fun account() = service.post("account").run { Account(getInt("days"), getString("email")) }
    suspend fun subscriptions() = service.post("subscriptions").getJSONArray("subscriptions")
}
