package co.torrafen.worldscope.app.Activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import co.torrafen.worldscope.app.R;

/**
 * Shows an HTML page from a raw resource (EXTRA_RAW_HTML_ID) in a WebView, under the title given
 * in EXTRA_TITLE.
 */
public class ActivityBrowser extends AppCompatActivity {
	public static final String EXTRA_TITLE = "EXTRA_TITLE";
	public static final String EXTRA_RAW_HTML_ID = "EXTRA_RAW_HTML_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null)
			setTitle(title);

		WebView webView = findViewById(R.id.browserWebView);
		webView.loadData(DialogBrowser.readRawResource(getResources(), getIntent().getIntExtra(EXTRA_RAW_HTML_ID, 0)),
				"text/html; charset=utf-8", "utf-8");
	}
}
