/*
 * Robolectric tests that drive the favourites widgets as a user would. Each test stores three
 * webcam favourites in a group with the helpers statically imported from Host, places a widget of
 * one provider class for that group, and clicks views that the AppWidgetManager shadow renders for
 * it. Button clicks go through press, which lets the broadcast be delivered and its one job run
 * before the next step. Picture taps go through openPicture, whose intent shows the row position
 * the widget has reached.
 */
package co.torrafen.worldscope.app;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import co.torrafen.worldscope.app.Activity.ActivityWebcamImage;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;
import co.torrafen.worldscope.app.widgets.FavWidgetProvider;
import co.torrafen.worldscope.app.widgets.FavWidgetProviderBig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.torrafen.worldscope.app.Host.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Added in this order, so row positions 0, 1 and 2 hold Zagreb, Vienna and Tokyo.
     */
    static final long ZAGREB = 1165302291L, VIENNA = 1162773104L, TOKYO = 1144602883L;

    /** Job 21: a favourites widget shows its group's webcam; next moves on, the picture opens the viewer. */
    @Test
    public void favouritesWidgetShowsAndSteps() throws Exception {
        Application app = app();
        addFavourites(1, ZAGREB, VIENNA, TOKYO);
        int id = placeFavWidget(FavWidgetProvider.class, 1);
        ImageView picture = widget(app, id).findViewById(R.id.ibtn);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(420, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());     // the webcam, not the placeholder

        press(app, id, R.id.btnNext);
        Intent viewer = openPicture(app, id);
        assertEquals(ActivityWebcamImage.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("EXTRA_POSITION", -1));
        Parcelable[] list = viewer.getParcelableArrayExtra("EXTRA_WEBCAMLIST");
        WebcamExtended shown = (WebcamExtended) list[1];
        assertEquals(VIENNA, shown.getWebcamId());
        assertTrue(shown.getStandardSizeImage_url(), shown.getStandardSizeImage_url().endsWith(VIENNA + ".jpg"));
    }

    /** Prev and next step through the group's row and wrap at both ends; refresh stays; home opens the app. */
    @Test
    public void widgetButtonsWrapAroundTheRow() throws Exception {
        Application app = app();
        addFavourites(2, ZAGREB, VIENNA, TOKYO);
        int id = placeFavWidget(FavWidgetProviderBig.class, 2);
        // Prev from position 0 wraps to 2, the last of three, and the Next after it wraps back to
        // 0.
        press(app, id, R.id.btnPrev);
        assertEquals(2, openPicture(app, id).getIntExtra("EXTRA_POSITION", -1));
        press(app, id, R.id.btnNext);
        assertEquals(0, openPicture(app, id).getIntExtra("EXTRA_POSITION", -1));
        // Refresh must also start exactly one job, but it leaves the position at 0.
        press(app, id, R.id.btnRefresh);
        assertEquals(0, openPicture(app, id).getIntExtra("EXTRA_POSITION", -1));
        // Clicked without press, so no job is counted; the click must start the main activity.
        widget(app, id).findViewById(R.id.btnHome).performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    static View widget(Application app, int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    /** Presses a widget button; the host delivers its broadcast and runs the job it starts. */
    static void press(Application app, int id, int button) throws Exception {
        widget(app, id).findViewById(button).performClick();
        idle();
        assertEquals(1, runJobs().size());
    }

    /** Taps the widget's picture and returns the activity intent it starts. */
    static Intent openPicture(Application app, int id) {
        widget(app, id).findViewById(R.id.ibtn).performClick();
        // The shadow removes each started intent it returns, so every call sees only the intent of
        // its own tap.
        return shadowOf(app).getNextStartedActivity();
    }
}
