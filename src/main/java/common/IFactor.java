/*
 * Contract for units offering display text, a factor, sibling units and an index.
 */
package common;

public interface IFactor {
    String toString();

    double getFactor();

    IFactor[] getValues();

    int ordinal();
}
