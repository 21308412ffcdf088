package app.screenshots

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * An in-memory image as displayable RGB: row-major ints `0x00RRGGBB`, alpha dropped.
 */
class Bitmap(val width: Int, val height: Int, val pixels: IntArray) {
    init {
        require(pixels.size == width * height) { "expected ${width * height} pixels, got ${pixels.size}" }
    }

    /** A sub-rectangle as its own bitmap; the whole bitmap if [rect] is null or lies outside it. */
    fun crop(rect: Rect?): Bitmap {
        // A rect with no area inside the image clips to null, so crop returns this same instance
        // rather than a copy.
        val r = rect?.let { clip(it, width, height) } ?: return this
        val w = r.right - r.left
        val h = r.bottom - r.top
        val out = IntArray(w * h)
        for (row in 0 until h) {
            // Copies one row at a time; with left 3, top 2 and width 10, the first row starts at
            // index 23.
            System.arraycopy(pixels, (r.top + row) * width + r.left, out, row * w, w)
        }
        return Bitmap(w, h, out)
    }

    fun toPng(): ByteArray = encode("png")

    fun toJpg(): ByteArray = encode("jpg")

    private fun encode(format: String): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        // `pixels` are already `0x00RRGGBB`, exactly the TYPE_INT_RGB layout.
        image.setRGB(0, 0, width, height, pixels, 0, width)
        val out = ByteArrayOutputStream()
        // ImageIO.write returns false when no writer handles the format, so this fails instead of
        // returning empty bytes.
        check(ImageIO.write(image, format, out)) { "no $format writer" }
        return out.toByteArray()
    }

    companion object {
        /** [source]'s bitmap, alpha dropped. */
        fun fromSource(source: ImageSource): Bitmap = when (val raw = source.rawPixels) {
            // `rawPixels` takes precedence over `bytes`.
            null -> fromBytes(checkNotNull(source.bytes))
            else -> Bitmap(raw.width, raw.height, IntArray(raw.pixels.size) { raw.pixels[it] and 0x00FFFFFF })
        }

        /** Decode compressed bytes to RGB, alpha dropped. */
        fun fromBytes(bytes: ByteArray): Bitmap {
            // ImageIO.read returns null when no reader recognises the bytes.
            val image = requireNotNull(ImageIO.read(ByteArrayInputStream(bytes))) {
                "not an image (${bytes.size} bytes)"
            }
            val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
            for (i in pixels.indices) pixels[i] = pixels[i] and 0x00FFFFFF // drop alpha
            return Bitmap(image.width, image.height, pixels)
        }
    }
}
