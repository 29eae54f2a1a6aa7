/*
 * Drives MainActivity as a user would, through Inicio.tocar and the shared setup of ConServidor,
 * and checks what each step leaves on screen and in the player. Time is moved by hand: idle lets
 * main-looper time pass, while Inicio.pasar also gives Volley's threads real time, so waits for
 * images and replies use pasar.
 */
package com.SOLNOLIA.efemerides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The splash, the detail, audio, close, the bio and Back. */
public class MainActivityTest extends ConServidor {

    /**
     * Passes the tap to Inicio.tocar: a row number, seek:N, back, or a view id name.
     */
    private void tocar(String tap) {
        Inicio.tocar(activity, tap);
    }

    /**
     * Resource id the play button's current drawable was made from, so tests can tell the play
     * icon from the stop icon.
     */
    private int icono() {
        return shadowOf(activity.btnPlayer.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void splashHidesAfterFourSecondsWithAConnection() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At 3900 ms the splash is still up, and 200 ms later, past 4000, it is gone.
        idle(3900);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
    }

    @Test
    public void splashStaysWithoutAConnection() {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected before the activity starts, so InternetDetector
        // reports no connection.
        shadowOf(red.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even after 10 s of app time the splash has not been hidden.
        idle(10000);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
    }

    @Test
    public void tappingARowShowsThatEntry() throws Exception {
        abrirLista();
        tocar("0");
        // The detail image arrives through Volley's threads, so the test polls for it with pasar.
        Inicio.pasar(20000, () -> activity.foto.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.playerLayout.getVisibility());
        assertEquals("Canción del año", activity.titulo.getText().toString());
        assertEquals("Una canción", activity.descripcion.getText().toString());
        assertEquals("1 de enero", activity.fecha.getText().toString());
        assertNotNull(activity.foto.getDrawable());
        // the next entry reuses the image queue, and shows no image of the previous one
        long hilos = volleyThreads();
        tocar("btnCerrar");
        tocar("1");
        // The previous entry's image is cleared as soon as the new row is tapped, before any
        // reply.
        assertNull(activity.foto.getDrawable());
        assertEquals(hilos, volleyThreads());
        Inicio.pasar(20000, () -> activity.foto.getDrawable() != null);
        assertEquals("Otra", activity.titulo.getText().toString());
    }

    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void playLoadsThenPlaysFollowsSeeksAndStops() throws Exception {
        abrirLista();
        tocar("0");
        tocar("btnPlayer");
        // Right after the tap the player is still preparing: the spinner shows and the button is
        // disabled.
        assertEquals(View.VISIBLE, activity.loading.getVisibility());
        assertFalse(activity.btnPlayer.isEnabled());
        // Running the due main-looper tasks lets preparation finish and playback start.
        idle(0);
        assertTrue(activity.playerMp3.isPlaying());
        assertEquals(View.INVISIBLE, activity.loading.getVisibility());
        assertTrue(activity.btnPlayer.isEnabled());
        assertEquals(R.drawable.icon_stop, icono());
        idle(1500); // luna.wav lasts 3000 ms; the bar ticks every 100 ms (up to 3.4 points behind)
        assertEquals(50, activity.seekPlayerbar.getProgress(), 3.4);
        // Dragging to 80 on a 3000 ms file seeks to 80 * 3000 / 100 = 2400 ms.
        tocar("seek:80");
        idle(0);
        assertEquals(2400, activity.playerMp3.getCurrentPosition());
        tocar("btnPlayer");
        assertFalse(activity.playerMp3.isPlaying());
        // Stopping rewinds the bar to 0 and puts the play icon back.
        assertEquals(0, activity.seekPlayerbar.getProgress());
        assertEquals(R.drawable.icon_play, icono());
    }

    @Test
    public void closeHidesThePanelAndResetsThePlayer() throws Exception {
        abrirLista();
        tocar("0");
        tocar("btnCerrar");
        assertEquals(View.GONE, activity.playerLayout.getVisibility());
        tocar("1");
        tocar("btnPlayer");
        idle(500);
        tocar("btnCerrar");
        assertEquals(View.GONE, activity.playerLayout.getVisibility());
        assertFalse(activity.playerMp3.isPlaying());
        assertEquals(R.drawable.icon_play, icono());
        tocar("0");
        tocar("btnPlayer");
        idle(0);
        assertTrue(activity.playerMp3.isPlaying());
        // stopped, then closed: the next entry still plays
        tocar("btnPlayer");
        tocar("btnCerrar");
        tocar("1");
        tocar("btnPlayer");
        tocar("btnCerrar"); // while it loads: the load is dropped
        idle(500);
        assertFalse(activity.playerMp3.isPlaying());
        tocar("0");
        tocar("btnPlayer");
        idle(0);
        assertTrue(activity.playerMp3.isPlaying());
    }

    @Test
    public void anAudioThatCannotBeLoadedGivesTheControlsBack() throws Exception {
        // The first entry's audio now points at a file the server answers with 404.
        abrir(DATOS.replace("/audio/luna.wav", "/audio/nada.wav"));
        Inicio.pasar(20000, () -> activity.listView.getChildCount() == 2);
        tocar("0");
        tocar("btnPlayer");
        // The failed load hands the controls back at once and shows the connection toast.
        assertEquals(View.INVISIBLE, activity.loading.getVisibility());
        assertTrue(activity.btnPlayer.isEnabled());
        assertEquals("Error en la conexion de Internet, no se puede acceder a los datos.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreatingTheActivityReleasesItsPlayer() throws Exception {
        abrirLista();
        tocar("0");
        tocar("btnPlayer");
        idle(0);
        // recreate destroys this instance; activity still refers to the old one, whose player must
        // be in the released END state.
        controlador.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.playerMp3).getState());
        idle(500); // the bar's updates no longer read the released player
    }

    @Test
    public void bioShowsItsTextsOpensBothProfilesAndCloses() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tocar("btnInfo");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bioLayout).getVisibility());
        assertEquals(activity.getString(R.string.bio_subtitulo), activity.biosubtitulo.getText().toString());
        // Each button id paired with the profile address its click must open.
        String[][] perfiles = {{"btnFace", "https://www.facebook.com/perfil.ejemplo"},
                {"btnTwitter", "https://twitter.com/perfil_ejemplo"}};
        for (String[] perfil : perfiles) {
            tocar(perfil[0]);
            // Takes the intent the click started, so each pass of the loop sees its own.
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals(perfil[1], browser.getDataString());
        }
        tocar("btnCloseBio");
        assertEquals(View.GONE, activity.findViewById(R.id.bioLayout).getVisibility());
    }

    @Test
    public void backClosesBothPanelsAtOnceThenLeaves() throws Exception {
        abrirLista();
        tocar("0");
        tocar("btnPlayer");
        idle(500);
        tocar("btnInfo");
        // With the player and the bio both open, one Back hides both and stops the audio but keeps
        // the activity.
        tocar("back");
        assertEquals(View.GONE, activity.playerLayout.getVisibility());
        assertEquals(View.GONE, activity.bioLayoutVar.getVisibility());
        assertFalse(activity.playerMp3.isPlaying());
        assertFalse(activity.isFinishing());
        tocar("back");
        // A second Back, with nothing left open, finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
