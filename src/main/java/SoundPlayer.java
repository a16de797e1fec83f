/*
 * Plays short sounds from a set of bundled resources through the MIDP media API. The constructor
 * builds one realized Player per sound, named /sound/0, /sound/1 and so on, with an extension and
 * MIME subtype picked by the format code, and caches each player's volume control. Callers pick
 * one sound with selectSound and then drive it with play, pause, stopAndRewind and seekTo. The
 * instance also listens to every player and restarts the selected sound when playback ends or
 * fails, so a sound repeats until it is stopped.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {

    private final int FORMAT_AMR = 0;
    private final int FORMAT_MIDI = 1;
    private final int FORMAT_WAV = 2;
    private Player[] players;
    private InputStream stream;
    private VolumeControl[] volumeControls;
    private int currentIndex;
    private String fileExtension;
    private String mimeSubtype;
    private int count;

    /**
     * Any exception while loading ends the loop silently, so the later slots stay null; pause and
     * stopAndRewind check for that, while play and seekTo fall into their catch blocks.
     */
    public SoundPlayer(int format, int size) {
        try {
            count = size;
            setFormat(format);
            currentIndex = 0;
            players = new Player[size];
            volumeControls = new VolumeControl[size];

            for (int i = 0; i < size; i++) {
                stream = getClass().getResourceAsStream("/sound/" + i + "." + fileExtension);
                players[i] = Manager.createPlayer(stream, "audio/" + mimeSubtype);
                players[i].addPlayerListener(this);
                // The player must be realized before getControl can hand back its VolumeControl.
                players[i].realize();
                volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
            }

            stream = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * This acts on the currently selected player, not on the player passed in. play(-1) restarts
     * it without changing its loop count.
     */
    public void playerUpdate(Player player, String event, Object obj) {
        if (event == PlayerListener.END_OF_MEDIA) {
            seekTo(0L);
            play(-1);
        }

        if (event == PlayerListener.ERROR) {
            seekTo(0L);
            play(-1);
        }
    }

    public void selectSound(int index) {
        if (index >= 0 && index < players.length) {
            if (currentIndex >= 0 && currentIndex < players.length) {
                stopAndRewind();
            }

            currentIndex = index;
        } else {
            System.out.println("soundOpen Error!");
        }
    }

    /**
     * A count of zero or below leaves the player's earlier loop setting in place, which
     * playerUpdate relies on when it passes -1.
     */
    public void play(int loopCount) {
        try {
            if (loopCount > 0) {
                players[currentIndex].setLoopCount(loopCount);
            }

            players[currentIndex].start();
        } catch (Exception e) {
        }
    }

    public void pause() {
        try {
            if (players[currentIndex] == null) {
                return;
            }

            if (players[currentIndex].getState() == Player.STARTED) {
                players[currentIndex].stop();
            }
        } catch (Exception e) {
        }
    }

    public void stopAndRewind() {
        try {
            if (players[currentIndex] == null) {
                return;
            }

            // Only a sound that is playing is rewound; a paused one keeps its position.
            if (players[currentIndex].getState() == Player.STARTED) {
                players[currentIndex].stop();
                players[currentIndex].setMediaTime(0L);
            }
        } catch (Exception e) {
        }
    }

    public void setVolume(int level) {
        try {
            for (int i = 0; i < count; i++) {
                if (volumeControls[i] != null) {
                    // Levels are multiplied by ten, so a level of 5 sets 50 on the 0 to 100
                    // VolumeControl scale.
                    volumeControls[i].setLevel(level * 10);
                }
            }
        } catch (Exception e) {
        }
    }

    public void releaseAll() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
            }
            players[i] = null;
        }

        stream = null;
        System.gc();
    }

    public void seekTo(long position) {
        try {
            players[currentIndex].setMediaTime(position);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    private void setFormat(int format) {
        switch (format) {
            // Codes 0, 1 and 2 give AMR, MIDI and WAV; any other code leaves both fields
            // unchanged.
            case 0 -> {
                fileExtension = "amr";
                mimeSubtype = "amr";
            }
            case 1 -> {
                fileExtension = "mid";
                mimeSubtype = "midi";
            }
            case 2 -> {
                fileExtension = "wav";
                mimeSubtype = "x-wav";
            }
        }
    }
}
