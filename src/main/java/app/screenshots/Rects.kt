package app.screenshots

// Geometry helpers for [Rect].

/** [rect] clipped to a [width]x[height] image, or null if nothing of it remains. */
fun clip(rect: Rect, width: Int, height: Int): Rect? {
    // Each edge is clamped into the image, so (-5, 2, 30, 8) in a 20x10 image becomes (0, 2, 20,
    // 8).
    val r = Rect(
        rect.left.coerceIn(0, width),
        rect.top.coerceIn(0, height),
        rect.right.coerceIn(0, width),
        rect.bottom.coerceIn(0, height),
    )
    // Empty or inverted results become null.
    return r.takeIf { it.right > it.left && it.bottom > it.top }
}

/** [rect] expressed in the coordinates of a sub-image taken at [origin]. */
fun offset(rect: Rect, origin: Rect?): Rect = when (origin) {
    null -> rect
    else -> Rect(
        rect.left - origin.left,
        rect.top - origin.top,
        rect.right - origin.left,
        rect.bottom - origin.top,
    )
}
