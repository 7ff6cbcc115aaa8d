/*
 * Calls Soucer's search and login, Downloader and Str.isJsonValid, and checks what comes back.
 * Answer collects a value or an exception through OnAsyncResponse, and await polls through
 * Host.waitFor, which fails the test if nothing arrives within ten seconds.
 */
package pe.com.talrolor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import pe.com.talrolor.app.util.DownloadImages;
import pe.com.talrolor.app.util.Downloader;
import pe.com.talrolor.app.util.OnAsyncResponse;
import pe.com.talrolor.app.util.Soucer;
import pe.com.talrolor.app.util.Str;

@RunWith(RobolectricTestRunner.class)
public class SoucerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps what a call answered: its value, or its exception.
     */
    static class Answer<T> implements OnAsyncResponse<T> {
        /**
         * One reference holds either outcome. AtomicReference makes a value set on another thread
         * visible to the test thread that polls. A success value of null would read as no answer
         * yet.
         */
        final AtomicReference<Object> got = new AtomicReference<>();

        @Override
        public void onSuccess(T t) {
            got.set(t);
        }

        @Override
        public void onFailure(Exception e) {
            got.set(e);
        }

        Object await() {
            assertTrue(Host.waitFor(() -> got.get() != null));
            return got.get();
        }
    }

    @Test
    public void catalogueSearchReturnsTheMatchesOnly() {
        Answer<String> answer = new Answer<>();
        // The lowercase query "bahía" is expected to return exactly the two articles whose design
        // is "Bahía".
        new Soucer(app).newSearchCatalogo("bahía", answer);
        JsonArray articulos = JsonParser.parseString((String) answer.await()).getAsJsonArray();
        assertEquals(2, articulos.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("Bahía", articulos.get(i).getAsJsonObject().getAsJsonObject("diseno").get("diseno").getAsString());
        }

        Answer<String> byCode = new Answer<>();
        // A code such as "dam-01" is also searchable and matches a single article.
        new Soucer(app).newSearchCatalogo("dam-01", byCode);
        assertEquals(1, JsonParser.parseString((String) byCode.await()).getAsJsonArray().size());
    }

    @Test
    public void refusedLoginReachesOnFailure() {
        Answer<String> answer = new Answer<>();
        new Soucer(app).login("0000001", "0000", answer);
        // A refused login must arrive through onFailure as an exception, not as a success string.
        assertTrue(answer.await() instanceof Exception);
    }

    @Test
    public void downloadGivesErrorAndNoFileForAMissingFile() {
        File file = new File(app.getFilesDir(), "x.png");
        Answer<Downloader.Result> missing = new Answer<>();
        // The same File is used for both downloads. A missing article gives ERROR and leaves no
        // file behind, so the later length check can only pass through the second download.
        Downloader.download(DownloadImages.getURL(app, "0000301", "png", "webarticles"), file, missing);
        assertEquals(Downloader.Result.ERROR, missing.await());
        assertFalse(file.exists());

        Answer<Downloader.Result> there = new Answer<>();
        Downloader.download(DownloadImages.getURL(app, "0000101", "png", "webarticles"), file, there);
        assertEquals(Downloader.Result.SUCCESS, there.await());
        assertTrue(file.length() > 0);
    }

    @Test
    public void isJsonValidTellsJsonFromAnErrorPage() {
        assertTrue(Str.isJsonValid("[]"));
        assertTrue(Str.isJsonValid("{\"a\": 1}"));
        assertFalse(Str.isJsonValid("<html><body>500</body></html>"));
        // A bare number is valid JSON text, yet it is expected to be refused here, so only an
        // object or array counts. Null gives false rather than throwing.
        assertFalse(Str.isJsonValid("4.93"));
        assertFalse(Str.isJsonValid(null));
    }
}
