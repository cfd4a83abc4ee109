/*
 * Runs fetch requests on a fixed thread pool. load queues a task that first serves the URL from a
 * shared byte cache and otherwise downloads it with an HTTP GET. download reads the whole body,
 * stores successful responses in the cache keyed by URL, and routes status 400 and above to
 * onError with the error body. Callbacks run on pool threads, so callers that touch views post
 * back to the UI thread themselves.
 */
package app.imageloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private int threadCount = 0;
    /**
     * Static, so every instance shares one cache, and each new instance or resetCache replaces it
     * for all of them.
     */
    private static ByteLruCache cache = null;
    private ExecutorService executor = null;

    private ImageLoader(int threadCount) {
        this.threadCount = threadCount;
        this.initialize();
    }

    public static ImageLoader create(int threadCount) {
        return new ImageLoader(threadCount);
    }

    private void download(Request request) throws IOException {
        URL url = new URL(request.url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36");
        int responseCode = connection.getResponseCode();
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Below 400 the normal stream is read, otherwise the error stream; a null stream skips the
        // loop and reports an empty body.
        InputStream inputStream = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] buffer = new byte[4096];
        while (inputStream != null) {
            int bytesRead = inputStream.read(buffer, 0, buffer.length);
            if (bytesRead <= 0)
                break;
            output.write(buffer, 0, bytesRead);
        }
        connection.disconnect();
        if (responseCode >= 400) {
            request.onError(output.toByteArray());
        } else {
            cache.put(request.url, output.toByteArray());
            request.onSuccess(output.toByteArray());
        }
    }

    private void initialize() {
        // Cache capacity equals the thread count, so create(20) keeps twenty entries.
        cache = new ByteLruCache(this.threadCount);
        executor = Executors.newFixedThreadPool(this.threadCount);
    }

    public void load(Request request) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                byte[] bytes = cache.get(request.url);
                if (bytes != null) {
                    request.onSuccess(bytes);
                } else {
                    try {
                        download(request);
                    } catch (Exception e) {
                        e.printStackTrace();
                        request.onError(e.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        };
        this.executor.execute(runnable);
    }

    public void resetCache() {
        cache = new ByteLruCache(this.threadCount);
    }
}
