/*
 * Tests ScreenshotMover, which renames a unit's picture folders under every platform/device
 * folder. It can also park them in an aside folder and later move them back under another unit
 * name without overwriting existing pictures.
 */
package app.screenshots

import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class ScreenshotMoverTest {
    @TempDir
    lateinit var project: File
    /**
     * The aside folder and the mover are lazy because `project` is injected only after the test
     * instance is built.
     */
    private val aside by lazy { project.resolve("aside") }
    private val mover by lazy { ScreenshotMover(project, aside) }

    private fun picture(path: String) =
        project.resolve("screenshots/$path").apply { parentFile.mkdirs() }.apply { writeText(path) }

    // The pictures below the screenshots folder.
    private fun pictures() = project.resolve("screenshots").walkTopDown().filter { it.isFile }
        .map { it.relativeTo(project.resolve("screenshots")).invariantSeparatorsPath }.sorted().toList()

    @Test
    fun movesAUnitsFoldersToItsNewName() {
        picture("android/phone/ui/home.ds/Home.png")
        picture("ios/phone/ui/home.ds/Home.png")
        picture("ios/tablet/ui/home.ds/Old.png")
        // An empty list means no conflicts, and the emptied `ui` folders are removed.
        assertEquals(emptyList(), mover.moveScreenshots("ui/home.ds", "start.ds"))
        assertEquals(listOf("android/phone/start.ds/Home.png", "ios/phone/start.ds/Home.png",
            "ios/tablet/start.ds/Old.png"), pictures())
        assertFalse(project.resolve("screenshots/ios/phone/ui").exists())
    }

    @Test
    fun movesFoldersAsideAndBackUnderANewName() {
        picture("android/phone/ui/home.ds/Home.png")
        picture("ios/phone/ui/home.ds/Home.png")
        val kept = picture("ios/phone/start.ds/Home.png")
        // The unit's folders are parked under aside/moved, keyed by platform/device.
        assertEquals(emptyList(), mover.moveScreenshotsTo("ui/home.ds", "moved"))
        assertTrue(mover.hasDirectory("moved"))
        assertEquals(listOf("ios/phone/start.ds/Home.png"), pictures())

        val messages = mover.moveFolderScreenshots("moved", "start.ds")
        // An existing picture at the target is kept, and the parked one is reported instead of
        // being moved over it.
        assertEquals(listOf("Kept $kept: ${aside.resolve("moved/ios/phone/Home.png")} wasn't moved over it"), messages)
        assertEquals(listOf("android/phone/start.ds/Home.png", "ios/phone/start.ds/Home.png"), pictures())
        assertEquals("ios/phone/start.ds/Home.png", kept.readText())
        // Removes the aside folder.
        mover.deleteRoot()
        assertFalse(aside.exists())
    }
}
