/*
 * A class with no members; its instances carry no data.
 */
package unnamed;

public class ChainElement {
}
