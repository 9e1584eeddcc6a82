/*
 * Maps known API error codes to messages; any other code gives a null message.
 */
package app.errors

class ErrorInfo(val message: String?)

fun errorInfoFor(code: Int) = ErrorInfo(
    mapOf(4000 to "表单为空", 4001 to "卡号或密码错误", 4002 to "卡已使用", 4030 to "请先验证邮箱", 4220 to "邮箱无效", 5030 to "请稍后再试")[code]
)
