/*
 * Abstract class with no members; subclasses supply everything they need.
 */
package unnamed;

public abstract class BaseDescriptor {
}
