/*
 * Wraps an already built Dialog in a platform DialogFragment so the fragment manager can show it,
 * and forwards cancellation to an optional listener. The factory removes the dialog's own cancel
 * and dismiss listeners and stores the dialog, and onCreateDialog later hands that same instance
 * back.
 */
package app.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class ErrorDialogFragment extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;

    public static ErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing both listeners first means cancel events reach the caller only through the
        // fragment's onCancel.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        errorDialogFragment.dialog = dialog;
        if (listener != null) {
            errorDialogFragment.cancelListener = listener;
        }
        return errorDialogFragment;
    }

    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    /**
     * Without a stored dialog the fragment is told not to show one, so returning null does not
     * lead to a display.
     */
    public Dialog onCreateDialog(Bundle bundle) {
        if (this.dialog == null) {
            this.setShowsDialog(false);
        }
        return this.dialog;
    }

    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
    }
}
