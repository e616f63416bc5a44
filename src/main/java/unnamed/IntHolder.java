/*
 * Mutable holder for one int, set at construction and changed in place.
 */
package unnamed;

public class IntHolder
{
    public int value;
    
    public IntHolder(final int n) {
        this.value = n;
    }
}
