/*
 * Robolectric tests that open the section screen through AppHost and check what it shows,
 * schedules and logs. Each test launches the first screen or opens a section by index, then
 * inspects views, the shadow alarm and sync state, or the analytics log. The two static helpers
 * search the view tree and read that log. The last tests call ElementHelper and RRAssetManager
 * directly. One test first writes a content file into the app's files folder so that launch reads
 * it.
 */
package com.elsario.rollsroyce.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.ImageView;
import com.elsario.rollsroyce.data.asset.RRAssetManager;
import com.elsario.rollsroyce.data.model.elements.RRTextElement;
import com.elsario.rollsroyce.ui.helper.ElementHelper;
import com.elsario.rollsroyce.ui.widget.SmoothVerticalViewPager;
import com.elsario.rollsroyce.ui.widget.rollsroyce.*;
import com.elsario.rollsroyce.ui.widget.rollsroyce.animated.*;
import com.elsario.rollsroyce.util.exceptions.ViewTypeNotImplementedException;
import com.elsario.rollsroyce.AppHost;
import com.rolls_roycemotorcars.insiderolls_roycedubai2015.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class SectionScreenTest {
    /**
     * One Robolectric application shared by the fields and tests, used as the context for AppHost,
     * ElementHelper and RRAssetManager, and as the root for cache files.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search that checks the view itself before its children, so a match nested inside
     * another match is counted too. For example, a pager whose two pages each hold one
     * RRTitleQuoteView gives a list of size 2.
     */
    static <T> List<T> find(View v, Class<T> c) {
        List<T> r = new ArrayList<>();
        if (c.isInstance(v)) r.add(c.cast(v));
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup ends
        // the recursion with no children visited.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) r.addAll(find(((ViewGroup) v).getChildAt(i), c));
        return r;
    }

    /**
     * Joins every message logged under "RRAnalytics", in order and with no separator, so a
     * contains check can also match across the join of two messages. With no logs the result is
     * "".
     */
    static String log() {
        return ShadowLog.getLogsForTag("RRAnalytics").stream().map(l -> l.msg).reduce("", String::concat);
    }

    /**
     * Opens a SectionActivity for a section and subsection index, using the intent that
     * newInstance builds.
     */
    SectionActivity sec(int s, int sub) {
        return AppHost.open(BaseSectionActivity.newInstance(app, s, sub));
    }

    @Test public void launchSetsAlarmAndSyncs() {
        Intent i = AppHost.launch().getIntent();
        assertEquals(SectionActivity.class.getName(), i.getComponent().getClassName());
        // Each extra defaults to 9, so a missing one adds 9. For non-negative values, a sum of 0
        // needs both extras present and equal to 0.
        assertEquals(0, i.getIntExtra("bundle_section", 9) + i.getIntExtra("bundle_subsection", 9));
        // Compares the trigger time of the next scheduled alarm, in epoch milliseconds, with the
        // fixed instant parsed here.
        assertEquals(Instant.parse("2030-12-31T18:00:00Z").toEpochMilli(), shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
        // Exactly one sync must have been requested, for the account named "Content" of the app's
        // account type, on the app's sync authority.
        assertEquals(1, ShadowContentResolver.getStatus(new Account("Content", app.getString(R.string.account_type)), app.getString(R.string.sync_authority)).syncRequests);
    }

    @Test public void pagesAndStatic() {
        SmoothVerticalViewPager p = AppHost.launch().findViewById(R.id.pager);
        assertEquals(2, p.getAdapter().getCount());
        assertEquals(2, find(p, RRTitleQuoteView.class).size());
        // A down event at (9, 9) must be consumed by the pager, which shows the pager still
        // handles touches.
        assertTrue(p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0)));
        SectionActivity a = sec(2, 0);
        assertEquals(1, find(a.findViewById(R.id.pager), RRImageView.class).size());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.static_container)).getChildCount());
    }

    @Test public void backgrounds() {
        assertTrue(AppHost.launch().findViewById(R.id.root_layout).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, sec(2, 1).findViewById(R.id.video_view_container).getVisibility());
        assertEquals(View.VISIBLE, sec(1, 0).findViewById(R.id.paint_background).getVisibility());
    }

    @Test public void backToTop() {
        SectionActivity a = AppHost.launch();
        SmoothVerticalViewPager p = a.findViewById(R.id.pager);
        // Jumps to page 1 without animation before the overscroll, and idle(1000) lets the button
        // animation run. A bottom margin of 0 is then the expected final place of the button.
        p.setCurrentItem(1, false);
        a.overscrolled();
        AppHost.idle(1000);
        View b = a.findViewById(R.id.back_to_top);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) b.getLayoutParams()).bottomMargin);
        b.performClick();
        AppHost.idle(1000);
        // The click must both scroll back to page 0 and log the "back to top" label.
        assertEquals(0, p.getCurrentItem());
        assertTrue(log().contains("{label=back to top}"));
    }

    @Test public void analytics() {
        SmoothVerticalViewPager p = AppHost.launch().findViewById(R.id.pager);
        // Launching alone logs page 0 of the Welcome subsection. Changing the page logs the new
        // page index.
        assertTrue(log().contains("subsection=Welcome, page=0}"));
        p.setCurrentItem(1);
        assertTrue(log().contains("page=1}"));
    }

    @Test public void bluetoothOff() {
        AppHost.launch();
        BluetoothAdapter.getDefaultAdapter().disable();
        // With the adapter disabled, opening section 0, subsection 0 must start an activity for
        // result with this request code.
        assertEquals(36534, shadowOf(sec(0, 0)).getNextStartedActivityForResult().requestCode);
    }

    // A synced page with an unknown element and no view that calls back still shows the rest and scrolls;
    // an unknown animation is not played, and the known one beside it is; one icon fills a row.
    @Test public void unknownElementAndIconsOnlyPage() throws Exception {
        // Writes the file before launch into cache/Content under the files folder. Its one section
        // has two pages: four elements on the first and none on the second.
        File f = new File(app.getFilesDir(), "cache/Content/content.json");
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), "{'sections': [{'title': 'W', 'subSections': [{'title': 'W', 'iconImageName': 'icons/welcome',"
                + " 'backgroundContentName': 'backgrounds/welcome', 'pages': [[{'type': 'RRSolidBackgroundElement', 'static': true,"
                + " 'color': '#000000'}, {'type': 'RRWelcomeIconsElement', 'itemsPerRow': 2, 'iconNames': ['icons/welcome']},"
                + " {'type': 'RRHologramElement', 'text': 'x'}, {'type': 'RRTextElement', 'text': 't', 'animations': [{'type': 'RRSlideAnimation'},"
                + " {'type': 'RRAlphaAnimation', 'alpha': 0.6, 'duration': 0.3}]}], []]}]}]}");
        SmoothVerticalViewPager p = AppHost.launch().findViewById(R.id.pager);
        // 0.6 is the alpha the RRAlphaAnimation in the written content sets.
        assertEquals(0.6f, find(p, RRTextContentView.class).get(0).getAlpha(), 0.01);
        int h = find(p, RRWelcomeIconsView.class).get(0).findViewById(R.id.table).getHeight();
        // The icon table must be 2.5 times the height of its single icon, within 2 pixels. For
        // example, an icon 100 high gives a table of 248 to 252.
        assertEquals(h, find(find(p, RRWelcomeIconsView.class).get(0), ImageView.class).get(0).getLayoutParams().height * 2.5, 2);
        assertTrue(p.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 9, 9, 0)));
        // Scrolls to the empty second page and back with no assertion, so the test fails only if
        // paging throws.
        p.setCurrentItem(1);
        AppHost.idle(1000);
        p.setCurrentItem(0);
        AppHost.idle(1000);
    }

    @Test public void elementDispatch() throws Exception {
        Observable<Float> o = Observable.just(0f);
        assertEquals(RRTextContentView.class, ElementHelper.getView(app, new RRTextElement(), o).getClass());
        // An anonymous subclass of RRTextElement is rejected, so the dispatch matches the exact
        // class rather than any subtype.
        assertThrows(ViewTypeNotImplementedException.class, () -> ElementHelper.getView(app, new RRTextElement() {}, o));
    }

    @Test public void assetNamesAndSyncedFirst() throws Exception {
        RRAssetManager m = new RRAssetManager(app);
        assertEquals(".mp4", m.getExtension("b/ghost_film.mp4"));
        // A name with no extension makes getExtension throw rather than return an empty string.
        assertThrows(IndexOutOfBoundsException.class, () -> m.getExtension("b/welcome"));
        // A dot in a folder name is not taken as an extension, so ".png" is still added. An
        // existing ".jpg" is kept.
        assertEquals("a.b/x.png", m.getIconName("a.b/x"));
        assertEquals("i/x.jpg", m.getIconName("i/x.jpg"));
        // The folder and extension are dropped, and "Ghost-Film" becomes lowercase with the hyphen
        // as an underscore.
        assertEquals("ghost_film", m.getVideoName("backgrounds/Ghost-Film.mp4"));
        String p = "Content/icons/welcome.png";
        // With no cached file, the URI points into the bundled assets. Once a file exists at the
        // same path under cache/, both getFileUri and open use it, and the first byte read is the
        // 7 written here.
        assertEquals("file:///android_asset/" + p, m.getFileUri(p).toString());
        File f = new File(app.getFilesDir(), "cache/" + p);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[] {7});
        assertEquals(Uri.fromFile(f), m.getFileUri(p));
        assertEquals(7, m.open(p).read());
    }
}
