package app.screenshots

import java.io.File
import java.io.IOException
import java.nio.file.Files

/* Moves screenshot folders inside the screenshots folder and between it and <rootDir>.
   Problems come back as messages instead of exceptions. */
class ScreenshotMover(parentDir: File, private val rootDir: File) {
    /**
     * The screenshots folder sits under parentDir, which need not be rootDir.
     */
    private val screenshotsDir = parentDir.resolve("screenshots")

    // Moves each <sourceName> folder to <targetName> beside it.
    fun moveScreenshots(sourceName: String, targetName: String): List<String> =
        screenshotsDir.listScreenshotFolders().flatMap { folder ->
            moveFiles(folder.resolve(sourceName), folder.resolve(targetName), screenshotsDir)
        }

    // Moves each <sourceName> folder into <rootDir>/<targetDir>, keeping its path below the screenshots folder.
    fun moveScreenshotsTo(sourceName: String, targetDir: String): List<String> =
        screenshotsDir.listScreenshotFolders().flatMap { folder ->
            moveFiles(folder.resolve(sourceName), rootDir.resolve(targetDir).resolve(folder.relativeTo(screenshotsDir)),
                screenshotsDir)
        }

    // Moves the folders below <rootDir>/<sourceDir> back into the screenshots folder,
    // each into a <targetName> folder at the same relative path.
    fun moveFolderScreenshots(sourceDir: String, targetName: String): List<String> {
        val source = rootDir.resolve(sourceDir)
        // A missing source folder yields no messages rather than an error.
        if (!source.isDirectory) return emptyList()
        // Listing starts at rootDir/sourceDir, so the relative paths mirror the platform and
        // device levels of the screenshots folder.
        return source.listScreenshotFolders().flatMap { folder ->
            moveFiles(folder, screenshotsDir.resolve(folder.relativeTo(source)).resolve(targetName), rootDir)
        }
    }

    fun hasDirectory(name: String) = rootDir.resolve(name).isDirectory

    fun deleteRoot() {
        rootDir.deleteRecursively()
    }

    // The folders two levels below this one.
    private fun File.listScreenshotFolders(): List<File> = listFiles { f -> f.isDirectory }
        .orEmpty()
        .flatMap { osFolder -> osFolder.listFiles { f -> f.isDirectory }.orEmpty().asIterable() }

    /* A target that is the same file as the source (for example a name differing only
       in case) is renamed through a temporary name. */
    private fun moveFiles(source: File, target: File, root: File): List<String> {
        // A missing source is skipped without a message.
        if (!source.isDirectory) return emptyList()
        try {
            if (target.exists() && Files.isSameFile(source.toPath(), target.toPath()))
                return renameFolder(source, target)
            // An existing, different target is not replaced; it falls through to the file-by-file
            // merge below.
            if (!target.exists()) {
                target.parentFile.mkdirs()
                Files.move(source.toPath(), target.toPath())
            }
        }
        // If the folder couldn't be moved as a whole, its files are moved one by one.
        catch (e: IOException) {}
        // After a whole-folder move the source is gone, so nothing is merged and no messages come
        // back.
        val errors = if (source.isDirectory) source.moveTree(target) else emptyList()
        // Removes the emptied source and its empty parents, stopping below root.
        source.deleteEmptyFolders(root)
        return errors
    }

    private fun renameFolder(source: File, target: File): List<String> = try {
        // Moving a folder onto a path that is the same file does nothing, so a change only in case
        // needs a step through another name.
        val temporary = source.resolveSibling(".${source.name}.rename")
        Files.move(source.toPath(), temporary.toPath())
        Files.move(temporary.toPath(), target.toPath())
        emptyList()
    }
    catch (e: IOException) {
        listOf("Couldn't rename $source to $target: $e")
    }

    // Moves the files one by one; a file already at the destination is kept and reported.
    private fun File.moveTree(target: File): List<String> = walkTopDown()
        .filter { it.isFile }
        .mapNotNull { file ->
            val destination = target.resolve(file.relativeTo(this))
            try {
                // An existing destination is never overwritten.
                if (destination.exists())
                    "Kept $destination: $file wasn't moved over it"
                else {
                    // Nested files need their parent folders created first.
                    destination.parentFile.mkdirs()
                    Files.move(file.toPath(), destination.toPath())
                    null
                }
            }
            // Keep the rest of the folder instead of aborting the whole move.
            catch (e: IOException) {
                "Couldn't move $file to $destination: $e"
            }
        }
        .toList()
}
