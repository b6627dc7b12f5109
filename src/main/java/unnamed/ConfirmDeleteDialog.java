/*
 * Builds and shows a message dialog from the confirm-delete layout, with the given string resource
 * as its title and a single OK button that closes it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaldario.activity.R;

/**
 * A Builder subclass whose static helper builds and shows the whole dialog in one call.
 */
public class ConfirmDeleteDialog extends AlertDialog.Builder{

    private static String TAG = "CommonDialog";

    public ConfirmDeleteDialog(Context context) {
        super(context);
    }

    public static void showConfirmDialog(Context context, int textResourceId) {
        // Inflate DialogView
        LayoutInflater dialogInflater = LayoutInflater.from(context);
        // Inflated with no parent because the view is handed to the dialog through setView.
        View dialogView = dialogInflater.inflate(R.layout.dialog_confirm_delete, null);

        TextView titleView = (TextView) dialogView.findViewById(R.id.dialogTitle);
        titleView.setText(textResourceId);

        ConfirmDeleteDialog builder = new ConfirmDeleteDialog(context);
        builder.setView(dialogView);
        // Not cancelable, so back presses and outside touches are ignored and OK is the only way
        // to close the dialog.
        builder.setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.d(TAG, "Occur Error");
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

}
