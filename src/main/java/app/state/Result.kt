/*
 * Result wrappers plus Live, which keeps the last posted value and calls one replaceable observer
 * synchronously.
 */
package app.state

data class ResultSuccess<T>(val value: T)
data class ResultError(val code: Int?, val message: String)

class Live<T> {
    var value: T? = null
    var observer: (T) -> Unit = {}
    fun post(v: T) {
        value = v
        observer(v)
    }
}
