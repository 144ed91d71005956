package co.torrafen.worldscope.app;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import co.torrafen.worldscope.app.Activity.ActivityWebcamImage;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;
import co.torrafen.worldscope.app.widgets.FavWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static co.torrafen.worldscope.app.WallpaperHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperHost.Jobs.class)
public class WidgetsTest {

    static final long ZAGREB = 1165302291L, VIENNA = 1162773104L, TOKYO = 1144602883L;

    /** Job 21: a favourites widget shows its group's webcam; next moves on, the picture opens the viewer. */
    @Test
    public void favouritesWidgetShowsAndSteps() throws Exception {
        Application app = app();
        addFavourites(1, ZAGREB, VIENNA, TOKYO);
        int id = placeFavWidget(FavWidgetProvider.class, 1);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        ImageView picture = widget.findViewById(R.id.ibtn);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        widget.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runJobs();
        widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        widget.findViewById(R.id.ibtn).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWebcamImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("EXTRA_POSITION", -1));
        Parcelable[] list = viewer.getParcelableArrayExtra("EXTRA_WEBCAMLIST");
        WebcamExtended shown = (WebcamExtended) list[1];
        assertEquals(VIENNA, shown.getWebcamId());
        assertTrue(shown.getStandardSizeImage_url(), shown.getStandardSizeImage_url().endsWith(VIENNA + ".jpg"));
    }
}
