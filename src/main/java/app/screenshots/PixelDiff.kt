package app.screenshots

/* A pixel-by-pixel comparison of two pictures of the same size. Pixels within the
   tolerance count as unchanged. */
class PixelDiff(
    private val total: Int,
    val changed: Int,
    private val highlightMask: BooleanArray,
    private val fadeMask: BooleanArray,
) {
    /**
     * With no counted pixels (all ignored, or an empty picture) the result is 0 rather than a
     * division by zero.
     */
    val changedPercent get() = if (total == 0) 0.0 else changed * 100.0 / total

    /* The picture for review: changed pixels show in red, ignored ones fade toward
       black and all others fade toward white. */
    fun renderDiff(picture: Bitmap) = Bitmap(picture.width, picture.height, IntArray(picture.pixels.size) { i ->
        when {
            // Colors here are 24-bit RGB; the top byte is 0, as in blend's output.
            highlightMask[i] -> 0xFF0033
            fadeMask[i] -> fadeToBlack(picture.pixels[i])
            else -> fadeToWhite(picture.pixels[i])
        }
    })

    companion object {
        /* `tolerance` scales the color distance a pixel may differ by before it counts
           as changed. Pixels inside `ignoredArea` are left out of the count. */
        fun compare(
            oldPicture: Bitmap,
            newPicture: Bitmap,
            ignoredArea: List<Rect>,
            tolerance: Double = 0.1,
        ): PixelDiff {
            // Throws IllegalArgumentException for pictures of different sizes.
            require(oldPicture.width == newPicture.width && oldPicture.height == newPicture.height)
                { "pictures of different sizes" }
            val ignored = BooleanArray(newPicture.pixels.size)
            // Rectangles for which clip returns null are dropped.
            ignoredArea.mapNotNull { clip(it, newPicture.width, newPicture.height) }.forEach { rectangle ->
                for (y in rectangle.top until rectangle.bottom) {
                    // The end index is exclusive: width 100, row 2, left 10, right 20 marks
                    // indices 210 to 219.
                    ignored.fill(true, y * newPicture.width + rectangle.left,
                        y * newPicture.width + rectangle.right)
                }
            }
            // For example, tolerance 0.1 gives 352.15, and tolerance 0 makes any nonzero distance
            // count.
            val threshold = 35215.0 * tolerance * tolerance /* Scales the tolerance to the range of colorDistance */
            val highlightMask = BooleanArray(newPicture.pixels.size)
            var total = 0
            var changed = 0
            newPicture.pixels.indices.forEach { i ->
                if (!ignored[i]) {
                    total++
                    val old = oldPicture.pixels[i]
                    val new = newPicture.pixels[i]
                    // Differences only in the top byte give a distance of 0 and never count.
                    if (old != new && colorDistance(old, new) > threshold) {
                        highlightMask[i] = true
                        changed++
                    }
                }
            }
            // The ignored mask doubles as the fade mask, so ignored pixels render darkened.
            return PixelDiff(total, changed, highlightMask, ignored)
        }

        // Sizes are checked first, so different sizes return false instead of failing the require
        // in compare.
        fun isUnchanged(oldPicture: Bitmap, newPicture: Bitmap,
                        ignoredArea: List<Rect>): Boolean =
            oldPicture.width == newPicture.width && oldPicture.height == newPicture.height &&
                compare(oldPicture, newPicture, ignoredArea, tolerance = 0.0).changed == 0

        /* Weighted squared distance between the luma and chroma components of the
           two colors. */
        private fun colorDistance(oldColor: Int, newColor: Int): Double {
            // Each difference lies in -255..255; the top byte is masked out.
            val red = (oldColor shr 16 and 0xFF) - (newColor shr 16 and 0xFF)
            val green = (oldColor shr 8 and 0xFF) - (newColor shr 8 and 0xFF)
            val blue = (oldColor and 0xFF) - (newColor and 0xFF)
            val luma = red * 0.29889531 + green * 0.58662247 + blue * 0.11448223
            val inPhase = red * 0.59597799 - green * 0.2741761 - blue * 0.32180189
            val quadrature = red * 0.21147017 - green * 0.52261711 + blue * 0.31114694
            return 0.5053 * luma * luma + 0.299 * inPhase * inPhase + 0.1957 * quadrature * quadrature
        }

        private fun fadeToWhite(color: Int) = blend(color, 0xFFFFFF, 0.7)

        private fun fadeToBlack(color: Int) = blend(color, 0x000000, 0.6)

        private fun blend(color: Int, target: Int, ratio: Double) =
            blendChannel(color, target, ratio, 16) or blendChannel(color, target, ratio, 8) or
                blendChannel(color, target, ratio, 0)

        private fun blendChannel(color: Int, target: Int, ratio: Double, shift: Int): Int {
            val channel = color shr shift and 0xFF
            val targetChannel = target shr shift and 0xFF
            // toInt truncates: 100 faded toward white at 0.7 gives 100 + 155 * 0.7 = 208.5, so
            // 208. Channels stay in 0..255, so the shifted values never overlap when combined with
            // or.
            return (channel + (targetChannel - channel) * ratio).toInt() shl shift
        }
    }
}
