/*
 * Holds static game settings: the default font, the music track tables filled in the static
 * initializer, and a switch that turns device key codes into key bit masks.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class GameConfig
{
  /** Default font*/
  public static final Font defaultFont = Font.getFont(0, 0, 0);

  //--- Sound
  public static final String[] trackPaths;

  /** Types of samples*/
  public static final int[] trackTypes;
  
  /** Flags for player looping or one play*/
  public static final boolean[] trackLoops;

  /**
   * Runs once when the class loads and must assign each of the three final track arrays exactly
   * once. trackPaths, trackTypes and trackLoops are parallel, so index i in each describes the
   * same track.
   */
  static
  {
    // sound effect segments, built but not kept
    String[] segmentPaths = new String[]
    {
    "/music/kick.mid", 
    "/music/aiFall.mid", 
    "/music/bonus.mid", 
    "/music/fall.mid", 
    "/music/loose.mid"
    };

    int[] segmentTypes = new int[]
    {
    MusicPlayer.getMediaType("mid"),
    MusicPlayer.getMediaType("mid"),
    MusicPlayer.getMediaType("mid"),
    MusicPlayer.getMediaType("mid"),
    MusicPlayer.getMediaType("mid")
    };

    boolean[] segmentLoops = new boolean[] 
    {
    true,
    true, 
    true,
    true,
    true
    };

    trackPaths = new String[] {
	    "/music/track.mid"
	  };
    // The media type is looked up from the file extension "mid", which matches the path above.
    trackTypes = new int[] {MusicPlayer.getMediaType("mid")};
    trackLoops = new boolean[] {true};
  }
  
  /**
   * Maps a device key code to its key bit mask.
   */
  public static final int keyMask(int key)
  {
    // In MIDP, negative key codes are device-specific keys such as soft or navigation keys.
    // Positive codes are characters: 35 is '#', 42 is '*', and 48 to 57 are '0' to '9'.
    switch (key)
    {
      case -10:   return 1048577;
      case -7:    return 4718594;
      case -6:    return 524289;
      case -5:    return 4;
      case -4:    return 64;
      case -3:    return 32;
      case -2:    return 16;
      case -1:    return 8;
      case 35:    return 262144; // '#'
      case 42:    return 131072; // '*'
      //--- digit keys '0'..'9'
      case 48:    return 128;
      case 49:    return 256;
      case 50:    return 512;
      case 51:    return 1024;
      case 52:    return 2048;
      case 53:    return 4096;
      case 54:    return 8192;
      case 55:    return 16384;
      case 56:    return 32768;
      case 57:    return 65536;
      case 65533: return 6291458;
      // Any key that is not listed maps to 0, so no bit is set for it.
      default:    return 0;
    }
  }

}
