/*
 * Declares an empty abstract class that has no members.
 */
package app.shell;

public abstract class ShellConstants {
}
