package app.screenshots

import java.io.File

/**
 * A saved screenshot: [platform]/[device] is the run destination, [file] its path on disk and [modified]
 * its last-modified time.
 */
data class SavedPicture(
    val platform: String,
    val device: String,
    val file: File,
    val modified: Long,
) {
    /**
     * This joins the platform display name and the device with a middle dot.
     */
    val label: String
        get() = "${platform.platformDisplayName()} \u00b7 $device"
}
