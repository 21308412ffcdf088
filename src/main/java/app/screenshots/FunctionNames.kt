/*
 * Picks the screenshot functions out of a `.ds` source with a small tokenizer. readDeclarations
 * tracks brace depth and records only top-level `fun` and `annotation` declarations, each with the
 * `@` annotations just before it. namesOf keeps the `fun` declarations carrying one of a
 * FunctionRegistry's screenshot annotations, and the registry is built from the same declarations.
 */
package app.screenshots

/** The screenshot functions of a `.ds` source. */
object FunctionNames {
    /** The names of [source]'s screenshot functions in declaration order, or null if the source is not readable. */
    fun namesOf(source: String, registry: FunctionRegistry): List<String>? =
        readDeclarations(source)
            ?.filter { it.keyword == "fun" && it.annotations.any { name -> name in registry.screenshotAnnotations } }
            ?.map { it.name }
}

/** A declaration outside bodies: `fun Name` or `annotation Name`, with the `@Name` annotations before it. */
internal class Declaration(val keyword: String, val name: String, val annotations: List<String>)

// A comment to the end of the line, a brace, or a word with an optional '@'.
private val tokenPattern = Regex("""//[^\n]*|[{}]|@?\w+""")

/** [source]'s declarations in order, or null if its braces don't pair up. Bodies are skipped. */
internal fun readDeclarations(source: String): List<Declaration>? {
    val declarations = mutableListOf<Declaration>()
    val annotations = mutableListOf<String>()
    var keyword: String? = null
    var depth = 0
    for (token in tokenPattern.findAll(source).map { it.value }) {
        when {
            token.startsWith("//") -> {}
            token == "{" -> depth++
            token == "}" -> if (--depth < 0) return null
            // Words inside bodies are skipped, so nested functions are never declarations.
            depth > 0 -> {}
            // Whatever word follows the keyword becomes the name.
            keyword != null -> {
                declarations += Declaration(keyword, token, annotations.toList())
                annotations.clear()
                keyword = null
            }
            token.startsWith("@") -> annotations += token.drop(1)
            token == "fun" || token == "annotation" -> keyword = token
        }
    }
    /**
     * An unclosed brace also makes the source unreadable.
     */
    return declarations.takeIf { depth == 0 }
}
