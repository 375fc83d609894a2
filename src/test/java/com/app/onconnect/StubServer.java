/*
 * The server is launched with python3 using the script named by the stub.server.script property
 * and the cert.pem and key.pem files from the stub.tls.dir property. Its stdout is read on a
 * daemon thread into a thread-safe list. Tests use lastLine to read what the server printed, such
 * as request bodies and SMS codes. The static helpers pump Robolectric's main looper until a
 * condition holds, read a list's rows, and compare a saved file byte for byte with the served
 * copy. before() blocks until a READY line appears, and after() destroys the process.
 */
package com.app.onconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs stubs/webservice.py, the stand-in web service, on 127.0.0.1:443 for one test class, and
 * keeps the lines it prints.
 */
public class StubServer extends ExternalResource {

    private Process process;
    /**
     * The reader thread appends while test threads iterate. Copy-on-write lets iteration see a
     * snapshot without ConcurrentModificationException.
     */
    private final List<String> lines = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Exception {
        File tls = new File(System.getProperty("stub.tls.dir"));
        // stderr is inherited so server errors appear in the test output, and stdout is piped to
        // the reader below.
        process = new ProcessBuilder("python3", System.getProperty("stub.server.script"),
                new File(tls, "cert.pem").getPath(), new File(tls, "key.pem").getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // readLine returns null at end of stream, which ends the loop once the process
                // exits. A read error also ends the thread quietly.
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread does not keep the JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
        // Polls every 50 ms for up to 10 s for a READY line. If none came, the assertion fails the
        // whole test class.
        long end = System.currentTimeMillis() + 10000;
        while (lines.stream().noneMatch(l -> l.startsWith("READY")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("stand-in web service did not start", lines.stream().anyMatch(l -> l.startsWith("READY")));
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /** The last printed line that starts with prefix, waiting for it on the main looper. */
    public String lastLine(String prefix) {
        // await pumps the main looper while waiting, so app callbacks that make the server print
        // can run. The loop keeps the last match, so with two lines starting "SMS 9876543210 ",
        // the later one is returned.
        await(() -> lines.stream().anyMatch(l -> l.startsWith(prefix)));
        String found = null;
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                found = line;
            }
        }
        return found;
    }

    /** Runs the main looper until condition holds: Volley and AsyncTask results arrive there. */
    public static void await(BooleanSupplier condition) {
        // Deadline of 20 s. Each round first runs every task queued on the main looper, where
        // Volley and AsyncTask deliver results, then checks the condition.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with a message once the deadline has passed and the condition is still false.
            // Otherwise it sleeps 20 ms so background threads can make progress.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The rows of list once the app has filled it. */
    public static List<String> listed(ListView list) {
        // Needs a non-empty adapter, so an empty list fails on timeout. Each item is cast to
        // String, so the adapter must return titles as strings.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add((String) list.getAdapter().getItem(i));
        }
        return titles;
    }

    /** The file the app saved under OnConnect/ holds what the stand-in serves from data/path. */
    public static void assertDownloaded(String path, String file) throws Exception {
        File served = new File(new File(System.getProperty("stub.server.script")).getParent(), "data/" + path + "/" + file);
        File saved = new File(Environment.getExternalStorageDirectory() + "/OnConnect/" + file);
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
