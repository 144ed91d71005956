/*
 * Shows a dialog for renaming a favorites group. newInstance stores the group id in the fragment
 * arguments, and onCreateDialog reads it back, loads the current name into an EditText and builds
 * the dialog around it. When the user presses OK, the trimmed text is written to the database
 * through insertOrUpdate and also set as the title of the host activity. A sticky
 * favorites-updated broadcast then goes out so that listening lists reload. The host must be a
 * BazniActivity, because the OK handler casts to it.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import co.torrafen.worldscope.app.R;
import co.torrafen.worldscope.app.WorldscopeDatabaseHelper;

/**
 * Dialog fragment used to rename a favorites group.
 */
public class DialogFragmentRenameFavgroup extends AppCompatDialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; the OK handler reads it later to choose which
     * group row gets the new name.
     */
    int favgroupId;
    public static DialogFragmentRenameFavgroup newInstance(int favgroup) {
        DialogFragmentRenameFavgroup f = new DialogFragmentRenameFavgroup();

        // Supply the favgroup id as an argument.
        Bundle args = new Bundle();
        // This key must match the one read in onCreateDialog.
        args.putInt("favgroup", favgroup);
        f.setArguments(args);
        return f;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        this.favgroupId = getArguments().getInt("favgroup");

        String title = getString(R.string.cmdFavGroupRename);
        WorldscopeDatabaseHelper databaseHelper = WorldscopeDatabaseHelper.getInstance(getActivity());
        // The OK listener captures this same writable handle to do the update after the dialog
        // closes.
        final SQLiteDatabase database = databaseHelper.getWritableDatabase();
        final EditText editText = new EditText(getActivity());
        editText.setText(WorldscopeDatabaseHelper.FavgroupsHelper.getFavgroupName(database, this.favgroupId));
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(getString(R.string.cmdOk), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trimming turns an all-space entry into an empty string, and that string
                        // is passed on unchanged.
                        String newname = editText.getText().toString().trim();
                        WorldscopeDatabaseHelper.FavgroupsHelper.insertOrUpdate(database, DialogFragmentRenameFavgroup.this.favgroupId, newname);
                        ((BazniActivity) getActivity()).setTitleText(newname);
                        // FragmentFavgroupThumnailList listens for this action string. Because the
                        // broadcast is sticky, a receiver registered later (for example in that
                        // fragment's onResume) still gets it, and that receiver then removes it.
                        Intent intent = new Intent("co.torrafen.worldscope.app.ACTION_FAVORITES_UPDATED");
                        getActivity().sendStickyBroadcast(intent);
                    }
                }
                )
                .setNegativeButton(getString(R.string.msgCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel only closes the dialog, so neither the database nor the title
                        // changes.
                        dialog.dismiss();
                    }
                }).create();
    }
}
