/*
 * Decision variant that carries an arbitrary value, which may be null.
 */
package app.bridge3;

public final class AllowDecision extends Decision {

    public final Object value;

    public AllowDecision(Object value) {
        this.value = value;
    }
}
