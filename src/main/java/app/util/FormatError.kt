/*
 * Adds a network-error prefix to messages from IO failures; all other messages pass through
 * unchanged.
 */
package app.util

import java.io.IOException

fun formatError(message: String, e: Throwable) = if (e is IOException) "网络错误：$message" else message
