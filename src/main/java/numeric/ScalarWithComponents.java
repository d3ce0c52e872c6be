/*
 * A field descriptor that also exposes the Components it holds.
 */
package numeric;

public interface ScalarWithComponents extends FieldDescriptor {

    Components getComponents();

}
