/*
 * Robolectric tests that start a stub server script for each test, open the payment activity and
 * drive its view model. View-model coroutines run on the main dispatcher, so await pumps the main
 * looper while it polls. call posts straight through the shared service to set up server state.
 */
package app.account

import android.os.Looper.getMainLooper
import app.di.*
import app.state.*
import com.iptvsaas.client.ui.me.SubscriptionPaymentActivity
import kotlinx.coroutines.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * read blocks until the script writes its first byte, so requests start only after that.
     */
    private val server = ProcessBuilder("python3", "stubs/account_server.py", "8765").start().apply { inputStream.read() }
    /**
     * The activity is lazy, so it is created on first use, after the server has started.
     */
    private val activity by lazy { Robolectric.setupActivity(SubscriptionPaymentActivity::class.java) }
    private val vm get() = activity.vm

    @After
    fun stop() {
        server.destroyForcibly().waitFor()
    }

    private fun call(path: String, vararg params: Pair<String, String>) = runBlocking { AppContainer.api.service.post(path, mapOf(*params)) }

    // Runs the main looper 20 ms at a time until done.
    private fun await(done: () -> Boolean) {
        // Allows 250 rounds of 20 ms, about five seconds, before the final assert fails.
        for (i in 1..250) if (!done()) { Thread.sleep(20); Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20)) }
        assertTrue(done())
    }

    private fun await(job: Job, toast: String) {
        await(job::isCompleted)
        assertEquals(toast, getTextOfLatestToast())
    }

    @Test
    fun start() {
        val subscriptions = AppContainer.repository.subscriptions
        // Waits until the subscriptions reference has been replaced and the first payment check
        // has reported unpaid.
        await { appContainer(activity).repository.subscriptions !== subscriptions && vm.paymentResult.value == ResultSuccess(false) }
        call("test/paid")
        vm.fetchPaymentResult()
        await { vm.paymentResult.value == ResultSuccess(true) }
        // The finish is delayed, so just after the paid result the activity is not finishing yet.
        assertFalse(activity.isFinishing)
        await(activity::isFinishing)
    }

    @Test
    fun recharge() {
        call("test/card", "cardNumber" to "c", "cardPassword" to "p", "days" to "30")
        await(vm.recharge("c", "p", "month", "30"), "充值成功，+30天")
        assertEquals(30, vm.account.value?.days)
        // Reusing the same card fails with the message mapped to code 4002.
        await(vm.recharge("c", "p", "month", "30"), "卡已使用")
    }

    @Test
    fun sendVerifyCode() {
        // Two sends run at once, and only the latest toast is checked after both have finished.
        await(vm.launch { List(2) { vm.sendVerifyCode("138", "+86") }.joinAll() }, "验证码已发送，请查收邮箱")
    }

    @Test
    fun verifyEmail() {
        await(vm.verifyEmail("a@b"), "邮箱无效")
        await(vm.verifyEmail("a@b.cn"), "邮箱验证成功")
        assertEquals("a@b.cn", vm.account.value?.email)
    }

    @Test
    fun generateRecoveryCode() {
        // Before any email is verified, the request fails with the message mapped to code 4030.
        await(vm.generateRecoveryCode(), "请先验证邮箱")
        call("verify-email", "email" to "a@b.cn")
        await(vm.generateRecoveryCode()::isCompleted)
        assertEquals(8, (vm.recoveryResult.value as ResultSuccess<*>).value.toString().length)
    }

    @Test
    fun submitForm() {
        await(vm.submitForm(mapOf("note" to "hi"), mapOf("Lang" to "zh"), "ok", "failed"), "ok")
        // An empty note is expected to show "empty form" rather than the given failure text.
        await(vm.submitForm(mapOf("note" to ""), mapOf(), "ok", "failed"), "empty form")
    }
}
