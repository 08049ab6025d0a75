/*
 * Flags subclass whose final getMode always returns the fixed value 1.
 */
package unnamed;

public final class OneValueProvider extends Flags {

    public final int getMode() {
        return 1;
    }


}
