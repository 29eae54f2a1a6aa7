/*
 * Device stand-in: the phone's media decoder under Robolectric, named in robolectric.properties.
 * Robolectric's ShadowMediaPlayer needs a MediaInfo for each data source: this one fetches the
 * audio URL (through the server stand-in) and takes its duration from the WAV header. As on a
 * phone, a call in a state where the API doesn't allow it moves the player to the error state, or
 * throws IllegalStateException where the API says so; getDuration() before the player is prepared
 * gives 0, where Robolectric's would give the last duration or throw.
 */
package com.SOLNOLIA.efemerides;

import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowMediaPlayerWav extends ShadowMediaPlayer {

    public ShadowMediaPlayerWav() {
        setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
    }

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        byte[] cabecera;
        try (InputStream wav = new URL(path).openStream()) {
            cabecera = wav.readNBytes(44);
        }
        ByteBuffer campos = ByteBuffer.wrap(cabecera).order(ByteOrder.LITTLE_ENDIAN);
        // bytes of sound data (offset 40) over bytes per second (offset 28)
        int duracion = (int) (campos.getInt(40) * 1000L / campos.getInt(28));
        addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duracion, 0));
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected int getDuration() {
        if (EnumSet.of(State.IDLE, State.INITIALIZED, State.PREPARING, State.ERROR).contains(getState())) {
            setState(State.ERROR);
            return 0;
        }
        return super.getDuration();
    }
}
