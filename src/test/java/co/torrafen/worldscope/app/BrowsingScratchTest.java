package co.torrafen.worldscope.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import co.torrafen.worldscope.app.Activity.FragmentListsThumbnailList;
import co.torrafen.worldscope.app.Activity.WebcamlistLoader;
import co.torrafen.worldscope.app.api.WindyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowsingScratchTest {
    @Test
    public void scratch() throws Exception {
        WorldscopeApplicationBase app = (WorldscopeApplicationBase) RuntimeEnvironment.getApplication();
        StandIn.pointApp(app);
        try {
            System.out.println("POP total " + new WindyAdapter().getService().getPopular("limit=4,0").getResult().total);
        } catch (Exception e) { e.printStackTrace(System.out); }
        WebcamlistLoader.AsyncResult r = new WebcamlistLoader(app, WebcamlistLoader.Akcija.CMD_GET_DETAILS_MULTIPLE, 1, false, 50, 1165302291L).loadInBackground();
        System.out.println("DETAILS " + r.getData() + " " + r.getException());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        GridView grid = BrowsingTest.fragment(main, FragmentListsThumbnailList.class).getView().findViewById(R.id.lista);
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("GRID count " + grid.getCount() + " children " + grid.getChildCount() + " w " + grid.getWidth() + " h " + grid.getHeight());
    }
}
