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
        app.getSharedPreferences("localPreferences", 0).edit().putBoolean("isFirstRun", false).commit();
        try {
            System.out.println("POP total " + new WindyAdapter().getService().getPopular("limit=4,0").getResult().total);
        } catch (Exception e) { e.printStackTrace(System.out); }
        WebcamlistLoader.AsyncResult r = new WebcamlistLoader(app, WebcamlistLoader.Akcija.CMD_GET_DETAILS_MULTIPLE, 1, false, 50, 1165302291L).loadInBackground();
        System.out.println("DETAILS " + r.getData() + " " + r.getException());
        android.database.sqlite.SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(app).getWritableDatabase();
        db.delete("favorites", null, null);
        for (Object o : (java.util.List) r.getData()) System.out.println("INS " + WorldscopeDatabaseHelper.FavoritesHelper.insertOrUpdateFavorite(db, (co.torrafen.worldscope.app.lib.xml.WebcamExtended) o, 7, false));
        WebcamlistLoader.AsyncResult r2 = new WebcamlistLoader(app, WebcamlistLoader.Akcija.CMD_LIST_FAVORITES, 1, false, 50, 7).loadInBackground();
        System.out.println("FAV " + r2.getData() + " " + r2.getException());
        if (r2.getException() != null) r2.getException().printStackTrace(System.out);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().visible().get();
        GridView grid = BrowsingTest.fragment(main, FragmentListsThumbnailList.class).getView().findViewById(R.id.lista);
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        co.torrafen.worldscope.app.Activity.FragmentThumbnailList.ViewHolder h = (co.torrafen.worldscope.app.Activity.FragmentThumbnailList.ViewHolder) grid.getChildAt(0).getTag();
        System.out.println("URLS " + h.folderData.urls + " d=" + h.imageViews[0].getDrawable() + " lp=" + h.imageViews[0].getLayoutParams().width + " w=" + h.imageViews[0].getWidth());
        Thread t = new Thread(() -> { try { android.graphics.Bitmap b = com.squareup.picasso.Picasso.with(app).load(h.folderData.urls.get(0)).get(); System.out.println("GET " + b + " " + (b == null ? 0 : b.getWidth())); } catch (Throwable e) { e.printStackTrace(System.out); } });
        t.start(); t.join(10000);
        android.widget.ImageView iv = new android.widget.ImageView(app);
        com.squareup.picasso.Picasso.with(app).setLoggingEnabled(true);
        com.squareup.picasso.Picasso.with(app).load(h.folderData.urls.get(1)).resize(50, 40).into(iv, new com.squareup.picasso.Callback() { public void onSuccess() { System.out.println("CB ok"); } public void onError() { System.out.println("CB error"); } });
        for (int i = 0; i < 100; i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("IV " + iv.getDrawable());
        System.out.println("GRID count " + grid.getCount() + " children " + grid.getChildCount() + " w " + grid.getWidth() + " h " + grid.getHeight());
    }
}
