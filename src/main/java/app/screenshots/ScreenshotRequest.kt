package app.screenshots

/** A screenshot to save: its [unit], its [name] and where it was captured. */
data class ScreenshotRequest(
    val unit: String,
    val name: String,
    val platform: Platform,
    val deviceName: String?,
    // The path of the source that holds the screenshot function, relative to the root or absolute.
    val ownerModuleClass: String?,
)

/** The platforms a screenshot is captured on; the lowercased name is the `<platform>` folder code. */
enum class Platform { ANDROID, IOS }
