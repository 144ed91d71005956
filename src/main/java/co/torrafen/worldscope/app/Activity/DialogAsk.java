/*
 * Shows a two-button confirmation dialog. Its title, message and button labels are string resource
 * ids that newInstance stores in the fragment arguments, so they survive recreation. A click goes
 * to the optional listener, and then the dialog is dismissed.
 */
package co.torrafen.worldscope.app.Activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class DialogAsk extends AppCompatDialogFragment {
	public static DialogAsk newInstance(int title, int msg, int posiBtn, int negBtn) {
		DialogAsk fragment = new DialogAsk();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", msg);
		args.putInt("positive", posiBtn);
		args.putInt("negative", negBtn);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Not kept in the arguments, so a recreated fragment has no listener until
	 * setOnDialogAskButtonClickListener is called again, and clicks then only dismiss.
	 */
	OnDialogAskButtonClickListener listener;

	public interface OnDialogAskButtonClickListener {
		void onPositiveButtonClick();
		void onNegativeButtonClick();
	}

	public void setOnDialogAskButtonClickListener(OnDialogAskButtonClickListener onDialogAskButtonClickListener) {
		listener = onDialogAskButtonClickListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must come from newInstance; without them getArguments() returns null.
		int title = getArguments().getInt("title");
		int posiText = getArguments().getInt("positive");
		int negText = getArguments().getInt("negative");
		int msgRes = getArguments().getInt("message");

		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(msgRes)
				.setPositiveButton(posiText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) listener.onPositiveButtonClick();
						dismiss();
					}
				})
				.setNegativeButton(negText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) listener.onNegativeButtonClick();
						dismiss();
					}
				})
				.create();
	}
}
