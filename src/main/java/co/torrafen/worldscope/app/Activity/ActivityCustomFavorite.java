/*
 * Previews a webcam image from a URL passed in the starting intent and, once the user confirms,
 * stores it as a custom favorite in the given favorites group. onCreate builds the layout and
 * binds the buttons; onStart reads the extras, resets the preview and loads the image off the main
 * thread, enabling OK only when a bitmap arrives. OK writes the favorite in a second background
 * task, then reports RESULT_OK and finishes; Cancel or the home button finish without saving. The
 * title, URL and group fields are shared between onStart and the save task.
 */
package co.torrafen.worldscope.app.Activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;

import com.squareup.picasso.Picasso;

public class ActivityCustomFavorite
    extends BazniBillingActivity
    implements View.OnClickListener
{
    /**
     * OK stays disabled while a load or save runs, and after the image failed to load.
     */
    Button okButton;
    Button cancelButton;

   	ImageView webcamImage;
   	ProgressBar progressBar;
	String webcamTitle;
	String webcamUrl;
    /**
     * Target group id from the intent; -1 means it was not supplied.
     */
    int favoritesGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Devices reporting this system feature get a dialog theme and a plain title; others get a
        // custom action bar view using the light typeface.
        if (getPackageManager().hasSystemFeature("com.google.android.tv")) {
            setTitle(R.string.msgAddCustom);
            setTheme(android.R.style.Theme_Dialog);
        }
        else {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View customActionBarView = li.inflate(R.layout.actionbartitle1, null);
            TextView tv = customActionBarView.findViewById(R.id.title);
            tv.setText(getString(R.string.msgAddCustom));
            tv.setTypeface(WorldscopeApplicationBase.getTypeface(this, WorldscopeApplicationBase.ROBOTO_LIGHT));
            getSupportActionBar().setCustomView(customActionBarView);
        }

        setContentView(R.layout.custom_favorite_preview);

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = WindowManager.LayoutParams.FILL_PARENT;
        getWindow().setAttributes(p);

        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        webcamImage = findViewById(R.id.webcamImage);
        progressBar = findViewById(R.id.progress);
    }

	@Override
	protected void onStart() {
		super.onStart();

        // Extras are read in onStart rather than onCreate, so the preview is reset and reloaded
        // each time the activity becomes visible again.
        favoritesGroup = getIntent().getIntExtra("EXTRA_FAVORITES_GROUP", -1);
		webcamTitle = getIntent().getStringExtra("EXTRA_WEBCAM_TITLE");
		webcamUrl = getIntent().getStringExtra("EXTRA_WEBCAM_WEBCAMURL");

        // Without a group there is nowhere to save, so the activity fails at once with an
        // exception.
        if (favoritesGroup == -1)
            throw new IllegalArgumentException("Extra favgroup does not exist!");

        // Clears any earlier preview and shows the spinner before the load starts.
        webcamImage.setVisibility(ImageView.INVISIBLE);
        webcamImage.setImageBitmap(null);
        webcamImage.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        okButton.setEnabled(false);

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {

                Bitmap b = null;
                try {

                    // get() blocks, which doInBackground allows because it runs off the main
                    // thread; a target height of 0 keeps the aspect ratio while scaling to the
                    // maximum width.
                    b = Picasso.with(ActivityCustomFavorite.this)
                            .load(Uri.parse(webcamUrl))
                            .resize(getResources().getDimensionPixelSize(R.dimen.max_custom_image_width), 0)
                            .get();
                } catch (Exception e) {
                    // Any load failure, including a missing URL, yields null, so onPostExecute
                    // shows the network error and leaves OK disabled.
                    b = null;
                }

                return b;
            }

            @Override
            protected void onPostExecute(Bitmap webcamImageBitmap) {
                super.onPostExecute(webcamImageBitmap);

                if (webcamImageBitmap != null) {

                    webcamImage.setImageBitmap(webcamImageBitmap);
                    okButton.setEnabled(true);
                } else {
                    Toast.makeText(ActivityCustomFavorite.this, getString(R.string.msgNetworkError), Toast.LENGTH_SHORT).show();
                }

                // The image view is made visible in both cases; on failure it stays empty.
                webcamImage.setVisibility(ImageView.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }.execute();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnCancel) {
            finish();
        }
        else if (view.getId() == R.id.btnOk){
            new AsyncTask<Void, Void, Exception>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Disabling OK before the write stops a second tap from inserting the same
                    // favorite twice.
                    okButton.setEnabled(false);
                }

                @Override
                protected Exception doInBackground(Void... voids) {
                    try {
                        SQLiteDatabase db = WorldscopeDatabaseHelper.getInstance(ActivityCustomFavorite.this).getWritableDatabase();

                        // A blank title falls back to the URL; for example, a title of "  " is
                        // saved as the URL itself. A missing title throws here and is reported
                        // through the caught exception.
                        if (webcamTitle.trim().equalsIgnoreCase(""))
                            webcamTitle = webcamUrl;

                        WorldscopeDatabaseHelper.FavoritesHelper.insertCustomFavorite(db, webcamUrl, webcamTitle, favoritesGroup, true);

                        return null;
                    }
                    catch (Exception e) {
                        // Returning the exception instead of throwing hands it to onPostExecute on
                        // the main thread, where its message is shown.
                        return e;
                    }
                }

                @Override
                protected void onPostExecute(Exception e) {
                    super.onPostExecute(e);

                    if (e == null) {
                        Toast.makeText(ActivityCustomFavorite.this, R.string.msgBookmarkUpdated, Toast.LENGTH_LONG).show();
                        // RESULT_OK tells the calling screen that a favorite was added.
                        setResult(RESULT_OK);
                        WorldscopeApplicationBase.getAnalytics().logEvent("Add custom fav");
                        finish();
                    }
                    else {
                        Toast.makeText(ActivityCustomFavorite.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        // The picture is still there, so the user can try again
                        okButton.setEnabled(true);
                    }
                }
            }.execute();
        }
    }
}
