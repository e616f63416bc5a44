/*
 * Plays audio tracks through MMAPI; each track has a path, a type that indexes CONTENT_TYPES, and
 * a loop flag. Players are created lazily and prefetched, and if creation fails the slot stays
 * null, so play does nothing for that track. pause marks only the tracks that were playing, so
 * resume restarts just those. stopAll clears the marks, and closeAll releases the players so the
 * next play builds them again.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music player over MMAPI: one player per track of GameConfig.
 */
public final class MusicPlayer {
    /**
     * EXTENSIONS and CONTENT_TYPES are parallel: "wav" is index 1, which maps to "audio/x-wav".
     */
    private static final String[] EXTENSIONS = {"mid", "wav", "amr", "mp3"};

    private static final String[] CONTENT_TYPES = {"audio/midi", "audio/x-wav", "audio/amr", "audio/mpeg"};

    private String[] paths;

    /**
     * Each entry is an index from getMediaType.
     */
    private int[] types;

    private boolean[] loops;

    private Player[] players;

    private boolean[] paused;

    public MusicPlayer(String[] paths, int[] types, boolean[] loops) {
        this.paths = paths;
        this.types = types;
        this.loops = loops;
        players = new Player[paths.length];
        paused = new boolean[paths.length];
    }

    public static final int getMediaType(String extension) {
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equals(extension))
                return i;
        }
        return -1;
    }

    /**
     * Prepares the track's player.
     */
    public final void prepare(int track) {
        // A player that was already prepared is reused.
        if (players[track] != null)
            return;
        try {
            players[track] = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(paths[track]), CONTENT_TYPES[types[track]]);
            players[track].prefetch();
        } catch (Exception e) {
            Debug.log("MusicPlayer: " + paths[track] + " " + e);
            // Setting null lets a later prepare try again.
            players[track] = null;
        }
    }

    /**
     * Plays the track count times (-1: without end); a track that does not loop plays once.
     */
    public final void play(int track, int count) {
        prepare(track);
        if (players[track] == null)
            return;
        try {
            // A non-looping track gets a loop count of 1, whatever count is passed.
            players[track].setLoopCount(loops[track] ? count : 1);
            players[track].start();
        } catch (Exception e) {
            Debug.log("MusicPlayer: " + e);
        }
    }

    public final boolean isPlaying(int track) {
        // A track with no player counts as not playing.
        return players[track] != null && players[track].getState() == Player.STARTED;
    }

    /**
     * Stops every track.
     */
    public final void stopAll() {
        for (int i = 0; i < players.length; i++) {
            // Clearing the mark means a later resume will not restart this track.
            paused[i] = false;
            stop(i);
        }
    }

    /**
     * Closes every track.
     */
    public final void closeAll() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null)
                players[i].close();
            // After close the slot is null, so the next play or prepare creates a new player.
            players[i] = null;
        }
    }

    public final void pause() {
        for (int i = 0; i < players.length; i++) {
            if (isPlaying(i)) {
                // Only tracks that were started are marked for resume.
                paused[i] = true;
                stop(i);
            }
        }
    }

    public final void resume() {
        for (int i = 0; i < players.length; i++) {
            if (paused[i] && players[i] != null) {
                paused[i] = false;
                try {
                    players[i].start();
                } catch (Exception e) {
                    Debug.log("MusicPlayer: " + e);
                }
            }
        }
    }

    private void stop(int track) {
        try {
            if (players[track] != null)
                players[track].stop();
        } catch (Exception e) {
            Debug.log("MusicPlayer: " + e);
        }
    }
}
