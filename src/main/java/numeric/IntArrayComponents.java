/*
 * Components backed by an int array, with equality and hashing both delegated to IntArrays over
 * the same parts, so equal objects hash alike.
 */
package numeric;

import util.IntArrays;

class IntArrayComponents implements Components {

    protected final int[] parts;

    IntArrayComponents(int[] parts) {
        this.parts = IntArrays.copyOf(parts);
    }

    @Override
    public int[] getParts() {
        return IntArrays.copyOf(parts);
    }

    @Override
    public int getLast() {
        // Throws ArrayIndexOutOfBoundsException when parts is empty.
        return parts[parts.length - 1];
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Also rejects null, since instanceof is false for null; subclass instances pass this
        // check.
        if (obj instanceof IntArrayComponents == false) return false;
        final IntArrayComponents that = (IntArrayComponents) obj;
        return IntArrays.equal(this.parts, that.parts);
    }

    @Override
    public int hashCode() {
        return IntArrays.hash(parts);
    }
}
