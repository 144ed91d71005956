package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.worldscope.app.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lets the user browse storage and returns the chosen absolute path in the CHOSEN_FILE extra with
 * RESULT_OK. The extras are START_DIR, ONLY_DIRS (default true), SHOW_HIDDEN (default false) and
 * SUFIX (default none).
 */
public class DirectoryPicker extends BazniBillingActivity {
    public static final String CHOSEN_FILE = "chosenFile";
    public static final String ONLY_DIRS = "onlyDirs";
    public static final String SHOW_HIDDEN = "showHidden";
    public static final String START_DIR = "startDir";
    public static final String SUFIX = "sufix";
    ArrayList<File> files;
    ListView listView;
    Button chooseButton;
    private File currentDir;
    private boolean showHidden = false;
    private boolean onlyDirs = true;
    private String suffix;
    DirectoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Set current dir to the initial dir passed in from the
        // Intent or if not available then the sdcard.
        this.currentDir = Environment.getExternalStorageDirectory();
        if (extras != null) {
            String dir = extras.getString(START_DIR);
            this.showHidden = extras.getBoolean(SHOW_HIDDEN, false);
            this.onlyDirs = extras.getBoolean(ONLY_DIRS, true);
            this.suffix = extras.getString(SUFIX);
            if (dir != null) {
                File startDir = new File(dir);
                // A START_DIR that does not exist or is not a directory is ignored, so browsing
                // starts in external storage.
                if (startDir.isDirectory()) {
                    this.currentDir = startDir;
                }
            }
        }

        // The filter reads onlyDirs, showHidden and suffix when it is called, so those fields are
        // already set from the extras by the time any listing happens.
        fileFilter= new FileFilter() {
            public boolean accept(File file) {
                boolean accept = onlyDirs ? file.isDirectory() : true;
                accept &= (showHidden || !file.isHidden());
                // Suffix matching ignores case: suffix ".jpg" accepts "PHOTO.JPG". Directories
                // always pass this check so the user can still descend into them, and with
                // onlyDirs set the suffix has no effect.
                accept &= (suffix == null || file.isDirectory() || file.getName().toUpperCase().endsWith(suffix.toUpperCase()));
                return accept;
            }
        };
        setContentView(R.layout.directorypicker_list);
        // After setContentView, whose onContentChanged hides the title that shows the path.
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        this.chooseButton = findViewById(R.id.btnChoose);

        // The choose button selects the directory currently shown, so it exists only in directory
        // mode. In file mode the user must tap a file.
        if (this.onlyDirs) {
            this.chooseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    returnChosenFile(currentDir.getAbsolutePath());
                }
            });
        } else {
            this.chooseButton.setVisibility(View.GONE);
        }

        this.listView = findViewById(R.id.lista);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taking a directory here also covers ".." at position 0, which navigates
                    // upward. Taking a file ends the activity with that file as the result.
                    if (files.get(position).isDirectory())
                        showDirectory(files.get(position));
                    else
                        returnChosenFile(files.get(position).getAbsolutePath());
                }
            }
        );

        showDirectory(this.currentDir);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    FileFilter fileFilter;
    /**
     * Show a new directory, update our UI and keep track of current dir
     * @param dir directory to show
     */
    private void showDirectory(File dir) {
        // Check that we can actually read the dir
        if (!dir.canRead()) {
            // This returns before anything changes, so the title, the button and the listing all
            // stay with the previous directory, which the button still returns.
            Toast.makeText(getApplicationContext(), "Could not read folder contents.", Toast.LENGTH_LONG).show();
            return;
        }

        // Set the dir name
        getSupportActionBar().setTitle(dir.getAbsolutePath());
        // Special case for root dir that has no name
        String name = dir.getName();
        // The filesystem root has an empty name.
        if ("".equals(name))
            name = "/";
        // Update the name of the choose button
        this.chooseButton.setText("Choose '" + name + "'");

        // Get directory contents, sort it, add ".." to the top
        this.files = filter(dir.listFiles(fileFilter), this.onlyDirs, this.showHidden);

        boolean hasParent = false;
        File parentDir = dir.getParentFile();
        // At the root getParentFile() is null, so no ".." entry is added. An unreadable parent is
        // left out as well.
        if (parentDir != null && parentDir.canRead()) {
            hasParent = true;
            this.files.add(0, parentDir);
        }

        // hasParent tells the adapter to label position 0 as ".." instead of the parent's own
        // name.
        this.adapter = new DirectoryAdapter(this.files, hasParent);

        // Show the contents
        this.listView.setAdapter(this.adapter);

        // Update dir
        this.currentDir = dir;
    }

    private void returnChosenFile(String file) {
        Intent intent = new Intent();
        intent.putExtra(CHOSEN_FILE, file);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The content is copied and sorted, putting directories first.
     */
    public ArrayList<File> filter(File[] content, boolean onlyDirs, boolean showHidden) {
        // Create list file.
        ArrayList<File> files = new ArrayList<>();

        // Loop through the files
        for (File file: content) {
                files.add(file);
        }

        // Sort the resulting files
        Collections.sort(files, new MyFileComparator());
        return files;
    }

    /**
     * Directories sort before files. Directories compare among themselves with String.compareTo on
     * the name, which is case-sensitive, so "Zeta" comes before "alpha". Files keep their listing
     * order.
     */
    public class MyFileComparator implements Comparator<File> {
        public int compare(File f1, File f2) {
            if (f1.isDirectory() && f2.isDirectory()) {
                return f1.getName().compareTo(f2.getName());
            }

            if (f1.isDirectory())
                return -1;

            return f2.isDirectory() ? 1 : 0;
        }
    }

    /**
     * List adapter to show directories with a nice icon and a '..'
     * entry that takes use one directory up the hierarchy.
     */
    private class DirectoryAdapter extends BaseAdapter {
        ArrayList<File> entries;
        boolean hasParentEntry;
        Drawable folderIcon;


        @Override
        public Object getItem(int position) {
            return getFile(position);
        }
        /**
         * Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
         * draws nothing for a drawable without bounds.
         */
        public DirectoryAdapter() {
            this.folderIcon = getResources().getDrawable(R.drawable.ic_folder);
            this.folderIcon.setBounds(0, 0, this.folderIcon.getIntrinsicWidth(), folderIcon.getIntrinsicHeight());
        }
        public DirectoryAdapter(ArrayList<File> entries, boolean hasParent) {
            this();
            this.entries = entries;
            this.hasParentEntry = hasParent;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            File file = getFile(position);
            TextView view;
            // Reuses a recycled row when one is offered and inflates a new one only otherwise.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = (TextView) inflater.inflate(R.layout.directorypicker_list_item, parent, false);
            } else {
                view = (TextView) convertView;
            }

            if (file.isDirectory()) {
                view.setCompoundDrawables(folderIcon, null, null, null);
            } else {
                view.setCompoundDrawables(null, null, null, null);
            }
            // Position 0 shows ".." only when a parent entry was prepended. Otherwise it is an
            // ordinary entry.
            if (this.hasParentEntry && position == 0) {
                view.setText("..");
            } else {
                view.setText(file.getName());
            }
            return view;
        }
        @Override
        public int getCount() {
            // A null entry list shows as an empty list.
            return this.entries == null ? 0 : this.entries.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public File getFile(int position) {
            if (this.entries == null)
                return null;

            return this.entries.get(position);
        }
    }
}
