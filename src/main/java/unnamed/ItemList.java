/*
 * Declares no members of its own beyond what GameConfig provides.
 */
package unnamed;

public class ItemList extends GameConfig {
}
