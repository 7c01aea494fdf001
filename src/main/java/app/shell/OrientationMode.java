/*
 * Three screen orientation choices: AUTO, PORTRAIT or LANDSCAPE.
 */
package app.shell;

public enum OrientationMode {
    AUTO,
    PORTRAIT,
    LANDSCAPE
}
