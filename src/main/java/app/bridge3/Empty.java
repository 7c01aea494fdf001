/*
 * Decision variant with no data, shared through a static instance.
 */
package app.bridge3;

public final class Empty extends Decision {

    public static final Empty instance = new Empty();
}
