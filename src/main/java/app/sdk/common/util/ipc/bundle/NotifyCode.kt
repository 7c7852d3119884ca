package app.sdk.common.util.ipc.bundle

/**
 * The code and detail that a request or status notification carries.
 */
class NotifyCode(val code: Int, val detail: Int) {
    /**
     * For example code 3 and detail 7 print as "3/7".
     */
    override fun toString() = "$code/$detail"
}
