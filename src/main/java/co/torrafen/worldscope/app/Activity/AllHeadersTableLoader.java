/*
 * Rebuilds a temporary SQLite table listing the header entries and returns a cursor over it. The
 * entries are non-empty favorite groups, the fixed list commands and saved recordings. The
 * constructor creates the TEMP table on the shared writable database. Each loadInBackground
 * empties the table and refills it in order, so rows come out as favorites, then lists, then
 * recordings. Each row holds a type code, a title, a data value (group id, action ordinal or
 * recording url) and, on the first row of a section only, the section heading.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;

/**
 * Učitava tablicu koja sadrži sve naslove
 */
public class AllHeadersTableLoader extends AsyncTaskLoader<Cursor>
{
	public static final String DATABASE_TABLE = "allheadersitems";

	/**
	 * Positions follow the column order of the CREATE statement: _id, type, title, data, section.
	 */
	public static final int colId = 0;
	public static final int colType = 1;
	public static final int colTitle = 2;
	public static final int colData = 3;
	public static final int colSection = 4;

	public static final int TYPE_FAVORITES_ITEM = 11;
	public static final int TYPE_LISTS_ITEM = 12;
	public static final int TYPE_RECORDINGS_ITEM = 13;

	SQLiteDatabase database;

	public AllHeadersTableLoader(Context context)
	{
		super(context);

		database = WorldscopeDatabaseHelper.getInstance(getContext()).getWritableDatabase();

		// A TEMP table belongs to this database connection only. Creating it here makes sure it
		// exists before the first load.
		database.execSQL("CREATE TEMP TABLE IF NOT EXISTS " + DATABASE_TABLE + " ( _id integer primary key autoincrement, type INTEGER, title TEXT, data TEXT, section TEXT)");
	}

	@Override
	public Cursor loadInBackground()
	{
		// Without this, every reload would append another copy of all sections.
		database.delete(DATABASE_TABLE, null, null); //obriši sve zapise

		//Favoriti: popuni stavkama po grupama
		addFavoriteItems();

		//Liste: popuni naredbama
		addListItems();

		//Snimanja: popuni postojećim snimanjima
		addRecordingItems();

		return database.query(DATABASE_TABLE, null, null, null, null, null, null);
	}

	private void addListItems()
	{
		Context context = getContext();

		// Each pair is a title string resource and the action ordinal that ActivityWebcamList
		// turns back into an enum value.
		int[][] akcijeIResource = {
				{R.string.titListPopular, WebcamlistLoader.Akcija.CMD_LIST_POPULAR.ordinal()},
				{R.string.titListRandom, WebcamlistLoader.Akcija.CMD_LIST_RANDOM.ordinal()},
				{R.string.titListNew, WebcamlistLoader.Akcija.CMD_LIST_NEW.ordinal()},
				{R.string.titListTimelapse, WebcamlistLoader.Akcija.CMD_LIST_TIMELAPSE.ordinal()},
				{R.string.titListRecent, WebcamlistLoader.Akcija.CMD_LIST_RECENT.ordinal()}
		};

		ContentValues cv = new ContentValues();

		for (int i = 0; i < akcijeIResource.length; i++)
		{
			// The ContentValues is reused, so it is cleared on each pass. Otherwise the section
			// heading from row 0 would carry into later rows.
			cv.clear();
			cv.put("type", TYPE_LISTS_ITEM);
			if (i == 0)
			{
				cv.put("section", context.getString(R.string.msgLists)); //ubaci naslov odjeljka
			}
			cv.put("title", context.getString(akcijeIResource[i][0]));
			cv.put("data", akcijeIResource[i][1]);

			database.insert(DATABASE_TABLE, null, cv);

		}
	}

	private void addFavoriteItems()
	{
		Context context = getContext();
		ContentValues cv = new ContentValues();

		Cursor favoriteGroups = null;

		try
		{
			// Counts favorites per group and drops empty groups with HAVING. A group titled
			// "Beaches" with 3 favorites gives title_and_count "Beaches (3)", but the rows below
			// store the plain title.
			favoriteGroups = database.rawQuery(String.format(
						"SELECT GROUPS._id AS %1$s, GROUPS.title, GROUPS.title || ' (' || COUNT(FAVORITES.favgroup) || ')' as %2$s, COUNT(FAVORITES.favgroup) as %3$s " +
								" FROM GROUPS LEFT OUTER JOIN FAVORITES ON FAVORITES.favgroup = GROUPS._id " +
								"GROUP BY GROUPS._id, GROUPS.title having COUNT(FAVORITES.favgroup)>0",
						"_id", "title_and_count", "favorites_count")
					, null
			);

			int columnTitle = favoriteGroups.getColumnIndex("title");
			int columnId = favoriteGroups.getColumnIndex("_id");

			if (favoriteGroups.getCount()>0) //ako nemamo grupa, nemamo favorita
			{
				while (favoriteGroups.moveToNext())
				{
					//type, title, data
					cv.clear();
					cv.put("type", TYPE_FAVORITES_ITEM);
					// Only the first group row carries the section heading.
					if (favoriteGroups.getPosition()==0)
					{
						cv.put("section", context.getString(R.string.cmdFavorites));
					}
					cv.put("title", favoriteGroups.getString(columnTitle));
					cv.put("data", favoriteGroups.getInt(columnId));

					database.insert(DATABASE_TABLE, null, cv);
				}
			}
		}
		catch (Exception e)
		{
			// On error the toast is shown (posted to the main thread, as the load runs on a
			// background one) and this section is skipped. The other sections still load.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() { Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); }
			});
			// The finally block still closes the cursor after this return.
			return;
		}
		finally
		{
			if (favoriteGroups!=null)
			{
				favoriteGroups.close();
			}
		}
	}

	private void addRecordingItems()
	{
		Context context = getContext();
		Cursor recordings = null;
		try
		{
			// Ordered by update_time ascending, so the oldest recording comes first and gets the
			// section heading.
			recordings = database.query("recordings", null, null, null, null, null, "update_time");

			ContentValues cv = new ContentValues();
			int columnTitle = recordings.getColumnIndex("title");
			int columnUrl = recordings.getColumnIndex("url");

			while (recordings.moveToNext())
			{
				//type, title, data
				cv.clear();
				cv.put("type", TYPE_RECORDINGS_ITEM);
				if (recordings.getPosition()==0)
				{
					cv.put("section", context.getString(R.string.cmdRecordings));
				}
				cv.put("title", recordings.getString(columnTitle));
				cv.put("data", recordings.getString(columnUrl));

				database.insert(DATABASE_TABLE, null, cv);
			}
		}
		catch (Exception e)
		{
			// As with favorites, an error shows a toast on the main thread and skips only the
			// recordings section.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() { Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show(); }
			});
			return;
		}
		finally
		{
			if (recordings!=null)
			{
				recordings.close();
			}
		}
	}

}
