/*
 * Drives ImageLoader against a file served over HTTPS. load wraps a Request whose two callbacks
 * complete a future, and the test blocks on that future for either outcome. The test checks that a
 * repeat load returns cached bytes even after the file changes, and that resetCache forces a new
 * fetch. It also checks that a missing file and an unreachable host both reach onError with a body
 * that describes the failure.
 */
package app.imageloader;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ImageLoaderTest {
    private static final String URL = "https://www.studyapp.example/loader-test.txt";
    private static final Path FILE = Path.of("stubs/www.studyapp.example/loader-test.txt");

    /** Loads the URL; "ok: body" or "error: body". */
    private static String load(ImageLoader loader) throws Exception {
        return load(loader, URL);
    }

    private static String load(ImageLoader loader, String url) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        loader.load(new Request(url) {
            @Override
            public void onSuccess(byte[] data) {
                result.complete("ok: " + new String(data, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(byte[] data) {
                result.complete("error: " + new String(data, StandardCharsets.UTF_8));
            }
        });
        // If a callback never fires, get throws a TimeoutException after ten seconds instead of
        // hanging the test.
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void servesBodiesFromCacheUntilResetAndHandsOnErrorBodies() throws Exception {
        ImageLoader loader = ImageLoader.create(2);
        try {
            Files.writeString(FILE, "first");
            assertEquals("ok: first", load(loader));
            Files.writeString(FILE, "second");
            // The file now holds second, but the body cached by the first load comes back.
            assertEquals("ok: first", load(loader));
            loader.resetCache();
            assertEquals("ok: second", load(loader));
        } finally {
            Files.delete(FILE);
        }
        // The cache is reset after the delete; otherwise the cached body would hide the missing
        // file.
        loader.resetCache();
        assertEquals("error: Not found: /loader-test.txt", load(loader));
        // a host that can't be reached ends in onError too
        assertEquals("error: java.net.UnknownHostException: unknown.invalid", load(loader, "https://unknown.invalid/"));
    }
}
