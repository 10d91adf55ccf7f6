/*
 * Checks four library pieces. ErrorDialogFragment and SupportErrorDialogFragment show the dialog
 * they wrap, forward its cancel to a listener and reject a null dialog. Feature compares by name
 * and effective version and survives a parcel round trip. CommonStrings holds a real string
 * resource id. Robolectric runs each test, and the main looper is idled after each step that posts
 * work.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryDialogTest {

    @Test
    public void errorDialogFragmentShowsItsDialogAndPassesItsCancelOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        AtomicInteger cancels = new AtomicInteger();
        // The lambda is the cancel listener, and the counter proves that the fragment forwards the
        // dialog's cancel exactly once.
        ErrorDialogFragment.newInstance(dialog, d -> cancels.incrementAndGet()).show(activity.getFragmentManager(), "error");
        // show commits the fragment transaction asynchronously, so the dialog is only showing once
        // the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels.get());
        // A null dialog must fail at creation with NullPointerException, not later when the
        // fragment is shown.
        assertThrows(NullPointerException.class, () -> ErrorDialogFragment.newInstance(null, null));
    }

    @Test
    public void supportErrorDialogFragmentShowsItsDialogAndSurvivesRecreation() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Dialog dialog = new Dialog(controller.get());
        AtomicInteger cancels = new AtomicInteger();
        SupportErrorDialogFragment.newInstance(dialog, d -> cancels.incrementAndGet())
                .show(controller.get().getSupportFragmentManager(), "error");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels.get());
        assertThrows(NullPointerException.class, () -> SupportErrorDialogFragment.newInstance(null, null));

        // A second fragment, with no cancel listener and the tag "again", is the one looked up
        // after recreation.
        SupportErrorDialogFragment.newInstance(new Dialog(controller.get()), null)
                .show(controller.get().getSupportFragmentManager(), "again");
        shadowOf(Looper.getMainLooper()).idle();
        // Clears Robolectric's record of dialogs, so any dialog seen afterwards was made during
        // recreate.
        ShadowDialog.reset();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        SupportErrorDialogFragment restored = (SupportErrorDialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("again");
        // The restored fragment has no dialog and none was shown: the Dialog passed to newInstance
        // does not carry over into recreation.
        assertNull(restored.getDialog());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void featureComparesByNameAndEffectiveVersionAndSurvivesAParcel() {
        // The test expects version -1 to fall back on the legacy version. ("maps", 3, -1) and
        // ("maps", 9, 3) both compare as version 3, and equal objects must share a hash code.
        Feature feature = new Feature("maps", 3, -1);
        assertEquals(feature, new Feature("maps", 9, 3));
        assertEquals(feature.hashCode(), new Feature("maps", 9, 3).hashCode());
        // Two null names are equal, and legacy values 1 and 2 do not matter when both versions are
        // 5.
        assertEquals(new Feature(null, 1, 5), new Feature(null, 2, 5));
        assertNotEquals(feature, new Feature("maps", 3, 4));
        assertNotEquals(feature, new Feature("drive", 3, -1));
        // A null name differs from a non-null one even when the null side is the receiver, so
        // equals must handle its own null field.
        assertNotEquals(new Feature(null, 3, -1), feature);
        assertTrue(feature.toString().contains("maps") && feature.toString().contains("3"));

        Parcel parcel = Parcel.obtain();
        new Feature("maps", 3, 7).writeToParcel(parcel, 0);
        // Rewinds so createFromParcel starts reading at the first byte written.
        parcel.setDataPosition(0);
        Feature back = Feature.CREATOR.createFromParcel(parcel);
        assertEquals(new Feature("maps", 3, 7), back);
        assertEquals("maps", back.getName());
        // Comparing with a String yields false rather than a ClassCastException.
        assertFalse(back.equals("maps"));
    }

    @Test
    public void commonStringsIdIsItsStringResource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The id must name exactly this resource, and the string takes a format argument that
        // leads its text.
        assertEquals("common_google_play_services_unknown_issue",
                activity.getResources().getResourceEntryName(CommonStrings.common_google_play_services_unknown_issue));
        assertTrue(activity.getString(CommonStrings.common_google_play_services_unknown_issue, "App")
                .startsWith("App is having trouble"));
    }
}
