/*
 * Checks the path ScreenshotNamer builds: screenshots/platform/device-size/owner/name.png, with
 * fallbacks when the device or owner can't be used.
 */
package app.screenshots

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

class ScreenshotNamerTest {
    private val root = File("/projects/app")
    private val namer = ScreenshotNamer(root)

    private fun folderOf(deviceName: String?, owner: String?, platform: Platform = Platform.ANDROID) =
        namer.pathFor(ScreenshotRequest("ui/home.ds", "Home", platform, deviceName, owner), 1080, 2400)
            .relativeTo(root.resolve("screenshots")).invariantSeparatorsPath

    @Test
    fun namesThePictureByPlatformDeviceSizeAndOwner() {
        // The device name is lowercased, runs of other characters become single underscores,
        // trailing ones are dropped, and the size is appended.
        assertEquals("android/pixel_7_pro-1080x2400/ui/home.ds/Home.png", folderOf("Pixel 7 Pro!", "ui/home.ds"))
    }

    @Test
    fun fallsBackForMissingOrUnusableNames() {
        assertEquals("ios/1080x2400/ui/home.ds/Home.png", folderOf(null, "ui/home.ds", Platform.IOS))
        // A device name of symbols alone leaves just the size.
        assertEquals("android/1080x2400/ui/home.ds/Home.png", folderOf("!!", "ui/home.ds"))
        // An absolute owner inside the root is normalized and made relative.
        assertEquals("android/1080x2400/ui/home.ds/Home.png", folderOf(null, "/projects/app/ui/../ui/home.ds"))
        // Owners outside the root, escaping it or containing "!" fall back to the unit with "/"
        // replaced by "_".
        assertEquals("android/1080x2400/ui_home.ds/Home.png", folderOf(null, "/projects/app2/ui/home.ds"))
        assertEquals("android/1080x2400/ui_home.ds/Home.png", folderOf(null, "../ui/home.ds"))
        assertEquals("android/1080x2400/ui_home.ds/Home.png", folderOf(null, "jar!/ui/home.ds"))
    }
}
