/*
 * Checks Bitmap decoding, cropping and PNG round trips, and PixelDiff counting and rendering, on a
 * 3×2 picture.
 */
package app.screenshots

import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertSame

class PicturesTest {
    /**
     * Pixels are row-major RGB without alpha: indexes 0–2 form the top row and 3–5 the bottom row.
     */
    private val picture = Bitmap(3, 2, intArrayOf(0x000000, 0x112233, 0xFFFFFF, 0x808080, 0x0000FF, 0x00FF00))

    @Test
    fun decodesRawPixelsAndRefusesBytesThatAreNoImage() {
        // The alpha byte of raw ARGB is dropped.
        val raw = Bitmap.fromSource(ImageSource(RawPixels(1, 2, intArrayOf(0xFF112233.toInt(), 0x80445566.toInt()))))
        assertContentEquals(intArrayOf(0x112233, 0x445566), raw.pixels)
        val error = assertFailsWith<IllegalArgumentException> { Bitmap.fromBytes(byteArrayOf(1, 2, 3)) }
        assertContains(error.message!!, "not an image")
    }

    @Test
    fun cropsToTheRectangleInsideThePicture() {
        // The rectangle is clipped to columns 1–2 of row 0, giving a 2×1 picture of pixels 1 and
        // 2.
        val cropped = picture.crop(Rect(1, -4, 9, 1))
        assertEquals(2 to 1, cropped.width to cropped.height)
        assertContentEquals(intArrayOf(0x112233, 0xFFFFFF), cropped.pixels)
        // A rectangle entirely outside the picture returns the same instance.
        assertSame(picture, picture.crop(Rect(5, 5, 8, 8)))
    }

    @Test
    fun pngRoundTripKeepsThePixels() {
        val decoded = Bitmap.fromSource(ImageSource(bytes = picture.toPng()))
        assertEquals(3 to 2, decoded.width to decoded.height)
        assertContentEquals(picture.pixels, decoded.pixels)
    }

    @Test
    fun comparesBeyondTheToleranceOutsideIgnoredAreas() {
        // Pixel 1 changes slightly, 2 and 5 a lot; pixel 5 lies in the ignored area.
        val changed = Bitmap(3, 2, intArrayOf(0x000000, 0x112234, 0x000000, 0x808080, 0x0000FF, 0xFF0000))
        // The ignored rectangle covers only pixel 5. Pixel 1 stays within the default tolerance,
        // so pixel 2 is the only change: 1 of the 5 compared pixels, which is 20%.
        val diff = PixelDiff.compare(picture, changed, listOf(Rect(2, 1, 10, 10)))
        assertEquals(1, diff.changed)
        assertEquals(20.0, diff.changedPercent)
        // With zero tolerance, pixel 1 counts as changed too.
        assertEquals(2, PixelDiff.compare(picture, changed, listOf(Rect(2, 1, 10, 10)), tolerance = 0.0).changed)
        assertFalse(PixelDiff.isUnchanged(picture, changed, emptyList()))
        val other = Bitmap(2, 3, picture.pixels)
        // Pictures of different sizes make compare throw, while isUnchanged just returns false.
        assertFailsWith<IllegalArgumentException> { PixelDiff.compare(picture, other, emptyList()) }
        assertFalse(PixelDiff.isUnchanged(picture, other, emptyList()))
    }

    @Test
    fun rendersChangedRedIgnoredDarkAndOthersLight() {
        val changed = Bitmap(3, 2, intArrayOf(0xFFFFFF, 0x112233, 0xFFFFFF, 0x808080, 0x0000FF, 0x00FF00))
        // Pixel 0 changed, pixel 3 lies in the ignored rectangle, and pixel 1 is unchanged.
        val rendered = PixelDiff.compare(picture, changed, listOf(Rect(0, 1, 1, 2))).renderDiff(changed)
        // 0x80 fades to 0x80 * 0.4 = 0x33 toward black; 0x11 to 17 + 238 * 0.7 = 183 (0xB7) toward white.
        assertEquals(0xFF0033, rendered.pixels[0])
        assertEquals(0x333333, rendered.pixels[3])
        assertEquals(0xB7BCC1, rendered.pixels[1])
    }
}
