// Stand-in for the Google Places SDK's AutocompleteActivity (the Places SDK is not served here): a
// plain screen with one text field. Its search action looks the typed name up, case-insensitively,
// in places.txt (stubs/resources; "name;lat;lon" lines), first as the whole name, then as the
// start of one, and finishes with RESULT_OK and the Place, or RESULT_ERROR and a Status when no
// name matches.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setHint("Search");
        query.setSingleLine(true);
        query.setInputType(InputType.TYPE_CLASS_TEXT);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search();
                return true;
            }
        });
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        button.setText("Search");
        button.setOnClickListener(v -> search());
        layout.addView(query);
        layout.addView(button);
        setContentView(layout);
    }

    void search() {
        String name = query.getText().toString().trim();
        // A blank query leaves the screen open without setting any result.
        if (name.isEmpty())
            return;
        try {
            String[] found = find(name);
            if (found == null) {
                setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                        new Status(CommonStatusCodes.ERROR, "No place found for \"" + name + "\"")));
            } else {
                String[] asked = getIntent().getStringArrayExtra(Autocomplete.EXTRA_FIELDS);
                List<String> fields = asked != null ? Arrays.asList(asked) : Arrays.<String>asList();
                Place.Builder place = Place.builder();
                // Only NAME and LAT_LNG are filled. An ID or ADDRESS field that was asked for is
                // left out, where the real activity would fill it.
                if (fields.contains(Place.Field.NAME.name()))
                    place.setName(found[0].trim());
                if (fields.contains(Place.Field.LAT_LNG.name()))
                    place.setLatLng(new LatLng(Double.parseDouble(found[1]), Double.parseDouble(found[2])));
                setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place.build()));
            }
        } catch (IOException e) {
            setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS,
                    new Status(CommonStatusCodes.INTERNAL_ERROR, e.getMessage())));
        }
        finish();
    }

    /** The "name;lat;lon" fields of the first whole-name match, else of the first prefix match. */
    private static String[] find(String name) throws IOException {
        InputStream in = AutocompleteActivity.class.getClassLoader().getResourceAsStream("places.txt");
        if (in == null)
            throw new IOException("places.txt is not on the class path");
        String wanted = name.toLowerCase(Locale.ROOT);
        String[] prefixMatch = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(";");
                if (line.startsWith("#") || parts.length != 3)
                    continue;
                String candidate = parts[0].trim().toLowerCase(Locale.ROOT);
                if (candidate.equals(wanted))
                    return parts;
                if (prefixMatch == null && candidate.startsWith(wanted))
                    prefixMatch = parts;
            }
        }
        return prefixMatch;
    }
}
