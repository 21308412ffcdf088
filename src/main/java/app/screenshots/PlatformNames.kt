package app.screenshots

/** The screenshot's platform (the `<platform>` folder code) as its display name, e.g. `android` → `Android`. */
fun String.platformDisplayName(): String = displayName(this)

/**
 * Matching is case-sensitive, and unknown codes are shown unchanged.
 */
private fun displayName(platform: String): String =
    when (platform) {
        "android" -> "Android"
        "ios" -> "iOS"
        else -> platform
    }
