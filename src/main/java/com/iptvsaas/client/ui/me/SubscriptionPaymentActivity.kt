/*
 * Payment screen that creates its own view model, shows its toasts and loads subscriptions once on
 * create. It checks payment again on every resume. A paid result starts a delayed finish, and the
 * view model scope is cancelled on destroy.
 */
package com.iptvsaas.client.ui.me

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import app.account.*
import app.di.appContainer
import app.state.ResultSuccess
import kotlinx.coroutines.*

class SubscriptionPaymentActivity : Activity() {
    lateinit var vm: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = AccountViewModel(appContainer(this).api)
        vm.toast.observer = { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
        val finish = FinishAfterDelayCoroutine(this)
        // The data class compares by value, so only ResultSuccess(true) finishes the screen. An
        // unpaid result or any other result leaves it open.
        vm.paymentResult.observer = { if (it == ResultSuccess(true)) vm.launch { finish() } }
        vm.launch { LoadSubscriptionCoroutine(this@SubscriptionPaymentActivity)() }
    }

    override fun onResume() {
        super.onResume()
        vm.fetchPaymentResult()
    }

    override fun onDestroy() {
        // Cancelling before super stops the view model's running coroutines together with the
        // screen.
        vm.cancel()
        super.onDestroy()
    }
}
