/*
 * Extends x4.d with a single method a that returns a Java Class.
 */
package kotlin.jvm.internal;

public interface c extends x4.d {
    Class a();
}
