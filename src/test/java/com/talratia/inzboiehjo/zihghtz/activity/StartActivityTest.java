/*
 * Checks StartActivity's consent dialog. Agreeing opens MainActivity, finishes the start screen
 * and stores "policy_granted" in the "umeng" preferences. A second launch in the same test then
 * shows no dialog and goes straight to MainActivity. Disagreeing finishes without starting
 * anything.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StartActivity launch() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs posted main-thread work, such as showing the dialog or starting the next screen,
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstRunAsksForConsentThenOpensTheMainScreenAndLaterRunsGoStraightOn() {
        StartActivity first = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Clears the record of the first dialog, so a null below proves that the second launch
        // showed none.
        ShadowDialog.reset();
        StartActivity later = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        // The consent flag stored by the first launch is what lets the second launch skip the
        // dialog.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("umeng", Context.MODE_PRIVATE)
                .getBoolean("policy_granted", false));
    }

    @Test
    public void disagreeingFinishesWithoutOpeningAnything() {
        StartActivity activity = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
