package app.screenshots

import java.io.File
import java.io.IOException

/**
 * A project's saved screenshots: gathers the pictures, matches them with the screenshot functions of their
 * `.ds` sources and orders them for display. Also deletes pictures.
 */
object ProjectScreenshots {

    /** The project's pictures, in display order; empty if there are none. Problems are passed to [warn]. */
    fun collectPictures(
        projectDir: File,
        warn: (String, Throwable?) -> Unit,
    ): List<ProjectBaseline> {
        val pictures = PictureScanner.scanPictures(projectDir)
        // Without pictures there is nothing to match, so the sources are not read.
        if (pictures.isEmpty()) return emptyList()
        var readFailed = false
        val projectSources =
            listSourceFiles(projectDir)
                .mapNotNull { (path, file) ->
                    try {
                        path to file.readText()
                    } catch (error: IOException) {
                        warn("Couldn't read $path", error)
                        // A source that can't be read is skipped, so at the end no picture is
                        // marked unused.
                        readFailed = true
                        null
                    }
                }.toMap()
        val registry =
            try {
                // Only readable sources are parsed. If parsing fails, the registry stays null and
                // `.ds` pictures whose source exists get no order and are not marked unused.
                FunctionRegistries.parse(projectSources.filterValues { FunctionRegistries.isReadable(it) })
            } catch (error: IllegalArgumentException) {
                warn("The project's functions don't all read: ${error.message}", null)
                null
            }
        val baselines = sortPictures(pictures, projectSources, registry)
        // With a source missing, no picture can be told to be unused.
        return if (readFailed) baselines.map { it.copy(unused = false) } else baselines
    }

    /**
     * Deletes the files of [baselines] and then the empty folders above them, up to the screenshots folder.
     * Returns the problems as readable strings; an empty list means everything was deleted.
     */
    fun deletePictures(
        projectDir: File,
        baselines: List<ProjectBaseline>,
    ): List<String> {
        val root = projectDir.resolve("screenshots")
        // The trailing separator keeps a sibling such as `screenshots2` from passing the prefix
        // test. Canonical paths resolve `..` and links.
        val rootPrefix = root.canonicalPath + File.separator
        return baselines.mapNotNull { baseline ->
            val file = baseline.picture.file
            val canonical = file.canonicalPath
            if (!canonical.startsWith(rootPrefix)) {
                "Not a saved picture of the project: $file"
            } else {
                // A file that is already gone counts as deleted, and its empty folders are still
                // removed.
                val cleanly = !file.exists() || file.delete()
                file.parentFile.deleteEmptyFolders(root)
                if (cleanly) null else "Couldn't delete $file"
            }
        }
    }

    /**
     * Orders the pictures for display. [pictures] maps each unit (the source path under `screenshots/<platform>/<device>/`)
     * to its picture names and their saved pictures. For a `.ds` unit, each picture name is looked up among the
     * screenshot functions of the unit's source in [projectSources]: a match gets its position as
     * [ProjectBaseline.order], a name that is not among them is marked [ProjectBaseline.unused]. The result is
     * sorted by unit, platform, device, order (pictures without one last) and picture name.
     */
    fun sortPictures(
        pictures: Map<String, Map<String, List<SavedPicture>>>,
        projectSources: Map<String, String>,
        registry: FunctionRegistry?,
    ): List<ProjectBaseline> {
        // This is a fallback for units whose path differs from the source path only in case. An
        // exact match is tried first.
        val sourcesByLowercasePath = projectSources.mapKeys { (path, _) -> path.lowercase() }
        val baselines =
            pictures.flatMap { (unit, picturesByName) ->
                val functionNames =
                    if (unit.endsWith(".ds")) {
                        // A `.ds` unit with no matching source gets an empty name list, so all its
                        // pictures are marked unused.
                        functionNamesOf(projectSources[unit] ?: sourcesByLowercasePath[unit.lowercase()], registry)
                    } else {
                        null
                    }
                picturesByName.flatMap { (pictureName, savedPictures) ->
                    val order = functionNames?.indexOf(pictureName.lowercase())?.takeIf { it >= 0 }
                    savedPictures.map { savedPicture ->
                        ProjectBaseline(unit, pictureName, savedPicture, functionNames != null && order == null, order)
                    }
                }
            }
        return baselines
            .sortedWith(
                compareBy<ProjectBaseline>({ it.unit }, { it.picture.platform }, { it.picture.device })
                    .thenBy(nullsLast(naturalOrder<Int>())) { it.order }
                    .thenBy { it.pictureName.lowercase() },
            )
    }

    /** The project's `.ds` files by their path relative to [projectDir], skipping hidden folders and the screenshots folder. */
    private fun listSourceFiles(projectDir: File): List<Pair<String, File>> =
        projectDir
            .walkTopDown()
            .onEnter { dir -> dir == projectDir || !(dir.name.startsWith(".") || dir == projectDir.resolve("screenshots")) }
            .filter { it.isFile && it.name.endsWith(".ds") }
            .map { file -> file.relativeTo(projectDir).invariantSeparatorsPath to file }
            .toList()

    /**
     * The lowercased screenshot function names of [source]: empty without a source, null if they can't be told.
     */
    private fun functionNamesOf(
        source: String?,
        registry: FunctionRegistry?,
    ): List<String>? =
        when {
            source == null -> emptyList()
            // With a source but no registry, the names can't be told, so nothing is marked unused
            // or ordered.
            registry == null -> null
            else -> FunctionNames.namesOf(source, registry)?.map { it.lowercase() }?.distinct()
        }
}
