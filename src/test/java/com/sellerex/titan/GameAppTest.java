package com.sellerex.titan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * GameApp under Robolectric with the native engine stand-in (stubs/engine), which prints every call
 * it receives on System.out; the tests read those lines.
 */
public abstract class GameAppTest {
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<GameApp> controller;
    protected GameApp game;

    @Before
    public void startGame() {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                stdout.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // A printed line lands whole, so a reader never sees half of it.
                stdout.write(b, off, len);
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        }, true));
        controller = Robolectric.buildActivity(GameApp.class).setup();
        game = controller.get();
    }

    @After
    public void stopGame() {
        controller.pause().stop().destroy();
        System.setOut(stdout);
    }

    /** Runs the UI thread until the stand-in has printed the call. */
    protected void awaitEngine(String call) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (printed) {
                if (printed.toString().contains("engine: " + call)) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("the engine did not receive " + call + "; it received:\n" + printed);
    }

    protected String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }
}
