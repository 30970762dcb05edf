/*
 * Opens the debug dialog in a bare activity, clicks the third of its seven environment options,
 * and checks that the environment name and its three base URLs are written to PrefsCache under
 * fixed keys. A second dialog, opened in a fresh activity, must show that same option checked.
 * Nothing carries over between the two activities except the preferences, so the dialog has to
 * read the stored choice back when it builds its radio group.
 */
package com.obterex.fun.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obterex.fun.funbase.debug.BaseDebugDialog;
import com.zhuge.PrefsCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An environment chosen in the debug dialog is stored and checked again when it reopens. */
@RunWith(RobolectricTestRunner.class)
public class BaseDebugDialogTest {

    /**
     * executePendingTransactions commits the show transaction synchronously, and idling the main
     * looper runs the posted work that creates the dialog. Without both steps getDialog() could
     * still be null when the radio group is looked up.
     */
    private static RadioGroup open(Activity activity) {
        BaseDebugDialog dialog = new BaseDebugDialog();
        dialog.show(activity.getFragmentManager(), "debug");
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog().findViewById(R.id.base_debug_dialog_rg);
    }

    @Test
    public void chosenEnvironmentPersistsAndIsRestored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioGroup group = open(activity);
        // Seven options must exist, because index 2 below is the third one and its stored values
        // are fixed.
        assertEquals(7, group.getChildCount());
        ((RadioButton) group.getChildAt(2)).performClick();

        // The store is fetched through getInstance, and the same object is read again after the
        // reopen.
        PrefsCache prefs = PrefsCache.getInstance();
        assertEquals("test2", prefs.getString("debug_base_select_environment"));
        assertEquals("http://wirelessapi.test2.dev-host.example/", prefs.getString("debug_base_url"));
        assertEquals("http://live.test2.dev-host.example/", prefs.getString("debug_base_h5_live_url"));
        // The pay URL expected here does not carry the chosen environment's name, unlike the two
        // URLs above it.
        assertEquals("http://pay.mtest0.dev-host.example/", prefs.getString("debug_base_h5_pay_url"));

        // A new activity means no view state is reused, so the checked button can only come from
        // the stored preference.
        RadioGroup reopened = open(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(((RadioButton) reopened.getChildAt(2)).isChecked());
        // Reopening must only read the choice; it must not overwrite it.
        assertEquals("test2", prefs.getString("debug_base_select_environment"));
    }
}
