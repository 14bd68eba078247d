/*
 * Generic interface in T that declares no methods.
 */
package unnamed;

public interface OptionalRef<T> {
}
