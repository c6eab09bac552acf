/*
 * One-method callback that delivers a string result, which may be null.
 */
package app.dialog.picker

interface StringCallback {
    fun onResult(result: String?)
}
