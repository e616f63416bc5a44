/*
 * ItemList subclass that adds nothing of its own to the list.
 */
package unnamed;

public class DefaultScreen extends ItemList
{
}
