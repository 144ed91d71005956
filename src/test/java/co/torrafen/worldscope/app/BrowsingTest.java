/*
 * Robolectric tests that drive the real screens end to end: the launcher's sections, webcam lists
 * and their paging, favourite-group editing, custom favourites, the picture viewer and the place
 * search. Direct checks follow of the database and loader rules those screens depend on. Webcam
 * data is served by StandInServer. Its data file also supplies the expected ids and the active
 * count that list totals are compared against. Each test starts with first run switched off and
 * the favorites table empty, viewing history included as group 9999 rows, so every group and order
 * is built by the test. Asynchronous loads are awaited through Host.waitFor conditions.
 */
package co.torrafen.worldscope.app;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.worldscope.app.Activity.ActivityCustomFavorite;
import co.torrafen.worldscope.app.Activity.ActivityWebcamImage;
import co.torrafen.worldscope.app.Activity.ActivityWebcamList;
import co.torrafen.worldscope.app.Activity.FragmentAllHeadersList;
import co.torrafen.worldscope.app.Activity.FragmentFavgroupThumnailList;
import co.torrafen.worldscope.app.Activity.FragmentListsThumbnailList;
import co.torrafen.worldscope.app.Activity.FragmentRecordingsHeaders;
import co.torrafen.worldscope.app.Activity.FragmentWebcamPreview;
import co.torrafen.worldscope.app.Activity.FragmentWebcamlist;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader.Akcija;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;
import co.torrafen.worldscope.app.lib.xml.WebcamStandard;

import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import worldscope.standin.StandInServer;

