package app.screenshots

import java.io.File

/* Decides where a captured screenshot is saved, under its platform, the device and
   size it was rendered with, and its folder. Size is part of the name, so
   differently-sized captures get their own folder. */
class ScreenshotNamer(private val rootDir: File) {
    // <rootDir>/screenshots/<platform>/<device>-<w>x<h>/<folder>/<name>.png
    fun pathFor(request: ScreenshotRequest, pixelWidth: Int, pixelHeight: Int): File =
        rootDir.resolve("screenshots").resolve(request.platform.name.lowercase())
            .resolve(slugWithSize(request.deviceName, pixelWidth, pixelHeight))
            .resolve(request.relativeFolder).resolve("${request.name}.png")

    // <slug>-<w>x<h>, e.g. pixel_7-1080x2400; just <w>x<h> for a device without a
    // name. A slug that is empty after sanitizing (a name of other symbols) drops out
    // instead of leaving a stray "-" behind.
    fun slugWithSize(deviceName: String?, pixelWidth: Int, pixelHeight: Int): String {
        val size = "${pixelWidth}x$pixelHeight"
        // Lowercasing first keeps capitals as letters; "Pixel 7 Pro!" becomes "pixel_7_pro".
        return deviceName?.lowercase()?.replace(slugPattern, "_")?.trim('_')
            ?.takeIf { it.isNotEmpty() }
            ?.let { "$it-$size" }
            ?: size
    }

    // The owner's path, if it is a plain relative path or an absolute one inside
    // <rootDir> (then taken relative to it); otherwise the sanitized unit name.
    val ScreenshotRequest.relativeFolder: String get() =
        ownerModuleClass?.replace('\\', '/')
            ?.takeIf { "!" !in it }
            ?.let { moduleFile ->
                if (!File(moduleFile).isAbsolute)
                    // Empty, "." and ".." segments are refused, so the path cannot start with "/",
                    // contain "//" or climb out of its folder.
                    moduleFile.takeIf { path ->
                        path.split('/').none { it.isEmpty() || it == "." || it == ".." }
                    }
                else {
                    // Both sides are normalized so ".." is resolved first; startsWith compares
                    // whole path elements, so "/root2" is not inside "/root".
                    val root = rootDir.absoluteFile.normalize().toPath()
                    File(moduleFile).absoluteFile.normalize().toPath()
                        .takeIf { it.startsWith(root) }
                        ?.let { root.relativize(it).toString().replace('\\', '/') }
                }
            }
            ?.takeIf { it.isNotEmpty() }
            ?: sanitizeName(unit)

    companion object {
        private val slugPattern = "[^a-z0-9]+".toRegex()
        // Every run of characters other than letters, digits, '.', '_', ' ' and '-'
        // becomes a single underscore.
        private val fileNamePattern = "[^A-Za-z0-9._ -]+".toRegex()

        // The replacement never empties a non-empty name, so "unit" is used only for an empty one;
        // "a/b" becomes "a_b".
        fun sanitizeName(name: String) = name.replace(fileNamePattern, "_").ifEmpty { "unit" }
    }
}
