/*
 * Holds one saved baseline picture with its unit, name, unused flag and optional order.
 */
package app.screenshots

data class ProjectBaseline(
    val unit: String,
    val pictureName: String,
    val picture: SavedPicture,
    val unused: Boolean,
    val order: Int?,
)
