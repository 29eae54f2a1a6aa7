/*
 * The start: runs the app under Robolectric against the server stand-in, as a user would.
 *   mvn -B test -Dtest=Inicio -Dtaps=1,btnPlayer,seek:50,btnPlayer,btnCerrar,btnInfo,btnFace,btnCloseBio,back
 * Starts ServidorEfemerides on -Ddatos (default stubs/data), starts MainActivity, waits for the
 * list and the end of the splash, then does each tap of -Dtaps: a row number (from 0) taps that
 * row, a view id name clicks that view, seek:N drags the seek bar to N, back presses Back. After
 * the start and after each tap (1 s of app time later) it prints what the screen shows and writes
 * a PNG of it into target/.
 */
package com.SOLNOLIA.efemerides;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inicio {

    /**
     * Lets app time pass in 100 ms steps, with real time between them for Volley's threads, until
     * hecho is true or ms of app time have passed.
     */
    static void pasar(long ms, BooleanSupplier hecho) throws InterruptedException {
        for (long t = 0; t < ms && !hecho.getAsBoolean(); t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void start() throws Exception {
        HttpServer server = ServidorEfemerides.start(new File(System.getProperty("datos", "stubs/data")));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View splash = activity.findViewById(R.id.splashLayout);
        pasar(30000, () -> activity.adapter.getCount() > 0 && splash.getVisibility() == View.GONE);
        mostrar(activity, 0, "inicio");
        String[] taps = System.getProperty("taps", "").split(",");
        for (int i = 0; i < taps.length && !taps[0].isEmpty(); i++) {
            tocar(activity, taps[i].trim());
            pasar(1000, () -> false);
            mostrar(activity, i + 1, taps[i]);
        }
        server.stop(0);
    }

    /** Does one tap: a row number, seek:N, back, or the id name of a view to click. */
    static void tocar(MainActivity activity, String tap) {
        if (tap.matches("\\d+")) {
            ListView list = activity.listView;
            int row = Integer.parseInt(tap);
            list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        } else if (tap.startsWith("seek:")) {
            SeekBar seekBar = activity.seekPlayerbar;
            SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
            drag.onStartTrackingTouch(seekBar);
            seekBar.setProgress(Integer.parseInt(tap.substring(5)));
            drag.onStopTrackingTouch(seekBar);
        } else if (tap.equals("back")) {
            activity.onBackPressed();
        } else if (!tap.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
        }
    }

    private static void mostrar(MainActivity activity, int paso, String tap) throws Exception {
        System.out.println("== " + paso + ": " + tap);
        View decor = activity.getWindow().getDecorView();
        textos(decor);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent abierta = shadowOf(activity).getNextStartedActivity();
        if (abierta != null) {
            System.out.println("browser: " + abierta.getAction() + " " + abierta.getCategories() + " " + abierta.getDataString());
        }
        if (activity.isFinishing()) {
            System.out.println("the app has left");
        }
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (OutputStream png = new FileOutputStream("target/inicio-" + paso + ".png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Prints the texts and the seek bar shown, skipping views that a later sibling covers. */
    private static void textos(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            System.out.println("  seek bar: " + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                boolean cubierta = false;
                for (int j = i + 1; j < group.getChildCount(); j++) {
                    View encima = group.getChildAt(j);
                    cubierta |= encima.getVisibility() == View.VISIBLE && encima.getLeft() <= child.getLeft()
                            && encima.getTop() <= child.getTop() && encima.getRight() >= child.getRight()
                            && encima.getBottom() >= child.getBottom();
                }
                if (child.getVisibility() == View.VISIBLE && !cubierta) {
                    textos(child);
                }
            }
        }
    }
}
