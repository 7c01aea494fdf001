/*
 * An abstract type with no members, used only as a common supertype.
 */
package app.bridge3;

public abstract class Decision {
}
