/*
 * Base activity that loads preferences and global language and country settings, starts and ends a
 * Flurry session in onStart and onStop, and keeps title and subtitle text both in fields and on
 * the support action bar. Each time content is set, it hides the progress indicator and sets up
 * the action bar for up navigation without its own title.
 */
package co.torrafen.worldscope.app.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import co.torrafen.worldscope.app.WorldscopePreferences;
import co.torrafen.worldscope.app.lib.Util.Globals;

import com.flurry.android.FlurryAgent;

public class BazniActivity extends AppCompatActivity
{
	CharSequence titleText;
	CharSequence subtitleText;

	//PREFERENCES
	protected WorldscopePreferences prefs;


	public static void buttonSearch(FragmentActivity activity)
	{
		activity.onSearchRequested();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Loaded before super.onCreate, so prefs is ready for any code that runs after that call.
		prefs = WorldscopePreferences.getInstance(this);

		Globals.inicijalizirajGlobals(this, prefs.getLanguage(), prefs.getCountry());

		// Window features must be requested before content is set, which is why this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();

		// onContentChanged runs after each setContentView, so the progress indicator is hidden and
		// the action bar setup is applied again every time content changes.
		setProgressVisible(false);

		ActionBar actionBar = getWorldscopeActionBar();
		if (actionBar!=null)
		{
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Returning true lets the menu be shown even though this class adds no items.
		return true;
	}

	CharSequence getSubtitleText()
	{
		// Reads the text back from the action bar, not from the stored field.
		return getWorldscopeActionBar().getSubtitle();
	}

	CharSequence getTitleText()
	{
		return getWorldscopeActionBar().getTitle();
	}

	void setTitleText(CharSequence sequence)
	{
		titleText = sequence;
		ActionBar actionBar = getWorldscopeActionBar();
		if (actionBar!=null)
		{
			actionBar.setTitle(titleText);
		}
	}

	void setSubtitleText(CharSequence sequence)
	{
		subtitleText = sequence;
		ActionBar actionBar = getWorldscopeActionBar();
		if (actionBar!=null)
		{
			actionBar.setSubtitle(subtitleText);
		}
	}

	void setProgressVisible(boolean visible)
	{
		setProgressBarIndeterminateVisibility(visible);
	}

	public ActionBar getWorldscopeActionBar()
	{
		return getSupportActionBar();
	}

	protected boolean isGoogleTv()
	{
		// Checks the system feature string that marks Google TV devices.
		return getPackageManager().hasSystemFeature("com.google.android.tv");
	}
}