/** Jobs 1 to 8 (browsing) against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Webcam ids in the server's data file; ZERMATT is expected first in the popular list, and the
     * city ids are expected nearest to their coordinates.
     */
    static final long ZAGREB = 1165302291L, SPLIT = 1171032474L, DUBROVNIK = 1178221610L, VIENNA = 1162773104L,
            ZERMATT = 1010908662L;
    static final String FAVORITES_UPDATED = "co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED";

    WorldscopeApplicationBase app;
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
        // Marks first run as done in localPreferences, so each test opens the app as a returning
        // user.
        app.getSharedPreferences("localPreferences", 0).edit().putBoolean("isFirstRun", false).commit();
        db = db();
        // Deleting every favourites row also clears the history group, so counts and orders in
        // each test start from nothing.
        db.delete("favorites", null, null);
    }

    // ---- job 1: the launcher's three sections, the last one remembered; tab mode; dual pane

    @Test
    public void startShowsThreeSectionsAndRemembersTheLast() {
        // visible() lays out the views, so grids have child cells to click and read.
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup().visible();
        ViewPager pager = c.get().findViewById(R.id.pager);
        ActionBar bar = c.get().getSupportActionBar();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, bar.getNavigationItemCount());
        assertEquals(1, pager.getCurrentItem());           // Lists, until a section was chosen
        // Choosing the Recordings section must move the pager to page 2.
        bar.setSelectedNavigationItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        // A full teardown lets the activity store the chosen section, which a fresh activity must
        // then restore.
        c.pause().stop().destroy();

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FragmentRecordingsHeaders));
    }

    @Test
    @Config(qualifiers = "land")
    public void tabModeSwapsTheSectionsInTheMainPane() {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup().visible();
        ActionBar bar = c.get().getSupportActionBar();
        // In landscape, the action bar switches to three tabs, and the main pane swaps fragments
        // instead of paging.
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
        assertEquals(3, bar.getTabCount());
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.mainPane) instanceof FragmentListsThumbnailList);
        bar.getTabAt(2).select();
        idle();
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.mainPane) instanceof FragmentRecordingsHeaders);
        c.pause().stop().destroy();

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        // The tab chosen before teardown comes back selected in a new activity.
        assertEquals(2, again.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    @Config(qualifiers = "w720dp")
    public void dualPaneShowsTheChosenListBeside() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        GridView headers = fragment(main, FragmentListsThumbnailList.class).getView().findViewById(R.id.lista);
        // The four list headers have been laid out once there are four child cells.
        waitFor(() -> headers.getChildCount() == 4);
        headers.performItemClick(headers.getChildAt(2), 2, 2);
        idle();
        // In dual pane, a header click starts no activity; the chosen list opens in the right pane
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Fragment right = main.getSupportFragmentManager().findFragmentById(R.id.rightPane);
        assertTrue(right instanceof FragmentWebcamlist);
        GridView cams = right.getView().findViewById(R.id.lista);
        // The right pane's list is complete when it holds one page of 50 webcams.
        waitFor(() -> cams.getCount() == 50);
    }

    // ---- job 2: the Favourites section

    @Test
    public void favouriteGroupsShowPicturesCountAndOpenTheGroup() throws Exception {
        // Group 1 holds three webcams, so its cell must show a count of (3) and a third picture.
        addFavourites(1, ZAGREB, SPLIT, DUBROVNIK);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        main.getSupportActionBar().setSelectedNavigationItem(0);
        GridView grid = fragment(main, FragmentFavgroupThumnailList.class).getView().findViewById(R.id.lista);
        waitFor(() -> grid.getChildCount() == 1);
        View cell = grid.getChildAt(0);
        // An unnamed group is titled with the default name that the preferences give for its
        // index.
        assertEquals(prefs().getFavgroupDefaultName(0), text(cell, R.id.title));
        assertEquals("(3)", text(cell, R.id.count));
        ViewGroup pictures = cell.findViewById(R.id.imageHolder);
        waitFor(() -> ((ImageView) pictures.getChildAt(2)).getDrawable() != null);

        grid.performItemClick(cell, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebcamList.class.getName(), opened.getComponent().getClassName());
        assertEquals(Akcija.CMD_LIST_FAVORITES.ordinal(), opened.getIntExtra("EXTRA_LIST_ACTION", -1));
        assertEquals(1, opened.getIntExtra("EXTRA_FAVORITES_GROUP", -1));

        // the pro build's authority serves the non-empty groups too
        Robolectric.setupContentProvider(WorldscopeContentProvider.class, "co.torrafen.worldscope.app.pro.contentprovider");
        Uri notEmpty = Uri.parse("content://co.torrafen.worldscope.app.pro.contentprovider/favgroups_not_empty");
        assertEquals(WorldscopeContentProvider.CONTENT_TYPE_FAVGROUPS_NOT_EMPTY, app.getContentResolver().getType(notEmpty));
        try (Cursor groups = app.getContentResolver().query(notEmpty, null, null, null, null)) {
            // Only group 1 has favourites, so exactly one non-empty group is returned.
            assertEquals(1, groups.getCount());
        }
    }

    // ---- job 3: the Lists section

    @Test
    public void listsShowServerTotalsAndOpenTheList() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        GridView grid = fragment(main, FragmentListsThumbnailList.class).getView().findViewById(R.id.lista);
        waitFor(() -> grid.getChildCount() == 4);
        // Headers are expected in this order: Popular, Random, New, Recent.
        String[] titles = {app.getString(R.string.titListPopular), app.getString(R.string.titListRandom),
                app.getString(R.string.titListNew), app.getString(R.string.titListRecent)};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], text(grid.getChildAt(i), R.id.title));
            // Every list header shows the same total, which is the number of active webcams in the
            // data file.
            assertEquals("(" + activeWebcams() + ")", text(grid.getChildAt(i), R.id.count));
        }
        ViewGroup pictures = grid.getChildAt(0).findViewById(R.id.imageHolder);
        waitFor(() -> ((ImageView) pictures.getChildAt(3)).getDrawable() != null);

        // a fling leaves the pictures blank while it runs; they come back when it comes to rest
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) listener.get(grid);
        Supplier<Drawable> picture = () -> ((ImageView) ((ViewGroup) grid.getChildAt(0).findViewById(R.id.imageHolder)).getChildAt(3)).getDrawable();
        // While the state is FLING, redrawn cells get a plain colour placeholder instead of a
        // picture.
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        grid.invalidateViews();
        waitFor(() -> picture.get() instanceof ColorDrawable);
        // Returning to IDLE must load the bitmaps back into the visible cells.
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> picture.get() instanceof BitmapDrawable);

        // The fourth header is Recent, so its click must start the list with CMD_LIST_RECENT.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebcamList.class.getName(), opened.getComponent().getClassName());
        assertEquals(Akcija.CMD_LIST_RECENT.ordinal(), opened.getIntExtra("EXTRA_LIST_ACTION", -1));
    }

    @Test
    public void allHeadersListShowsItsSections() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        FragmentAllHeadersList all = new FragmentAllHeadersList();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        // Five rows mean the fragment's sections have been laid out; the first must be titled with
        // msgLists.
        waitFor(() -> all.getListView().getChildCount() == 5);
        assertEquals(app.getString(R.string.msgLists), text(all.getListView().getChildAt(0), R.id.section));
    }

    // ---- job 4: the webcam list: badges, the viewer and back, paging to the end, refresh

    @Test
    public void webcamListOpensTheViewerPagesToTheEndAndRefreshes() {
        Intent i = new Intent(app, ActivityWebcamList.class).putExtra("EXTRA_LIST_ACTION", Akcija.CMD_LIST_POPULAR.ordinal())
                .putExtra("EXTRA_HEADER_TITLE", "Popular");
        ActivityController<ActivityWebcamList> c = Robolectric.buildActivity(ActivityWebcamList.class, i).setup().visible();
        ActivityWebcamList list = c.get();
        GridView grid = list.findViewById(R.id.lista);
        // Waits for the first page of 50 and for laid-out cells, since the badges are read from
        // cell views.
        waitFor(() -> grid.getCount() == 50 && grid.getChildCount() > 0);
        View bar = list.getSupportActionBar().getCustomView();
        assertEquals("Popular", text(bar, R.id.title));
        assertEquals("(" + activeWebcams() + ")", text(bar, R.id.subtitle));
        assertEquals(ZERMATT, ((WebcamExtended) grid.getItemAtPosition(0)).getWebcamId());   // most viewed
        // The most viewed webcam carries both the HQ badge and the video badge.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.hq).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.video).getVisibility());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The viewer is started for a result and receives the whole loaded page of 50 webcams.
        Intent viewer = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ActivityWebcamImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals(50, viewer.getParcelableArrayExtra("EXTRA_WEBCAMLIST").length);
        c.pause().stop().restart();                  // the viewer covered the list; onStart redelivers the loader's result
        // The result code is the position where the viewer stopped; 45 must scroll the list until
        // row 45 is on screen.
        shadowOf(list).receiveResult(viewer, 45, null);
        c.resume();
        waitFor(() -> grid.getLastVisiblePosition() >= 45);
        assertEquals(2, ((ViewGroup) list.findViewById(R.id.adFrame)).getChildCount());   // placeholder and one banner

        // Selecting the last of the 50 triggers the next pages, which load until the list holds
        // every active webcam and a loading toast has shown.
        grid.setSelection(49);
        waitFor(() -> grid.getCount() == activeWebcams());
        assertEquals(app.getString(R.string.msgLoading), ShadowToast.getTextOfLatestToast());
        HashSet<Long> ids = new HashSet<>();
        for (int k = 0; k < grid.getCount(); k++)
            ids.add(((WebcamExtended) grid.getItemAtPosition(k)).getWebcamId());
        // As many distinct ids as active webcams means that no page repeated a webcam.
        assertEquals(activeWebcams(), ids.size());

        Object before = grid.getAdapter();
        shadowOf(list).clickMenuItem(R.id.mRefresh);
        // Refresh must swap in a new adapter and reload the full list, not append to the old one.
        waitFor(() -> grid.getAdapter() != before && grid.getCount() == activeWebcams());
    }

    @Test
    public void webcamListOfACountryAPointAndASearch() {
        Intent country = new Intent(app, ActivityWebcamList.class).putExtra("EXTRA_LIST_ACTION", Akcija.CMD_LIST_BY_COUNTRY.ordinal())
                .putExtra("EXTRA_COUNTRY_CODE", "HR");
        // A country list must contain only webcams whose country code is HR.
        GridView grid = loadedGrid(Robolectric.buildActivity(ActivityWebcamList.class, country).setup().visible().get());
        for (int k = 0; k < grid.getCount(); k++)
            assertEquals("HR", ((WebcamExtended) grid.getItemAtPosition(k)).getCountryCode());

        // A geo URI at Vienna's coordinates must put Vienna first.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:48.2082,16.3738?z=10"), app, ActivityWebcamList.class);
        grid = loadedGrid(Robolectric.buildActivity(ActivityWebcamList.class, geo).setup().visible().get());
        assertEquals(VIENNA, ((WebcamExtended) grid.getItemAtPosition(0)).getWebcamId());

        // A search for a coordinate string must put Split first, and the bar title must show the
        // search label followed by the query.
        Intent search = new Intent(Intent.ACTION_SEARCH, null, app, ActivityWebcamList.class).putExtra(SearchManager.QUERY, "43.5,16.44,30");
        ActivityWebcamList searched = Robolectric.buildActivity(ActivityWebcamList.class, search).setup().visible().get();
        grid = loadedGrid(searched);
        assertEquals(SPLIT, ((WebcamExtended) grid.getItemAtPosition(0)).getWebcamId());
        assertEquals(app.getString(R.string.cmdSearch) + ": 43.5,16.44,30", text(searched.getSupportActionBar().getCustomView(), R.id.title));
    }

    // ---- job 5: editing a favourite group from its list

    @Test
    public void editGroupMovesRenamesRemovesAndRenamesTheGroup() throws Exception {
        // Group 2 starts in the order Zagreb, Split, Dubrovnik.
        addFavourites(2, ZAGREB, SPLIT, DUBROVNIK);
        ActivityWebcamList list = favouritesList(2);
        GridView grid = list.findViewById(R.id.lista);
        waitFor(() -> grid.getCount() == 3 && grid.getChildCount() > 0);

        // Down on the first row swaps it with the second, giving Split, Zagreb, Dubrovnik.
        contextItem(grid, 0, R.id.menuDown);
        waitFor(() -> idAt(grid, 0) == SPLIT && idAt(grid, 1) == ZAGREB);
        // Up on the last row, Dubrovnik, gives Split, Dubrovnik, Zagreb.
        contextItem(grid, 2, R.id.menuUp);
        waitFor(() -> idAt(grid, 1) == DUBROVNIK && idAt(grid, 2) == ZAGREB);
        // With a null receiver, registerReceiver returns the current sticky broadcast, so a
        // non-null result proves the move sent the favourites update as a sticky broadcast.
        assertNotNull(app.registerReceiver(null, new IntentFilter(FAVORITES_UPDATED)));

        contextItem(grid, 0, R.id.menuRename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The padded name must be stored trimmed, as My Split.
        find(rename.getWindow().getDecorView(), EditText.class).setText("  My Split ");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getCount() == 3 && "My Split".equals(((WebcamExtended) grid.getItemAtPosition(0)).getTitle()));

        // Removing row 1, Dubrovnik, leaves Split then Zagreb, and only two rows in the database
        // for the group.
        contextItem(grid, 1, R.id.menuRemove);
        ((AlertDialog) dialog(list, "dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> grid.getCount() == 2 && idAt(grid, 1) == ZAGREB);
        assertEquals(2, count("favgroup=2"));

        shadowOf(list).clickMenuItem(R.id.mRenameFavgroup);
        AlertDialog group = (AlertDialog) dialog(list, "dialog");
        find(group.getWindow().getDecorView(), EditText.class).setText("Croatia");
        group.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Renaming the group must reach both the favgroups table and the action bar title.
        assertEquals("Croatia", WorldscopeDatabaseHelper.FavgroupsHelper.getFavgroupName(db, 2));
        assertEquals("Croatia", text(list.getSupportActionBar().getCustomView(), R.id.title));
    }

    // ---- job 6: a custom favourite from a title and a picture URL

    @Test
    public void customFavouriteIsPreviewedAndSavedIntoTheGroup() throws Exception {
        // Group 3 starts with one webcam, so the custom entry must arrive as the second row.
        addFavourites(3, ZAGREB);
        ActivityWebcamList list = favouritesList(3);
        GridView grid = list.findViewById(R.id.lista);
        waitFor(() -> grid.getCount() == 1);

        shadowOf(list).clickMenuItem(R.id.mAddCustom);
        idle();
        View details = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        // The custom favourite's URL is Split's picture URL, so the preview can load a real
        // picture.
        String url = WebcamStandard.getImageUrl(SPLIT);
        ((EditText) details.findViewById(R.id.title)).setText("Harbour");
        ((EditText) details.findViewById(R.id.url)).setText(url);
        details.findViewById(R.id.btnSave).performClick();
        idle();

        // Saving opens ActivityCustomFavorite for a result; Robolectric does not start it, so it
        // is built from the captured intent.
        Intent preview = shadowOf(list).getNextStartedActivityForResult().intent;
        ActivityCustomFavorite custom = Robolectric.buildActivity(ActivityCustomFavorite.class, preview).setup().visible().get();
        View ok = custom.findViewById(R.id.btnOk);
        // OK is only enabled once the preview picture has loaded.
        waitFor(ok::isEnabled);
        assertNotNull(((ImageView) custom.findViewById(R.id.webcamImage)).getDrawable());
        ok.performClick();
        waitFor(custom::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());

        // The custom activity's result is handed back to the list by hand, because Robolectric
        // does not connect the two activities.
        shadowOf(list).receiveResult(preview, Activity.RESULT_OK, null);
        waitFor(() -> grid.getCount() == 2);
        WebcamExtended added = (WebcamExtended) grid.getItemAtPosition(1);
        assertTrue(added.getIsCustom());
        assertEquals("Harbour", added.getTitle());
        // The new row is flagged custom and keeps the typed title and the URL as direct_url.
        assertEquals(url, added.getDirect_url());
    }

    // ---- job 7: the viewer: pages from the position, history, add to a group, daylight, save, result

    @Test
    public void viewerPagesRecordsHistoryAndOffersItsActions() throws Exception {
        ActivityController<ActivityWebcamImage> c = viewer(1, ZAGREB, SPLIT, DUBROVNIK);
        ActivityWebcamImage viewer = c.get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        // EXTRA_POSITION 1 opens the viewer on Split, which is at once recorded in history.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(List.of(SPLIT), history());
        FragmentWebcamPreview split = preview(viewer, SPLIT);
        waitFor(split::isImageLoaded);
        assertEquals("Split: Riva Promenade", text(split.getView(), R.id.tvTitle));

        shadowOf(viewer).clickMenuItem(R.id.mAddFavorite);
        ListView groups = dialog(viewer, "favgroupchooser").findViewById(R.id.lista);
        // The group chooser lists ten groups; position 3 is group 4, where Split must be added
        // once.
        waitFor(() -> groups.getCount() == 10);
        groups.performItemClick(null, 3, groups.getItemIdAtPosition(3));
        assertEquals(1, count("favgroup=4 and webcamid=" + SPLIT));
        assertEquals(app.getString(R.string.msgBookmarkUpdated), ShadowToast.getTextOfLatestToast());

        shadowOf(viewer).clickMenuItem(R.id.mDaylight);
        // The daylight command switches the page to a daylight picture URL, which then has to load
        // again.
        assertTrue(split.image_url.contains("/daylight/"));
        waitFor(split::isImageLoaded);
        // MediaStoreHost is registered under the MediaStore authority, so saving writes into its
        // gallery file, which must end up non-empty.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        shadowOf(viewer).clickMenuItem(R.id.mSaveImage);
        // Two toasts are expected: the bookmark update and then the saved-to-gallery message.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app.getString(R.string.msgIMageSavedToMediastore), ShadowToast.getTextOfLatestToast());
        assertTrue(MediaStoreHost.file().length() > 0);

        // Lets time pass before the next visit, so its history entry is ordered after Split's.
        aMomentLater();
        pager.setCurrentItem(2);
        idle();
        // History lists newest first: Dubrovnik, then Split.
        assertEquals(List.of(DUBROVNIK, SPLIT), history());
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        // Going home returns the current page, 2, as the result code, the same channel the list
        // reads its position from.
        assertEquals(2, shadowOf(viewer).getResultCode());
    }

    // ---- job 8: the place search

    @Test
    public void placeSearchOpensTheWebcamsAroundThePlace() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        shadowOf(main).clickMenuItem(R.id.mSearch);
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The place search is requested with code 101.
        assertEquals(101, asked.requestCode);
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, asked.intent).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("Dubrovnik");
        places.findViewById(android.R.id.button1).performClick();
        // The places screen's result is passed back to the launcher by hand, since Robolectric
        // does not do it.
        shadowOf(main).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Akcija.CMD_SEARCH_WEBCAMS.ordinal(), opened.getIntExtra("EXTRA_LIST_ACTION", -1));
        GridView grid = loadedGrid(Robolectric.buildActivity(ActivityWebcamList.class, opened).setup().visible().get());
        // The found place opens a webcam search, with Dubrovnik nearest and listed first.
        assertEquals(DUBROVNIK, ((WebcamExtended) grid.getItemAtPosition(0)).getWebcamId());

        main.onSearchRequested();
        asked = shadowOf(main).getNextStartedActivityForResult();
        places = Robolectric.buildActivity(AutocompleteActivity.class, asked.intent).setup().get();
        ((EditText) places.findViewById(android.R.id.edit)).setText("Atlantis");
        places.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; )
            assertNotEquals(ActivityWebcamList.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Atlantis"));
    }

    // ---- rules: the favourites merge, the history cap, moving favourites, the recording permission

    @Test
    public void favouritesKeepTheirRowOrderAcrossBatchesCustomsAndUnknownIds() throws Exception {
        // Ids in data-file order; indexes beyond 25 are used, so the file must hold at least 28
        // entries.
        List<Long> ids = dataIds();
        List<Long> expected = new ArrayList<>();
        for (int k = 0; k < 28; k++) {
            // Positions 1 and 26 are custom favourites, position 3 is id 999, which the server
            // does not know, and the rest are real ids; -1 marks a custom in expected.
            if (k == 1 || k == 26) {
                aMomentLater();
                WorldscopeDatabaseHelper.FavoritesHelper.insertCustomFavorite(db, "http://127.0.0.1/c" + k + ".jpg", "custom " + k, 6, false);
                expected.add(-1L);
            } else {
                long id = k == 3 ? 999L : ids.get(k);
                WebcamExtended w = new WebcamExtended();
                w.setWebcamId(id);
                w.setTitle("fav " + k);
                aMomentLater();
                WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateFavorite(db, w, 6, false);
                expected.add(id);
            }
        }
        // Arguments: favourites of group 6, page 1, 50 per page.
        WebcamlistLoader loader = new WebcamlistLoader(app, Akcija.CMD_LIST_FAVORITES, 1, false, 50, 6);
        WebcamlistLoader.AsyncResult<List<WebcamExtended>> result = loader.loadInBackground();
        assertNull(result.getException());
        List<WebcamExtended> got = result.getData();
        // All 28 rows come back, the unknown id and the customs included, so no row is lost when
        // the server lacks details.
        assertEquals(28, got.size());
        // Each delivered item must match the row at the same sortorder position, both by rowid and
        // by stored title.
        Cursor rows = db.query("favorites", new String[]{"_id", "title"}, "favgroup=6", null, null, null, "sortorder");
        for (int k = 0; k < 28; k++) {
            rows.moveToNext();
            assertEquals(rows.getLong(0), got.get(k).getRowid());
            assertEquals(rows.getString(1), got.get(k).getTitle());
            if (expected.get(k) == -1L)
                assertTrue(got.get(k).getIsCustom());
            else
                assertEquals((long) expected.get(k), got.get(k).getWebcamId());
        }
        rows.close();
        assertEquals("Zagreb", got.get(0).getCity());       // details come from the server
        assertEquals(28, loader.loadInBackground().getData().size());   // a reload starts afresh
        assertEquals(28, got.size());                        // and leaves the delivered list alone
    }

    @Test
    public void historyKeepsTheLast25NewestFirst() throws Exception {
        // Viewing the first page records one entry, and 25 more views make 26, one over the
        // 25-entry cap, so the first id drops out.
        List<Long> ids = dataIds().subList(0, 26);
        ActivityWebcamImage viewer = viewer(0, ids.stream().mapToLong(Long::longValue).toArray()).get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        for (int k = 1; k < 26; k++) {
            aMomentLater();
            pager.setCurrentItem(k, false);
            idle();
        }
        List<Long> history = history();
        assertEquals(25, history.size());
        assertEquals(ids.get(25), history.get(0));
        assertFalse(history.contains(ids.get(0)));

        // Revisiting id 10 moves it to the front without adding a second entry, so the size stays
        // 25.
        aMomentLater();
        pager.setCurrentItem(10, false);
        idle();
        history = history();
        assertEquals(25, history.size());
        assertEquals(ids.get(10), history.get(0));
    }

    @Test
    public void movingAFavouriteStaysInItsGroupAndStopsAtTheEnds() throws Exception {
        // Split sits in group 8 between the two group 7 rows, so a move must skip rows of other
        // groups.
        addFavourites(7, ZAGREB);
        addFavourites(8, SPLIT);
        addFavourites(7, DUBROVNIK);
        long zagreb = rowId(7, ZAGREB), dubrovnik = rowId(7, DUBROVNIK);
        // Moving the first row up, or the last row down, fails and returns false.
        assertFalse(WorldscopeDatabaseHelper.FavoritesHelper.moveFavorite(db, 7, zagreb, true));
        assertFalse(WorldscopeDatabaseHelper.FavoritesHelper.moveFavorite(db, 7, dubrovnik, false));
        // Moving Zagreb down swaps it with Dubrovnik, the next row of group 7, and leaves group 8
        // untouched.
        assertTrue(WorldscopeDatabaseHelper.FavoritesHelper.moveFavorite(db, 7, zagreb, false));
        List<WebcamExtended> group = new WebcamlistLoader(app, Akcija.CMD_LIST_FAVORITES, 1, false, 50, 7).loadInBackground().getData();
        assertEquals(DUBROVNIK, group.get(0).getWebcamId());
        assertEquals(ZAGREB, group.get(1).getWebcamId());
        assertEquals(1, count("favgroup=8"));
    }

    @Test
    public void recordingFromTheViewerAsksForStorageFirst() {
        ActivityWebcamImage viewer = viewer(0, ZAGREB).get();
        shadowOf(viewer).clickMenuItem(R.id.mRecordTimelapse);
        // A denial must leave the interval chooser closed.
        answerPermission(viewer, PackageManager.PERMISSION_DENIED);
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("intervalchooser"));

        shadowOf(viewer).clickMenuItem(R.id.mRecordTimelapse);
        // The shadow application is granted the permission before the granted answer arrives, so
        // that a later permission check agrees with the result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerPermission(viewer, PackageManager.PERMISSION_GRANTED);
        assertNotNull(viewer.getSupportFragmentManager().findFragmentByTag("intervalchooser"));
    }

    /** The user's answer to the storage permission request, delivered as the system delivers it. */
    static void answerPermission(Activity activity, int answer) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // The storage permission is requested with request code 1.
        assertEquals(1, asked.requestCode);
        // The extras use the keys under which the platform returns permission results as an
        // activity result.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        idle();
    }

    // ---- helpers

    /** The host's media store, as far as saving a picture to the gallery needs it. */
    public static class MediaStoreHost extends ContentProvider {
        /**
         * The single file that every opened media-store URI writes to, kept in the app's cache
         * folder.
         */
        static File file() {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Each insert returns the URI with id 1 appended, so every save goes to the same file.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers one row holding the gallery file's path, whatever the selection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file().getPath()});
            return cursor;
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 1; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    /**
     * Fetches the webcams' details through the loader, so the viewer receives webcams filled in by
     * the server.
     */
    List<WebcamExtended> details(long... ids) {
        Object[] args = new Object[ids.length];
        for (int k = 0; k < ids.length; k++)
            args[k] = ids[k];
        return new WebcamlistLoader(app, Akcija.CMD_GET_DETAILS_MULTIPLE, 1, false, 50, args).loadInBackground().getData();
    }

    ActivityController<ActivityWebcamImage> viewer(int position, long... ids) {
        // Daylight starts switched off, so the pages load the normal pictures.
        Intent i = new Intent(app, ActivityWebcamImage.class).putExtra("EXTRA_POSITION", position)
                .putExtra("EXTRA_DAYLIGHT_IMAGE", false)
                .putExtra("EXTRA_WEBCAMLIST", details(ids).toArray(new Parcelable[0]));
        return Robolectric.buildActivity(ActivityWebcamImage.class, i).setup().visible();
    }

    ActivityWebcamList favouritesList(int group) {
        Intent i = new Intent(app, ActivityWebcamList.class).putExtra("EXTRA_LIST_ACTION", Akcija.CMD_LIST_FAVORITES.ordinal())
                .putExtra("EXTRA_FAVORITES_GROUP", group);
        return Robolectric.buildActivity(ActivityWebcamList.class, i).setup().visible().get();
    }

    static GridView loadedGrid(ActivityWebcamList list) {
        GridView grid = list.findViewById(R.id.lista);
        waitFor(() -> grid.getCount() > 0);
        return grid;
    }

    static FragmentWebcamPreview preview(FragmentActivity activity, long id) {
        // A viewer page is matched by a /id/ segment in its picture URL; if no created page
        // matches, the test fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentWebcamPreview && ((FragmentWebcamPreview) f).image_url.contains("/" + id + "/"))
                return (FragmentWebcamPreview) f;
        throw new AssertionError("no page of " + id);
    }

    /** Long-presses the cell and picks the item of its context menu. */
    static void contextItem(GridView grid, int position, int itemId) {
        // The row is scrolled into view first, because only visible rows have child views to
        // long-press.
        grid.setSelection(position);
        waitFor(() -> grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
        // The child index is counted from the first visible position, not from the start of the
        // list.
        assertTrue(grid.showContextMenuForChild(grid.getChildAt(position - grid.getFirstVisiblePosition())));
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int k = 0; k < items.getCount(); k++)
            if (((android.view.MenuItem) items.getItemAtPosition(k)).getItemId() == itemId) {
                items.performItemClick(null, k, 0);
                idle();
                return;
            }
        // Fails when the context menu has no item with that id.
        fail("no menu item " + itemId);
    }

    List<Long> history() {
        List<Long> ids = new ArrayList<>();
        // History is held as favourites rows of group 9999, read in sortorder.
        Cursor c = db.query("favorites", new String[]{"webcamid"}, "favgroup=9999", null, null, null, "sortorder");
        while (c.moveToNext())
            ids.add(c.getLong(0));
        c.close();
        return ids;
    }

    int count(String where) {
        Cursor c = db.query("favorites", null, where, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    long rowId(int group, long webcamId) {
        // Takes the first matching row; an absent favourite makes getLong fail.
        Cursor c = db.query("favorites", new String[]{"_id"}, "favgroup=" + group + " and webcamid=" + webcamId, null, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    static long idAt(GridView grid, int position) {
        // Returns -1 past the end, so waitFor conditions can run while the list is still loading
        // or shrinking.
        return position < grid.getCount() ? ((WebcamExtended) grid.getItemAtPosition(position)).getWebcamId() : -1;
    }

    /** The stand-in's webcams: every id of its data file, and the number the lists serve (active). */
    static List<Long> dataIds() throws Exception {
        List<Long> ids = new ArrayList<>();
        // Lines starting with # and blank lines are skipped; the id is the text before the first
        // '|'.
        for (String line : Files.readAllLines(StandInServer.dataFile()))
            if (!line.startsWith("#") && !line.trim().isEmpty())
                ids.add(Long.parseLong(line.substring(0, line.indexOf('|'))));
        return ids;
    }

    static int activeWebcams() {
        try {
            // A webcam counts as active when its line contains the field |active|.
            return (int) Files.readAllLines(StandInServer.dataFile()).stream().filter(l -> l.contains("|active|")).count();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null if
     * there is none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++) {
                T found = find(((ViewGroup) root).getChildAt(k), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
