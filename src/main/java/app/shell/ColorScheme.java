/*
 * A two-valued choice between a dark and a light scheme.
 */
package app.shell;

public enum ColorScheme {
    DARK,
    LIGHT
}
