/*
 * Wraps a dialog the same way as the platform error dialog fragment, but is built on the androidx
 * DialogFragment and FragmentManager. newInstance rejects a null dialog and detaches the dialog's
 * own cancel and dismiss listeners. It then keeps the dialog and an optional cancel listener on
 * the new fragment for onCreateDialog and onCancel to use.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class SupportErrorDialogFragment
        extends DialogFragment {
    private Dialog dialog = null;
    private DialogInterface.OnCancelListener cancelListener;

    public SupportErrorDialogFragment() {
        cancelListener = null;
    }

    public static SupportErrorDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportErrorDialogFragment supportErrorDialogFragment = new SupportErrorDialogFragment();
        Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Clearing these first means the only cancel callback that runs is the one the fragment
        // forwards in onCancel.
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        supportErrorDialogFragment.dialog = dialog;
        if (cancelListener != null) {
            supportErrorDialogFragment.cancelListener = cancelListener;
        }
        return supportErrorDialogFragment;
    }

    /**
     * Forwards the cancel event to the listener given to newInstance, if there was one.
     */
    public void onCancel(DialogInterface dialogInterface) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The dialog is set only by newInstance and is not saved in the bundle. When it is absent,
        // setShowsDialog(false) is called and null is returned.
        if (this.dialog == null) {
            this.setShowsDialog(false);
        }
        return this.dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
