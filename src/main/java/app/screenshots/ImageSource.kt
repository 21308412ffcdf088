package app.screenshots

/** A captured picture, as [rawPixels] or as encoded [bytes] (PNG, JPG). */
class ImageSource(val rawPixels: RawPixels? = null, val bytes: ByteArray? = null)

/** Uncompressed pixels: row-major ARGB ints. */
class RawPixels(val width: Int, val height: Int, val pixels: IntArray)
