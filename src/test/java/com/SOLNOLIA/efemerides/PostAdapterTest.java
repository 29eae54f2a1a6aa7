/*
 * Checks the rows PostAdapter builds from the served datos.json: repaired texts, dates and images,
 * recycled rows, entries or bodies missing fields, and the toast when nothing answers.
 */
package com.SOLNOLIA.efemerides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The list loaded from the server's datos.json. */
public class PostAdapterTest extends ConServidor {

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowRepairedTextsTheDateAndAnImage() throws Exception {
        abrirLista();
        View fila = activity.listView.getChildAt(0);
        assertEquals("Canción del año", texto(fila, R.id.textoTitulo));
        assertEquals("Una canción", texto(fila, R.id.textoDescripcion));
        assertEquals("1 de enero", texto(fila, R.id.textoFecha));
        assertEquals("Otra", texto(activity.listView.getChildAt(1), R.id.textoTitulo));
        assertTrue(imagen(fila) && imagen(activity.listView.getChildAt(1)));
    }

    @Test
    public void aRecycledRowShowsNoImageOfItsPreviousEntry() throws Exception {
        abrirLista();
        // A null convertView makes getView inflate a fresh row, whose image then loads
        // asynchronously.
        View fila = activity.adapter.getView(0, null, activity.listView);
        Inicio.pasar(20000, () -> imagen(fila));
        // Reusing the row for entry 1 clears entry 0's image right away.
        activity.adapter.getView(1, fila, activity.listView);
        assertFalse(imagen(fila));
        // a reply for the row's earlier entry that comes after the row moved on is dropped
        activity.adapter.getView(0, fila, activity.listView);
        // Waits, up to about 10 s of real time, until a task is pending on the main looper, the
        // reply for entry 0.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The row moves on to entry 1 before that pending reply runs.
        activity.adapter.getView(1, fila, activity.listView);
        // Runs just the stale reply, which must leave the row without an image.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertFalse(imagen(fila));
        // Entry 1's own image still arrives later.
        Inicio.pasar(20000, () -> imagen(fila));
        assertTrue(imagen(fila));
    }

    @Test
    public void anEntryMissingAFieldIsSkippedAndTheOthersStay() throws Exception {
        // Removes the first entry's audio field, leaving that entry incomplete.
        abrir(DATOS.replace("\"audio\": \"/audio/luna.wav\", ", ""));
        Inicio.pasar(20000, () -> PostAdapter.items != null);
        assertEquals(1, activity.adapter.getCount());
        assertEquals("Otra", PostAdapter.items.get(0).getTitulo());
    }

    @Test
    public void aBodyWithoutItemsGivesAnEmptyList() throws Exception {
        // A body with no items key still yields a list, just an empty one.
        abrir("{\"entradas\": []}");
        Inicio.pasar(20000, () -> PostAdapter.items != null);
        assertEquals(0, activity.adapter.getCount());
    }

    @Test
    public void noServerAnsweringShowsTheConnectionToast() throws Exception {
        // Starting and at once stopping a server leaves the proxy properties pointing at a port
        // nothing listens on, so the list request fails.
        ServidorEfemerides.start(new File("stubs/data")).stop(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Inicio.pasar(20000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error en la conexion de Internet, no se puede acceder a los datos.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.adapter.getCount());
    }
}
