package app.screenshots

/**
 * As a data class, equality compares all five fields, including the picture.
 */
data class ProjectBaseline(
    val unit: String,
    val name: String,
    val picture: SavedPicture,
    val unused: Boolean,
    val runOrder: Int?,
)
