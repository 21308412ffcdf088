/*
 * Builds the set of screenshot annotations from all sources at once. It starts from `Screenshot`
 * and repeatedly adds any declared annotation that is itself annotated with a known one.
 */
package app.screenshots

/** A project's screenshot annotations: `Screenshot` and those declared with it, directly or through another. */
class FunctionRegistry(val screenshotAnnotations: Set<String>)

object FunctionRegistries {
    fun isReadable(source: String): Boolean = readDeclarations(source) != null

    /**
     * Reads the annotation declarations of [sources] (path to text). Throws IllegalArgumentException for an
     * annotation name declared twice.
     */
    fun parse(sources: Map<String, String>): FunctionRegistry {
        val paths = mutableMapOf<String, String>()
        val annotationsOf = mutableMapOf<String, List<String>>()
        for ((path, source) in sources) {
            // Unreadable sources contribute no declarations.
            readDeclarations(source).orEmpty().filter { it.keyword == "annotation" }.forEach { declaration ->
                paths.put(declaration.name, path)?.let {
                    throw IllegalArgumentException("annotation ${declaration.name} is declared in $it and $path")
                }
                annotationsOf[declaration.name] = declaration.annotations
            }
        }
        val screenshotAnnotations = mutableSetOf("Screenshot")
        // For example, if `Devices` is marked `@Screenshot` and `Wide` is marked `@Devices`, pass
        // one adds Devices, pass two adds Wide, and pass three finds nothing and stops.
        do {
            val found = annotationsOf.filter { (name, annotations) ->
                name !in screenshotAnnotations && annotations.any { it in screenshotAnnotations }
            }.keys
            screenshotAnnotations += found
        } while (found.isNotEmpty())
        return FunctionRegistry(screenshotAnnotations)
    }
}
