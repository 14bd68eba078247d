/*
 * Declares an empty interface; implementing it adds no methods.
 */
package unnamed;

public interface DescriptorKind {
}
