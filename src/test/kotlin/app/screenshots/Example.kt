/*
 * Lists a project's saved pictures with their order, and optionally compares two pictures and
 * writes the diff as a PNG.
 */
package app.screenshots

import java.io.File

// The README's example: `<project folder> [<old.png> <new.png> <diff.png>]`.
fun main(args: Array<String>) {
    val pictures = ProjectScreenshots.collectPictures(File(args[0])) { message, error ->
        println("warning: $message" + (error?.let { " ($it)" } ?: ""))
    }
    for (baseline in pictures) {
        // Unused takes precedence over an order, and a picture with no order prints "-".
        val order = if (baseline.unused) "unused" else baseline.order?.toString() ?: "-"
        println("${baseline.unit}  ${baseline.pictureName}  ${baseline.picture.label}  $order")
    }
    if (args.size >= 4) {
        val oldPicture = Bitmap.fromBytes(File(args[1]).readBytes())
        val newPicture = Bitmap.fromBytes(File(args[2]).readBytes())
        val diff = PixelDiff.compare(oldPicture, newPicture, emptyList())
        println("changed: ${"%.2f".format(diff.changedPercent)}%")
        File(args[3]).writeBytes(diff.renderDiff(newPicture).toPng())
    }
}
