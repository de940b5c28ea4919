/*
 * Tests WallpaperActivity under Robolectric against a local HTTP server that serves a temporary
 * folder, so each category page merges folders on disk with folders listed by the server. setUp
 * writes two local folders for every category and three served Valentine folders, then points the
 * content.url system property at the server. tearDown stops the server and restores that property.
 * Each test builds the activity, waits for a page's adapter, clicks tabs, pages or download
 * buttons, and checks the listed folder names, downloaded files, toasts and started intents.
 * waitFor polls a condition while idling the main looper, because results arrive only after work
 * has run over time.
 */
package com.fenrabex.mynameparallaxwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;
import com.fenrabex.mynameparallaxwallpaper.utils.WallpaperItem;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    /**
     * The folder the server serves. JUnit creates a fresh one for each test and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private HttpServer server;
    /**
     * Holds content.url as it was before the test. It is null when the property was unset, and
     * tearDown then clears the property, because System.setProperty rejects a null value.
     */
    private String savedUrl;
    private WallpaperActivity activity;

    /**
     * Every category holds the bundled 01 and 02; the stand-in serves Valentine's 02, 03 and 04.
     */
    @Before
    public void setUp() throws Exception {
        // Created before any of the uses of the static AppHelper.myNameDir that follow.
        new AppHelper(RuntimeEnvironment.getApplication());
        // Ten categories, each with local folders 01 and 02 holding a.webp and b.webp. write
        // stores each file's own name as its content, so tests can compare a file's bytes with its
        // name.
        for (String category : new String[]{"Valentine", "Love", "Nature", "Friendship", "Anniversary", "Happy Birthday", "Celebration", "Welcome", "Baby Shower", "Festival"})
            for (String name : new String[]{"01", "02"})
                write(new File(AppHelper.myNameDir, "wallpaper/" + category + "/" + name), "a.webp", "b.webp");
        // Served Valentine folders 02, 03 and 04 each hold four files. 02 also exists locally, so
        // the merged list the tests expect is "01 02 03 04", with no second 02.
        for (String name : new String[]{"02", "03", "04"})
            write(new File(served.getRoot(), "wallpaper/Valentine/" + name), "thumb.webp", "a.webp", "b.webp", "note.txt");
        // Port 0 binds a free port. The real port is read back from server.getAddress() below.
        server = ContentServer.start(served.getRoot(), 0);
        savedUrl = System.getProperty("content.url");
        // The URL uses the bound loopback address and port and ends in the path the server's
        // context handles, so the api request and the file requests reach handle.
        System.setProperty("content.url", "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/mynameparallaxwallpapers/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (savedUrl == null)
            System.clearProperty("content.url");
        else
            System.setProperty("content.url", savedUrl);
    }

    @Test
    public void tabsAndPagesStayInStep() throws Exception {
        // Clicking tab 2 must move the pager to page 2 and show the indicator only on that tab.
        // Moving the pager must in turn move the tab selection.
        activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView tabs = activity.categoryList;
        holder(tabs, 2).findViewById(R.id.iv1).performClick();
        assertEquals(2, activity.wallpaperPager.getCurrentItem());
        assertEquals(View.VISIBLE, holder(tabs, 2).findViewById(R.id.viewInd).getVisibility());
        assertEquals(View.GONE, holder(tabs, 0).findViewById(R.id.viewInd).getVisibility());

        activity.wallpaperPager.setCurrentItem(9);
        // The tab list's tag holds the selected position as a string.
        assertEquals("9", tabs.getTag());
        assertEquals(View.VISIBLE, holder(tabs, 9).findViewById(R.id.viewInd).getVisibility());

        // getNextStartedActivity takes the queued intent, so it can be read only once.
        activity.settingButton.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void servedItemDownloadsIntoItsFolderAndOpensTheEditor() throws Exception {
        // Local 01 and 02 merged with served 02, 03 and 04 give four names in order.
        WallpaperListFragment page = start(0, "01 02 03 04");
        // Item 1 is 02, which already exists on disk, so its download icon is hidden.
        assertEquals(View.GONE, holder(page.recyclerView, 1).findViewById(R.id.ivDownload).getVisibility());
        // Item 2 is the served-only 03. The wait ends once the editor's start has been queued.
        holder(page.recyclerView, 2).findViewById(R.id.ivDownload).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        File folder = new File(AppHelper.myNameDir, "wallpaper/Valentine/03");
        // Each file holds its own name, as write stored it, so equal bytes show that every listed
        // file arrived whole in folder 03.
        for (String name : new String[]{"thumb.webp", "a.webp", "b.webp", "note.txt"})
            assertEquals(name, new String(Files.readAllBytes(new File(folder, name).toPath())));
        // Position 2 is the item's place in the list, and the middle layer is the b.webp beside
        // a.webp.
        assertEditor(new File(folder, "a.webp"), 2);

        // Edit on a downloaded item opens the editor at once; the unserved Love shows its local JSON.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Item 0 is local 01, so its edit button opens the editor without a download.
        holder(page.recyclerView, 0).findViewById(R.id.ivB).performClick();
        assertEditor(new File(AppHelper.myNameDir, "wallpaper/Valentine/01/a.webp"), 0);
        // Love has no served folder, so the server answers its list request with 404. The page
        // still lists six names, more than the two folders setUp wrote.
        assertEquals("01 02 03 04 05 06", names(page(1)));
    }

    @Test
    public void aCategoryWithNoFolderListsTheServedItemsAndSurvivesRecreation() throws Exception {
        // deleteFilesInDir empties each folder first, because File.delete removes only empty
        // directories. The category folder goes last for the same reason.
        for (String name : new String[]{"01", "02"}) {
            AppHelper.deleteFilesInDir(new File(AppHelper.myNameDir, "wallpaper/Valentine/" + name));
            new File(AppHelper.myNameDir, "wallpaper/Valentine/" + name).delete();
        }
        new File(AppHelper.myNameDir, "wallpaper/Valentine").delete();
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        activity = controller.get();
        // With no local folders, only the served names remain.
        assertEquals("02 03 04", names(page(0)));
        // recreate rebuilds the activity and its fragments. The assertions check that a page still
        // fills its list afterwards.
        activity = controller.recreate().get();
        assertEquals("01 02 03 04 05 06", names(page(1)));
    }

    @Test
    public void withTheServerStoppedTheLocalListShowsAndDownloadsFail() throws Exception {
        // Stopping the server before the activity starts makes the list request fail. Valentine
        // then shows the same six names as the unserved Love page.
        server.stop(0);
        WallpaperListFragment page = start(0, "01 02 03 04 05 06");
        assertDownloadFails(page, "Something wrong, please try later.");
    }

    @Test
    public void aPartlyFailedDownloadLeavesNoFolder() throws Exception {
        WallpaperListFragment page = start(0, "01 02 03 04");
        // The list has already been fetched and still names b.webp, but the file request now gets
        // a 404. The whole download must fail and leave no folder 03.
        new File(served.getRoot(), "wallpaper/Valentine/03/b.webp").delete();
        assertDownloadFails(page, "Something wrong, please try later.");
    }

    @Test
    public void withNoNetworkNothingDownloads() throws Exception {
        WallpaperListFragment page = start(0, "01 02 03 04");
        // A null active network makes the activity see no connection before any request is made.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertDownloadFails(page, "Please check your network connection or try again later.");
    }

    @Test
    public void anEntryOutsideTheCategoryIsSkipped() throws Exception {
        // A second context answers the list request with two entries. "../Love/07" points outside
        // Valentine and "05" does not, so the expected list is "01 02 05".
        server.createContext("/other/", exchange -> {
            byte[] body = "[{\"folder_name\":\"../Love/07\",\"data\":[]},{\"folder_name\":\"05\",\"data\":[]}]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // HttpServer matches contexts by path prefix, so the rewritten base sends the api request
        // to /other/.
        System.setProperty("content.url", System.getProperty("content.url").replace("mynameparallaxwallpapers", "other"));
        start(0, "01 02 05");
    }

    /**
     * Builds a fresh activity, waits for the page at position, and checks its names before
     * returning it.
     */
    private WallpaperListFragment start(int position, String names) throws Exception {
        activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        WallpaperListFragment page = page(position);
        assertEquals(names, names(page));
        return page;
    }

    private WallpaperListFragment page(int position) throws Exception {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // page is found without going through the adapter.
        WallpaperListFragment page = (WallpaperListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp1 + ":" + position);
        // The adapter is set once the page's list has been built.
        waitFor(() -> page.recyclerView.getAdapter() != null);
        return page;
    }

    /**
     * Clicks item 2 (folder 03) and expects the given toast, no folder 03 on disk and no started
     * activity.
     */
    private void assertDownloadFails(WallpaperListFragment page, String toast) throws Exception {
        holder(page.recyclerView, 2).findViewById(R.id.ivDownload).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(AppHelper.myNameDir, "wallpaper/Valentine/03").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Reads the next started intent and checks that it targets AddTextWallpaperActivity. The
     * middle extra must be b.webp in the same folder as bottom, and type must be the Valentine
     * category.
     */
    private void assertEditor(File bottom, int position) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTextWallpaperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(bottom.getPath(), intent.getStringExtra("bottom"));
        assertEquals(new File(bottom.getParentFile(), "b.webp").getPath(), intent.getStringExtra("middle"));
        assertEquals("Valentine", intent.getStringExtra("type"));
        assertEquals(position, intent.getIntExtra("pos", -1));
    }

    /**
     * Folder names joined by single spaces, in list order, for example "01 02 03 04".
     */
    private static String names(WallpaperListFragment page) {
        StringBuilder names = new StringBuilder();
        for (WallpaperItem item : page.wallpapers)
            names.append(names.length() > 0 ? " " : "").append(item.getFolderName());
        return names.toString();
    }

    /**
     * Idles the main looper first so the RecyclerView has laid out and bound its rows. A row that
     * is not laid out has no holder.
     */
    private static View holder(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Up to 500 tries 10 ms apart, about five seconds. The final assert makes a timeout fail the
     * test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Each file's content is its name's bytes in the default charset.
     */
    private static void write(File dir, String... names) throws Exception {
        dir.mkdirs();
        for (String name : names)
            Files.write(new File(dir, name).toPath(), name.getBytes());
    }
}
