/*
 * Builds the header rows for the lists screen: a background loader queries the popular, random,
 * new and recent webcam lists in that order and turns each reply into one entry with a title, the
 * list's action, its total count and up to four image URLs. FragmentThumbnailList supplies the
 * loader through createAllFoldersLoader. ListsLoader caches the last delivered list, hands it
 * straight back when loading restarts and clears any list it replaces or that gets cancelled.
 * Image size follows the large_screen resource, and image style follows the shared daylight flag
 * read from FragmentThumbnailList.
 */
package co.torrafen.worldscope.app.Activity;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.AsyncTaskLoader;

import co.torrafen.worldscope.app.HeaderData;
import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.api.WindyAdapter;
import co.torrafen.worldscope.app.api.WindyApi;
import co.torrafen.worldscope.app.api.lookr.model.Response;
import co.torrafen.worldscope.app.api.lookr.model.webcam.Webcam;
import co.torrafen.worldscope.app.lib.xml.WebcamExtended;

import java.util.ArrayList;

public class FragmentListsThumbnailList extends FragmentThumbnailList
{
	@Override
	protected int getLoaderId()
	{
		// Distinct id under which the base fragment registers this loader, so it does not collide
		// with the other thumbnail lists.
		return 2;
	}

	/**
	 * Pairs a title string resource with the list action that selects which API call fills the
	 * row.
	 */
	private static class ListOption
	{
		public ListOption(int titleRes, WebcamlistLoader.Akcija action)
		{
			titRes = titleRes;
			this.action = action;
		}

		public int titRes;

		WebcamlistLoader.Akcija action;
	}

    @Override
    protected AsyncTaskLoader<ArrayList<HeaderData.HeaderListsData>> createAllFoldersLoader(boolean forceRefresh)
    {
        return new ListsLoader(getActivity(), forceRefresh);
    }

    private static class ListsLoader extends AsyncTaskLoader<ArrayList<HeaderData.HeaderListsData>>
    {
        /**
         * Row order on screen follows this array, because fetchLists appends results in index
         * order.
         */
        private final ListOption listOptions[] = new ListOption[]
                {
						new ListOption(R.string.titListPopular, WebcamlistLoader.Akcija.CMD_LIST_POPULAR),
						new ListOption(R.string.titListRandom, WebcamlistLoader.Akcija.CMD_LIST_RANDOM),
						new ListOption(R.string.titListNew, WebcamlistLoader.Akcija.CMD_LIST_NEW),
						new ListOption(R.string.titListRecent, WebcamlistLoader.Akcija.CMD_LIST_RECENT)
                };


		/**
		 * Rebuilt on every fetchLists call, so each load returns a new list object that
		 * deliverResult can tell apart from the cached one.
		 */
		ArrayList<HeaderData.HeaderListsData> results;
        private final boolean forceRefresh;

		public ListsLoader(FragmentActivity context, boolean forceRefresh)
        {
            super(context);
            this.forceRefresh = forceRefresh;
        }


		@Override
		public ArrayList<HeaderData.HeaderListsData> loadInBackground()
		{
			return fetchLists();
		}





		public ArrayList<HeaderData.HeaderListsData> fetchLists()
		{
			results = new ArrayList<>(listOptions.length);

			WindyAdapter wa = new WindyAdapter();
			WindyApi windyApi = wa.getService();

			for(int o = 0; o < listOptions.length; o++)
			{
				HeaderData.HeaderListsData data = new HeaderData.HeaderListsData();
				try
				{
					Response response;
					// Any action not matched below falls to the popular query, which is how
					// CMD_LIST_POPULAR is served. Each call gets the same limit argument.
					switch (listOptions[o].action)
					{
						case CMD_LIST_RANDOM:
							response = windyApi.getRandom("limit=4,0");
							break;
						case CMD_LIST_NEW:
							response = windyApi.getNew("limit=4,0");
							break;
						case CMD_LIST_RECENT:
							response = windyApi.getRecent("limit=4,0");
							break;
						default:
							response = windyApi.getPopular("limit=4,0");
							break;
					}

					// Stores the total the server reports, not the number of URLs kept, so the
					// count can exceed four.
					data.webcamCount = response.getResult().total;

					data.title = getContext().getString(listOptions[o].titRes);
					data.akcija = listOptions[o].action;

					int i = 0;
					boolean large = getContext().getResources().getBoolean(R.bool.large_screen);
					for(Webcam webcam : response.getResult().webcams)
					{
						WebcamExtended we = webcam.toOldWebcam();

						// The post-increment lets exactly four webcams through: when i is already
						// 4, the fifth webcam breaks the loop.
						if (i++ >= 4)
						{
							break;
						}

						String imgUrl;
						// Reads the shared daylight flag. The "new" list always uses standard images.
						if(FragmentThumbnailList.daylightThumbnails && data.akcija != WebcamlistLoader.Akcija.CMD_LIST_NEW)
						{
							imgUrl = large ? we.getDaylightImageUrl() : we.getDaylightThumbnail_url();
						}
						else
							imgUrl = large ? we.getStandardSizeImage_url() : we.getThumbnail_url();

						data.urls.add(imgUrl);
					}

					for(String u : data.urls)
					{
						Log.v("WorldScope", data.title + ":" + u);
					}


					// Only reached when every step above succeeded, so a failing list is left out
					// rather than added half-filled.
					results.add(data);
				} catch (Exception exc)
				{
					// Any failure on one list is logged and the loop goes on, so the other lists
					// still load.
					if (exc.getMessage() != null)
						Log.e("WorldScope", exc.getMessage());
					else
						Log.e("WorldScope", "Unknown error!");
				}
			}

			return results;

		}







		/**
		 * Last list handed to the client. It is re-delivered on restart and cleared on reset.
		 */
		private ArrayList<HeaderData.HeaderListsData> lastResult;

		@Override
		public void deliverResult(ArrayList<HeaderData.HeaderListsData> list)
		{
			// After a reset nobody wants the data, so it is emptied and not cached.
			if (isReset())
			{
				clearData(list);
				return;
			}

			ArrayList<HeaderData.HeaderListsData> oldList = lastResult;
			lastResult = list;

			if (isStarted())
			{
				super.deliverResult(list);
			}

			// The replaced list is emptied only when it is a different object, so re-delivering
			// the cached list does not wipe it.
			if (oldList != null && oldList != list)
			{
				clearData(oldList);
			}
		}



		@Override
		protected void onStartLoading()
		{
			if (lastResult != null)
			{
				deliverResult(lastResult);
			}

			// Loads fresh data when there is no cache or a content change was flagged. Otherwise
			// the cached result delivered above is enough.
			if (takeContentChanged() || lastResult == null)
			{
				forceLoad();
			}

		}



		@Override
		protected void onStopLoading()
		{
			cancelLoad();
		}



		@Override
		protected void onReset()
		{
			// Stops any running load before dropping the cache, so a late result is not kept after
			// the reset.
			onStopLoading();

			if (lastResult != null)
			{
				clearData(lastResult);
				lastResult = null;
			}
		}



		@Override
		public void onCanceled(ArrayList<HeaderData.HeaderListsData> data)
		{
			super.onCanceled(data);
			// A cancelled load's result is never delivered, so it is emptied here.
			clearData(data);
		}

		protected void clearData(ArrayList<HeaderData.HeaderListsData> list)
		{
			if (list != null)
			{
				list.clear();
			}
		}

    }




}
