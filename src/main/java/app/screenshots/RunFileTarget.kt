package app.screenshots

import java.io.File

/**
 * A run's output target: the [directory] and the [artifactPrefix] of its files.
 */
data class RunFileTarget(
    val directory: File,
    val artifactPrefix: String,
)
