/*
 * Keeps up to six shorts in ascending order and returns a midpoint around a probe value.
 */
package unnamed;

public final class SortedShortList
{
  private short[] values;
  private short size;
  public short threshold;
  
  public SortedShortList(final int n) {
    this.threshold = (short)n;
    this.values = new short[6];
    this.size = 0;
  }
  
  /**
   * Inserts before the first value >= n, so equal values go in front; if no value is larger, n is
   * appended.
   */
  public final void insert(final int n) {
    int i;
    for (i = 0; i < this.size; ++i) {
      if (this.values[i] >= n) {
        for (int j = this.size; j > i; --j) {
          this.values[j] = this.values[j - 1];
        }
        this.values[i] = (short)n;
        ++this.size;
        // leaves the loop and skips the append below
        i = this.size + 1;
      }
    }
    if (i == this.size) {
      this.values[this.size] = (short)n;
      ++this.size;
    }
  }
  
  /**
   * Returns the midpoint between the last inner value below n and the first inner value at or
   * above it, using the end values as fallbacks; at least one value is needed. For 10, 20, 30, 40
   * and n = 25 it gives 20 + 10 / 2 = 25.
   */
  public final int interpolate(final int n) {
    short lower = this.values[0];
    short upper = this.values[this.size - 1];
    int i = 1;
    while (i < this.size - 1) {
      if (this.values[i] < n) {
        lower = this.values[i];
      }
      else {
        upper = this.values[i];
        i = this.size;
      }
      ++i;
    }
    return lower + (upper - lower) / 2;
  }
}
