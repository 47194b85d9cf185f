/*
 * Exercises the section screen's camera, gallery, share and link actions. handled registers a
 * resolver entry so an intent counts as having a target. up does this for image capture and
 * registers a media provider so the media scan of saved files gets an answer, then launches. asked
 * reads started-for-result intents, skipping requests until one carries the wanted code, and
 * receiveResult hands results back. Every tap by view id is followed by a second of main-looper
 * time.
 */
package com.elsario.rollsroyce.ui;

import static android.app.Activity.RESULT_OK;
import static android.view.View.*;
import static com.elsario.rollsroyce.ui.SectionScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;
import com.elsario.rollsroyce.data.sync.ContentStubProvider;
import com.elsario.rollsroyce.ui.widget.rollsroyce.RRLinkedTextContentView;
import com.elsario.rollsroyce.AppHost;
import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import java.io.File;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndLinksTest {
    SectionActivity a;

    @Before public void up() {
        Context c = RuntimeEnvironment.getApplication();
        handled(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // Android's media provider answers the scan of file:// extras
        ContentProvider m = new ContentStubProvider() {
            // Answers every call with a Bundle that holds a file Uri, built from the arg string,
            // under EXTRA_STREAM.
            @Override public Bundle call(String m, String p, Bundle e) {
                Bundle b = new Bundle();
                b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(p)));
                return b;
            }
        };
        ProviderInfo i = new ProviderInfo();
        i.authority = "media";
        m.attachInfo(c, i);
        // Registered under the authority media, so content resolver calls to that authority reach
        // this provider.
        ShadowContentResolver.registerProviderInternal("media", m);
        a = AppHost.launch();
    }

    static Intent handled(Intent i) {
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        // One placeholder name serves as both package and class; the lookup only needs an entry to
        // exist.
        r.activityInfo.packageName = r.activityInfo.name = "app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(i, r);
        return i;
    }

    void tap(int id) {
        a.findViewById(id).performClick();
        AppHost.idle(1000);
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    Intent asked(int code) {
        ShadowActivity.IntentForResult r;
        // Loops until a request code matches. If the queue runs out, r becomes null and reading
        // requestCode throws NullPointerException.
        do r = shadowOf(a).getNextStartedActivityForResult(); while (r.requestCode != code);
        return r.intent;
    }

    File shoot() throws Exception {
        tap(R.id.camera_image);
        tap(R.id.camera_button);
        // Request code 1 belongs to the camera here and 2 to the gallery.
        Intent i = asked(1);
        // The shot's file is the path the screen put in EXTRA_OUTPUT; the test writes no image
        // there.
        File f = new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The result data is null: the camera reports only success, and the picture is expected at
        // the output path.
        shadowOf(a).receiveResult(i, RESULT_OK, null);
        AppHost.idle(1000);
        return f;
    }

    @Test public void cameraIconAndBack() {
        tap(R.id.camera_image);
        assertEquals(VISIBLE, vis(R.id.camera_select));
        tap(R.id.camera_image);
        assertEquals(GONE, vis(R.id.camera_select));
        tap(R.id.camera_image);
        a.onBackPressed();
        AppHost.idle(1000);
        assertEquals(GONE, vis(R.id.camera_select));
    }

    @Test public void cameraShot() throws Exception {
        File f = shoot();
        // The grandparent check means the file sits in a subfolder of the public Pictures folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                f.getParentFile().getParentFile());
        assertEquals(VISIBLE, vis(R.id.captured_container));
        assertEquals(VISIBLE, vis(R.id.save_button));
        tap(R.id.cancel_button);
        assertEquals(GONE, vis(R.id.captured_container));
        // Cancelling an unsaved shot deletes its file, while saveScans and galleryNoSave show that
        // a saved shot or a picked image survives cancel.
        assertFalse(f.exists());
    }

    @Test public void saveScans() throws Exception {
        File f = shoot();
        tap(R.id.save_button);
        // Saving hands the shot's path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
        tap(R.id.cancel_button);
        assertTrue(f.exists());
    }

    static long loaders() {
        // Counts live threads named Picasso-Dispatcher, the dispatcher thread of the Picasso image
        // loader.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    // Picking twice shows both images through one image loader.
    @Test public void galleryNoSave() throws Exception {
        File f = File.createTempFile("pick", ".jpg");
        tap(R.id.camera_image);
        tap(R.id.gallery_button);
        Intent i = asked(2);
        assertEquals(Intent.ACTION_PICK, i.getAction());
        long loaders = loaders();
        // Two results are delivered back to back. At most one new dispatcher thread afterwards
        // means both images went through one loader.
        for (int n = 0; n < 2; n++) shadowOf(a).receiveResult(i, RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        AppHost.idle(1000);
        assertTrue(loaders() <= loaders + 1);
        // A picked gallery image gets no save button.
        assertEquals(GONE, vis(R.id.save_button));
        tap(R.id.cancel_button);
        assertTrue(f.exists());
    }

    @Test public void share() throws Exception {
        File f = shoot();
        tap(R.id.share_button);
        Intent c = shadowOf(a).getNextStartedActivity();
        // The started intent is a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(f.getPath(), ((Uri) s.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(a.getString(R.string.sharing_pre_filled), s.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(log().contains("Social share"));
    }

    @Test public void links() {
        // The links come in page order: the first opens data privacy, the second sends mail and
        // the third opens the web.
        var l = find(a.findViewById(R.id.pager), RRLinkedTextContentView.class);
        l.get(0).performClick();
        var d = Robolectric.buildActivity(DataPrivacyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        assertEquals(a.getString(R.string.data_privacy_text), find(d, TextView.class).get(0).getText().toString());
        l.get(1).performClick();
        // With no app registered for SENDTO, the mail link starts nothing; once handled registers
        // one, the same tap starts that intent.
        assertNull(shadowOf(a).getNextStartedActivity());
        Intent mail = handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:info@example.com")));
        l.get(1).performClick();
        // filterEquals compares action, data, type, class, package and categories, but not extras.
        assertTrue(mail.filterEquals(shadowOf(a).getNextStartedActivity()));
        Intent web = handled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")));
        l.get(2).performClick();
        assertTrue(web.filterEquals(shadowOf(a).getNextStartedActivity()));
        // An unknown internal link name starts no activity.
        a.handleInternalLink("nope");
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
