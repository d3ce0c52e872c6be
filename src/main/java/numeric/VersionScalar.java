/*
 * Pairs a field descriptor with its Components; equality and hashing use both, while the int value
 * is the scalar's value times the last component.
 */
package numeric;

import java.math.BigInteger;

import util.Bits;

class VersionScalar implements ScalarWithComponents {

    protected final FieldDescriptor scalar;
    protected final Components components;

    VersionScalar(FieldDescriptor scalar, Components components) {
        this.scalar = scalar;
        this.components = components;
    }

    public int getValue() {
        // For example, scalar value 3 and last component 4 give 12; int multiplication wraps
        // silently on overflow.
        return this.scalar.getValue() * components.getLast();
    }

    public BigInteger getBigValue() {
        // Returns the scalar's big value without the last-component factor that getValue applies.
        return this.scalar.getBigValue();
    }

    public Components getComponents() {
        return components;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof VersionScalar == false) return false;
        VersionScalar that = (VersionScalar) obj;
        return this.scalar.equals(that.scalar) && this.components.equals(that.components);
    }

    @Override
    public int hashCode() {
        return scalar.hashCode() ^ Bits.mix(components.hashCode(), 16);
    }

}
