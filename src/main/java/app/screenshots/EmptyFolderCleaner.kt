package app.screenshots

import java.io.File

// Deletes every empty folder below and including this one, plus empty parents up to the root.
fun File.deleteEmptyFolders(rootDir: File) {
    // Bottom-up order lets a folder emptied by deleting its children be seen as empty when it is
    // visited.
    walkBottomUp().filter(File::isEmptyFolder).forEach { it.delete() }
    var folder = parentFile
    // rootDir itself is never deleted, and the climb stops at the first parent that isn't empty.
    while (folder != null && folder != rootDir && folder.isEmptyFolder()) {
        folder.delete()
        folder = folder.parentFile
    }
}

// A folder whose listing is empty or can't be read.
private fun File.isEmptyFolder() = isDirectory && list().isNullOrEmpty()
