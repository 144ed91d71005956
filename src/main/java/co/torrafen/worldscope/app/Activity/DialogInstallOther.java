/*
 * Shows a dialog that asks the user to install another package. newInstance packs the package
 * name, message, title and two URLs into the arguments, and onCreate copies them into fields.
 * onCreateView inflates the layout, makes this fragment the click listener for both buttons, and
 * sets the message text and the dialog title. The install button opens the primary URL with a VIEW
 * intent. Only if starting that intent throws does it try the secondary URL, and only when that
 * URL is non-null and differs from the primary one ignoring case. Either button ends by dismissing
 * the dialog.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import co.torrafen.worldscope.app.R;

public class DialogInstallOther extends AppCompatDialogFragment implements View.OnClickListener {
    String title;
    String message;
    String packageName;
    String primaryUrl;
    String secondaryUrl;
    Button installButton;
    Button notNowButton;

    /**
     * The parameter order (packageName, message, title) differs from the order of the fields. The
     * keys "pack", "message", "title", "url1" and "url2" must match the ones read in onCreate.
     */
    public static DialogInstallOther newInstance( String packageName, String message, String title, String url1, String url2) {
        DialogInstallOther f = new DialogInstallOther();

        // Supply the dialog data as arguments.
        Bundle args = new Bundle();
        args.putString("pack", packageName);
        args.putString("message", message);
        args.putString("title", title);
        args.putString("url1", url1);
        args.putString("url2", url2);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        this.packageName = b.getString("pack");
        this.message = b.getString("message");
        this.title = b.getString("title");
        this.primaryUrl = b.getString("url1");
        this.secondaryUrl = b.getString("url2");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.install_other_packages, container);

        this.installButton = v.findViewById(R.id.install);
        this.notNowButton = v.findViewById(R.id.not_now);

        installButton.setOnClickListener(this);
        notNowButton.setOnClickListener(this);

        TextView textView = v.findViewById(R.id.message);
        textView.setText(message);

        getDialog().setTitle(this.title);

        return v;
    }


    @Override
    public void onClick(View view) {
        // The button is matched by view id, so any other click (the not-now button) skips straight
        // to dismiss.
        if (view.getId() == this.installButton.getId()) {
            try {
                Uri myUri = Uri.parse(primaryUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
                startActivity(intent);
            } catch (Exception e) {
                Log.e("WorldScope", e.getMessage());
                // The secondary URL is skipped when it is missing or equals the failed primary URL
                // ignoring case, so an identical URL is never tried twice.
                if ((secondaryUrl != null) && (!secondaryUrl.equalsIgnoreCase(primaryUrl))) {
                    try {
                        Uri myUri = Uri.parse(secondaryUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
                        startActivity(intent);
                    } catch (Exception e2) {
                        Log.e("WorldScope", e2.getMessage());
                    }

                }
            }
        }
        // Dismiss runs for both buttons and after any failure, so the dialog closes on every
        // click.
        dismiss();
    }
}
