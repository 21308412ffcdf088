package app.screenshots

/** A rectangle in pixels; [right] and [bottom] are exclusive. */
data class Rect(val left: Int, val top: Int, val right: Int, val bottom: Int)
