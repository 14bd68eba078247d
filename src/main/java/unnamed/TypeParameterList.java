/*
 * Declares an interface with no methods, serving purely as a type.
 */
package unnamed;

public interface TypeParameterList {
}
