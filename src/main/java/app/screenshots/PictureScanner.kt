package app.screenshots

import java.io.File

/** Reads the project's screenshot pictures (`screenshots/<platform>/<device>/<unit>/<name>.png`) from disk. */
object PictureScanner {
    /**
     * Scans [projectDir]'s screenshot pictures into a unit → picture name → pictures map, each list of pictures
     * ordered by platform and device.
     */
    fun scanPictures(projectDir: File): Map<String, Map<String, List<SavedPicture>>> {
        val screenshotsDir = projectDir.resolve("screenshots")
        if (!screenshotsDir.isDirectory) return emptyMap()
        return screenshotsDir
            .walkTopDown()
            .filter { it.isPictureFile() }
            .mapNotNull { file -> file.parseScreenshot(screenshotsDir) }
            .groupBy({ (unit, _, _) -> unit }, { (_, name, picture) -> name to picture })
            .mapValues { (_, pictures) ->
                pictures
                    .groupBy({ it.first }, { (_, picture) -> picture })
                    .mapValues {
                        // Each unit and name's pictures are sorted by the joined `platform/device`
                        // string.
                        it.value
                            .sortedWith(compareBy { picture -> "${picture.platform}/${picture.device}" })
                    }
            }
    }

    /**
     * The extension match is case-sensitive, so `.PNG` files are not collected.
     */
    private fun File.isPictureFile(): Boolean = isFile && name.endsWith(".png")

    /** A picture file's unit, name and picture, or null for anything not matching `<platform>/<device>/<unit>/<name>.png`. */
    private fun File.parseScreenshot(screenshotsDir: File): Triple<String, String, SavedPicture>? {
        val segments = relativeTo(screenshotsDir).invariantSeparatorsPath.split("/")
        // Files directly under the platform or device folders have no unit and are ignored.
        if (segments.size < 4) return null // <platform>/<device>/<unit>/<name>.png
        // A unit may span several folders. For example, `android/phone/a/b.ds/shot.png` gives unit
        // `a/b.ds` and name `shot`.
        val sourcePath = segments.subList(2, segments.size - 1).joinToString("/")
        val pictureName = segments.last().removeSuffix(".png")
        return Triple(sourcePath, pictureName, SavedPicture(segments[0], segments[1], this, lastModified()))
    }
}
