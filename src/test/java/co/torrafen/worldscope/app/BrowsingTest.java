package co.torrafen.worldscope.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import co.torrafen.worldscope.app.Activity.ActivityWebcamList;
import co.torrafen.worldscope.app.Activity.FragmentListsThumbnailList;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Jobs 1 to 8 (browsing) against the stand-in server, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    WorldscopeApplicationBase app;
    SQLiteDatabase db;

    @Before
    public void setUp() {
        app = (WorldscopeApplicationBase) RuntimeEnvironment.getApplication();
        StandIn.pointApp(app);
        db = WorldscopeDatabaseHelper.getInstance(app).getWritableDatabase();
    }

    // ---- job 1: the launcher opens on its three sections and remembers the last one

    @Test
    public void startShowsThreeSectionsAndRemembersTheLast() {
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup().visible();
        ViewPager pager = c.get().findViewById(R.id.pager);
        ActionBar bar = c.get().getSupportActionBar();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, bar.getNavigationItemCount());
        assertEquals(1, pager.getCurrentItem());
        bar.setSelectedNavigationItem(2);
        idle();
        assertEquals(2, pager.getCurrentItem());
        c.pause().stop().destroy();

        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
    }

    // ---- job 3: the Lists section

    @Test
    public void listsShowServerTotalsAndOpenTheList() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        FragmentListsThumbnailList lists = fragment(main, FragmentListsThumbnailList.class);
        GridView grid = lists.getView().findViewById(R.id.lista);
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals(app.getString(R.string.titListPopular), ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("(40)", ((TextView) grid.getChildAt(0).findViewById(R.id.count)).getText().toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWebcamList.class.getName(), opened.getComponent().getClassName());
        assertEquals(WebcamlistLoader.Akcija.CMD_LIST_POPULAR.ordinal(), opened.getIntExtra("EXTRA_LIST_ACTION", -1));
    }

    // ---- helpers

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f))
                return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }
}
