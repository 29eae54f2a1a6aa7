package com.SOLNOLIA.efemerides;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the server stand-in on a data folder of the test's own and MainActivity against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    /** Two entries whose accented text the app repairs from Windows-1252. */
    static final String DATOS = """
            {"items": [
              {"titulo": "CanciÃ³n del <b>aÃ±o</b>", "descripcion": "Una <i>canciÃ³n</i>",
               "imagen": "/img/luna.png", "audio": "/audio/luna.wav", "fecha": "1 de enero"},
              {"titulo": "Otra", "descripcion": "Texto", "imagen": "/img/muro.png",
               "audio": "/audio/muro.wav", "fecha": "2 de enero"}]}
            """;

    HttpServer server;
    ActivityController<MainActivity> controlador;
    MainActivity activity;

    @Before
    public void olvidarLista() {
        PostAdapter.items = null;
    }

    @After
    public void pararServidor() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves datos as datos.json, with the images and audio of stubs/data, and starts the app. */
    void abrir(String datos) throws Exception {
        Path carpeta = Files.createTempDirectory("datos");
        Files.writeString(carpeta.resolve("datos.json"), datos);
        Files.createSymbolicLink(carpeta.resolve("img"), Paths.get("stubs/data/img").toAbsolutePath());
        Files.createSymbolicLink(carpeta.resolve("audio"), Paths.get("stubs/data/audio").toAbsolutePath());
        server = ServidorEfemerides.start(carpeta.toFile());
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controlador.get();
    }

    /** Opens the app on DATOS and waits until its rows are shown with their images. */
    void abrirLista() throws Exception {
        abrir(DATOS);
        Inicio.pasar(20000, () -> activity.listView.getChildCount() == 2
                && imagen(activity.listView.getChildAt(0)) && imagen(activity.listView.getChildAt(1)));
    }

    static boolean imagen(View padre) {
        return ((ImageView) padre.findViewById(R.id.imagenPost)).getDrawable() != null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
