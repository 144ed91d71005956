/*
 * Shows an HTML page read from a raw resource, in a WebView built as the fragment's view.
 * newInstance stores the resource id and a title in the arguments. onCreateView reads the whole
 * resource into a string and loads it as UTF-8 HTML.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DialogBrowser extends AppCompatDialogFragment {

	int htmlAssetId;

	public static DialogBrowser newInstance(String title, int htmlAssetId) {
		DialogBrowser fragment = new DialogBrowser();
		Bundle args = new Bundle();
		args.putInt("html_asset_id", htmlAssetId);
		args.putString("title", title);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		htmlAssetId = getArguments().getInt("html_asset_id");
		String title = getArguments().getString("title");

		WebView webView = new WebView(getActivity());

		webView.loadData(readRawResource(getResources(), htmlAssetId),
				"text/html; charset=utf-8", "utf-8");
		return webView;
	}

	/**
	 * Copies the stream into memory one byte at a time. On an I/O error the bytes read so far are
	 * still returned. toString decodes them with the platform default charset.
	 */
	static String readRawResource(Resources resources, int id) {
		InputStream is = resources.openRawResource(id);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		int i;
		try {
			i = is.read();
			while (i != -1)
			{
				outputStream.write(i);
				i = is.read();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return outputStream.toString();
	}
}
