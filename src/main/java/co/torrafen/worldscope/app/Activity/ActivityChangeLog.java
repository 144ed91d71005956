/*
 * Shows the app's change list in a dialog: each string of the changes array becomes a table row
 * with a bullet column and a text column, and the close button dismisses the dialog. Entries whose
 * trimmed text begins with three asterisks are styled as headings without a bullet.
 */
package co.torrafen.worldscope.app.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import co.torrafen.worldscope.app.R;

public class ActivityChangeLog extends AppCompatDialog
	implements View.OnClickListener
{
	public ActivityChangeLog(Context context) {
		super(context);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changelog);
        setTitle(getContext().getString(R.string.changelogTitle));
        findViewById(R.id.close).setOnClickListener(this);
		TableRow tr;
		TextView tvBullet;
		TextView tvTxt;
        TableLayout table = findViewById(R.id.table);
		Context c = getContext();
		String[] changes = c.getResources().getStringArray(R.array.changes);

		for (String s: changes)
		{
			tr = new TableRow(c);
			tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			tvTxt = new TextView(c);
			tvBullet = new TextView(c);
			// Weight 0 keeps the bullet column at its own width, while the text column below takes
			// weight 1 and so gets all the remaining width.
			tvBullet.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0.0f));
			tvBullet.setTextAppearance(c, R.style.changelogP);
			tvTxt.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
			tvTxt.setText(s);
			// For example, "  *** New" trims to "*** New" and matches, so it gets the heading
			// style and an empty bullet; the asterisks stay in the shown text.
			if (s.trim().startsWith("***"))
			{
				tvTxt.setTextAppearance(c, R.style.changelogHeading);
				tvBullet.setText("");
			}
			else
			{
				tvBullet.setText("- ");
				tvTxt.setTextAppearance(c, R.style.changelogP);
			}
			tr.addView(tvBullet);
			tr.addView(tvTxt);
			// Appending at the current child count keeps rows in array order after whatever the
			// layout already holds.
			table.addView(tr, table.getChildCount());
		}
		findViewById(R.id.close).requestFocusFromTouch();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				dismiss();
				break;
		}
	}
}
