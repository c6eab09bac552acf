/*
 * Formats seconds as zero-padded minutes:seconds, so 125 gives "02:05" and 3600 gives "60:00".
 */
package app.util

object TimeFormatter {
    fun formatDuration(seconds: Int): String {
        val minutes = seconds / 60
        val remainingSeconds = seconds % 60
        val minutesStr = if (minutes < 10) "0$minutes" else minutes.toString()
        val secondsStr = if (remainingSeconds < 10) "0$remainingSeconds" else remainingSeconds.toString()
        return "$minutesStr:$secondsStr"
    }
}
