/*
 * Device stand-in: the phone's media decoder under Robolectric, named in robolectric.properties.
 * Robolectric's ShadowMediaPlayer needs a MediaInfo for each data source: this one fetches the
 * audio URL (through the server stand-in) and takes its duration from the WAV header. With nothing
 * loaded, getDuration() gives 0, as on a phone, where Robolectric's would throw.
 */
package com.SOLNOLIA.efemerides;

import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowMediaPlayerWav extends ShadowMediaPlayer {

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
        return getMediaInfo() == null ? 0 : super.getDuration();
    }
}
