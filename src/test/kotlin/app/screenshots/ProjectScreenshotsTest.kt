/*
 * Runs ProjectScreenshots on a temporary project with `.ds` sources and pictures under
 * screenshots/android/phone. It checks the listed order, how unreadable or conflicting sources
 * leave pictures without an order, and that deleting pictures removes the folders they empty.
 */
package app.screenshots

import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class ProjectScreenshotsTest {
    @TempDir
    lateinit var project: File
    private val warnings = mutableListOf<String>()

    private fun source(path: String, text: String) = project.resolve(path).apply { parentFile.mkdirs() }.writeText(text)

    /**
     * The file content is a placeholder, and the path is unit/name.png.
     */
    private fun picture(path: String) =
        project.resolve("screenshots/android/phone/$path").apply { parentFile.mkdirs() }.writeText("png")

    // unit/name: order or "unused", for the pictures in display order.
    private fun listed() = ProjectScreenshots.collectPictures(project) { message, _ -> warnings += message }
        .map { "${it.unit}/${it.pictureName}: ${if (it.unused) "unused" else it.order}" }

    @Test
    fun listsPicturesInDeclarationOrder() {
        // Old is declared only inside a body and in a comment, so it is no screenshot function.
        // Helper has no annotation.
        source("ui/home.ds", """
            @Screenshot fun Home() { if (x) { @Screenshot fun Old() { } } } // @Screenshot fun Old()
            @Screenshot annotation Devices
            @Devices fun Settings() { }
            fun Helper() { }
        """)
        // Wide counts through Devices, declared in another file.
        source("lib/wide.ds", "@Devices annotation Wide\n")
        source("ui/list.ds", "@Wide fun List() { }")
        listOf("ui/home.ds/Old", "ui/home.ds/Settings", "ui/home.ds/Home", "ui/list.ds/List", "notes/Home",
            "gone.ds/Home").forEach { picture("$it.png") }
        // Units come in name order, and within a unit, pictures follow declaration order with
        // unused ones last. `notes` has no order, while gone.ds and Old are unused.
        assertEquals(
            listOf("gone.ds/Home: unused", "notes/Home: null", "ui/home.ds/Home: 0", "ui/home.ds/Settings: 1",
                "ui/home.ds/Old: unused", "ui/list.ds/List: 0"),
            listed(),
        )
        assertEquals(emptyList(), warnings)
    }

    @Test
    fun unreadableSourcesAndTwiceDeclaredAnnotationsOrderNothing() {
        // a.ds closes a brace it never opened and b.ds leaves one open, so neither can order its
        // pictures.
        source("a.ds", "} @Screenshot fun A() {")
        source("b.ds", "@Screenshot fun B() {")
        source("c.ds", "@Screenshot fun C() { }")
        listOf("a.ds/A", "b.ds/B", "c.ds/C").forEach { picture("$it.png") }
        assertEquals(listOf("a.ds/A: null", "b.ds/B: null", "c.ds/C: 0"), listed())

        // Declaring Devices twice makes the registry fail, leaving every picture unordered and
        // raising one warning.
        source("d.ds", "@Screenshot annotation Devices")
        source("e.ds", "annotation Devices")
        assertEquals(listOf("a.ds/A: null", "b.ds/B: null", "c.ds/C: null"), listed())
        assertTrue(warnings.single().contains("Devices is declared in"))
    }

    @Test
    fun deletesPicturesAndTheFoldersTheyEmpty() {
        listOf("ui/home.ds/Home", "ui/home.ds/Old", "ui/list.ds/List").forEach { picture("$it.png") }
        val baselines = ProjectScreenshots.collectPictures(project) { _, _ -> }
        val home = baselines.filter { it.unit == "ui/home.ds" }
        val outside = project.resolve("Home.png").apply { writeText("png") }
        // A copy pointing at a file outside the screenshots folder is refused and reported, while
        // the other pictures are still deleted.
        val refused = home[0].copy(picture = home[0].picture.copy(file = outside))
        assertEquals(listOf("Not a saved picture of the project: $outside"),
            ProjectScreenshots.deletePictures(project, home + refused))
        assertTrue(outside.exists())
        // Emptied folders are removed up to the platform/device folder.
        assertEquals(listOf("list.ds"), project.resolve("screenshots/android/phone/ui").list()!!.toList())

        // The pictures of ui/home.ds are already gone.
        assertEquals(emptyList(), ProjectScreenshots.deletePictures(project, baselines))
        assertEquals(emptyList(), project.resolve("screenshots").list()!!.toList())
    }
}
