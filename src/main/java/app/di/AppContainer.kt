/*
 * Builds one shared AccountApi over the remote service, plus a Repository that caches
 * subscriptions. appContainer ignores its context and always returns the same singleton.
 */
package app.di

import android.content.Context
import app.network.*
import org.json.JSONArray

const val BASE_URL = "http://localhost:8765/"

class Repository(private val api: AccountApi) {
    var subscriptions = JSONArray()
    suspend fun loadSubscriptions() {
        // The array is replaced rather than mutated, so a changed reference shows that a reload
        // happened.
        subscriptions = api.subscriptions()
    }
}

object AppContainer {
    val api = AccountApi(RemoteApiService(BASE_URL))
    val repository = Repository(api)
}

fun appContainer(context: Context) = AppContainer
