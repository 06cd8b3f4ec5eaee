/*
 * Constants: a one-element int array, and index zero, its only element.
 */
package pl.droidsonroids.gif;

public final class R$styleable {
    public static final int[] ATTRS = {2130903730};
    public static final int ATTR_INDEX = 0;
}
