/*
 * Declares a member-less interface, usable only as a type to implement.
 */
package unnamed;

public interface TypeParameterEntry {
}
