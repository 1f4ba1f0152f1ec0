/*
 * Runs FileDownloader against a local HttpServer that serves a 200 KiB file, a 404 and a redirect
 * to another scheme. Each test starts a download and drives the main looper through Recorder.await
 * until success or failure is posted. It then asserts on the saved file and on what was reported.
 * The server is created before each test and stopped after it, so every test gets its own port.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private HttpServer server;
    /**
     * 200 * 1024 = 204800 bytes, filled with i cast to byte. The content therefore repeats every
     * 256 bytes, and any lost or misplaced chunk changes what is compared.
     */
    private final byte[] payload = new byte[200 * 1024];

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) i;
        // Port 0 lets the system pick a free port, and url() reads the real one back from the
        // server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            exchange.sendResponseHeaders(200, payload.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // 204800 is exactly 50 chunks of 4096 bytes, so the last write ends at the
                // payload's end. Flushing after each chunk sends the body in pieces, which gives
                // the downloader several reads to report progress on.
                for (int off = 0; off < payload.length; off += 4096) {
                    out.write(payload, off, 4096);
                    out.flush();
                }
            }
        });
        server.createContext("/moved", exchange -> {
            byte[] body = "moved".getBytes();
            // The Location is an ftp URL, so the redirect changes scheme. The test expects this to
            // count as a failure, not as the 5-byte body "moved" saved as the file.
            exchange.getResponseHeaders().add("Location", "ftp://127.0.0.1/file.bin");
            exchange.sendResponseHeaders(302, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Records the callbacks, which FileDownloader posts to the main thread. */
    private static class Recorder implements DownloadListener {
        final List<Integer> progress = new ArrayList<>();
        String path;
        boolean failed;

        public void onProgress(long taskId, int p) { progress.add(p); }
        public void onSuccess(long taskId, String filePath) { path = filePath; }
        public void onFailed(long taskId) { failed = true; }

        /**
         * Polls for up to 20 seconds, idling the main looper each round so posted callbacks run.
         * It returns on a path, a failure or the timeout; a timeout returns silently, and the
         * assertions that follow fail.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (path == null && !failed && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void downloadsToPathWithProgress() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file.bin");
        FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication(), 7, url("/file.bin"),
                target.getAbsolutePath());
        downloader.setProgressInterval(50);
        Recorder recorder = new Recorder();
        downloader.start(recorder);
        recorder.await();

        assertEquals(target.getAbsolutePath(), recorder.path);
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
        // The download is expected to be written to target plus ".io" and renamed on success, so
        // no such file may remain.
        assertFalse("temp file renamed", new File(target.getPath() + ".io").exists());
        assertFalse(recorder.progress.isEmpty());
        // Each reported progress must be strictly above the one before it, so a repeated value
        // must never be reported.
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) > recorder.progress.get(i - 1));
        }
    }

    @Test
    public void notFoundFailsWithoutRetryAndBadUrlFailsAtOnce() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/none.bin");
        Recorder recorder = new Recorder();
        long start = System.currentTimeMillis();
        new FileDownloader(RuntimeEnvironment.getApplication(), 1, url("/missing"), target.getAbsolutePath())
                .start(recorder);
        recorder.await();
        assertTrue(recorder.failed);
        // Measured from before start, the whole 404 case must end within 1900 ms, which leaves no
        // time for a delayed retry.
        assertTrue("404 is not retried", System.currentTimeMillis() - start < 1900);
        assertFalse(target.exists());

        Recorder bad = new Recorder();
        new FileDownloader(RuntimeEnvironment.getApplication(), 2, "content://x", target.getAbsolutePath())
                .start(bad);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bad.failed);
    }

    @Test
    public void aRedirectThatIsNotFollowedIsNoDownload() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moved.bin");
        Recorder recorder = new Recorder();
        new FileDownloader(RuntimeEnvironment.getApplication(), 3, url("/moved"), target.getAbsolutePath())
                .start(recorder);
        recorder.await();
        assertTrue(recorder.failed);
        assertFalse(target.exists());
    }
}
