/*
 * Function0 that returns the same boxed int on every invoke.
 */
package app.bridge;

import kotlin.jvm.functions.Function0;

public final class ConstantSupplier implements Function0 {

    public final int value;

    public ConstantSupplier(int value) {
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}
