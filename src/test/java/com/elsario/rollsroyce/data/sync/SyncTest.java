/*
 * Tests the content sync against a temporary folder served as the bucket. b is that folder and c
 * is the app's files/cache/Content mirror. Each test seeds both sides, runs AppHost.sync, which
 * waits until c lists the same paths and sizes as b, and then checks file contents or the
 * resulting screen.
 */
package com.elsario.rollsroyce.data.sync;

import static java.nio.file.Files.*;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;

import android.view.View;
import android.view.ViewGroup;
import com.elsario.rollsroyce.AppHost;
import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import java.io.File;
import java.nio.file.Path;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * c is set at field initialisation from the application, so it points at the mirror of the app
     * this test instance runs with.
     */
    File b, c = new File(getApplication().getFilesDir(), "cache/Content");

    @Before
    public void reset() {
        b = tmp.getRoot();
    }

    File put(File dir, String path, String text) throws Exception {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        // Parent folders are created first, so nested paths such as sub/n.txt work.
        writeString(f.toPath(), text);
        return f;
    }

    @Test // new file fetched, older copy replaced, stale file deleted, folder key made
    public void mirrorsBucket() throws Exception {
        put(b, "a.txt", "new");
        put(b, "sub/n.txt", "n");
        // An empty folder in the bucket must still show up as a folder in the mirror.
        new File(b, "empty").mkdir();
        put(c, "stale.txt", "x");
        // An old modification time, different content and a different size mark the mirror's copy
        // as outdated against the bucket's.
        put(c, "a.txt", "old!").setLastModified(1000);
        AppHost.sync(getApplication(), b);
        assertFalse(new File(c, "stale.txt").exists());
        assertEquals("new", readString(c.toPath().resolve("a.txt")));
        assertEquals("n", readString(c.toPath().resolve("sub/n.txt")));
        assertTrue(new File(c, "empty").isDirectory());
    }

    @Test // the first page shows the synced content.json
    public void screenShowsSyncedContent() throws Exception {
        // Renames the title that directly precedes a "quote" key to Synced. Only the first match
        // changes, so this depends on the shipped content having "Welcome" followed by a quote
        // key.
        put(b, "content.json", readString(Path.of("src/main/assets/Content/content.json"))
                .replaceFirst("\"Welcome\",(\\s+\"quote)", "\"Synced\",$1"));
        AppHost.sync(getApplication(), b);
        var v = new java.util.ArrayList<View>();
        ((ViewGroup) AppHost.launch().findViewById(R.id.pager)).getChildAt(0)
                .findViewsWithText(v, "Synced", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view on the first page shows the new title, so the screen read the synced
        // file and not the packaged one.
        assertEquals(1, v.size());
    }
}
