/*
 * Turns console logging on or off with a static flag that setup sets; log prints a line only while
 * the flag is true.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class Debug
{
  private static boolean enabled = false;
  
  private Debug() {}
  
  public static final void setup(final MIDlet midlet, final boolean enabled, final int n)
  {
    Debug.enabled = enabled;
  }
  
  public static final void log(final String s) {
    if (enabled) {
      System.out.println(s);
    }
  }
}
