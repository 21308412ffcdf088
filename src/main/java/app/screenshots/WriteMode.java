/*
 * Declares three fixed write modes; their declaration order sets their ordinal() values.
 */
package app.screenshots;

public enum WriteMode {
    RECORD_MISSING,
    STRICT,
    UPDATE;
}
