/*
 * Starts ActivityShortcutEndCall with one intent action per test and checks that it finishes each
 * time. ACTION_CREATE_SHORTCUT returns a result describing the shortcut. ACTION_MAIN ends the call
 * when ANSWER_PHONE_CALLS is granted; otherwise it requests that permission and shows no toast.
 */
package net.zaldatec.new_call_confirm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import net.zaldatec.new_call_confirm.ui.ActivityShortcutEndCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The end-call shortcut: built for the launcher, then ending the call when tapped. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutEndCallTest {
    /**
     * setup runs the activity through create, start and resume. Idling the main looper then runs
     * posted work such as the toast the main path shows.
     */
    private static Activity start(String action) {
        Activity activity = Robolectric.buildActivity(ActivityShortcutEndCall.class, new Intent(action)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void createShortcutReturnsMainIntentWithLabel() {
        Activity activity = start(Intent.ACTION_CREATE_SHORTCUT);
        ShadowActivity shadow = shadowOf(activity);

        assertTrue(activity.isFinishing());
        // The result carries the label under EXTRA_SHORTCUT_NAME and, under EXTRA_SHORTCUT_INTENT,
        // an intent that reopens this same activity with ACTION_MAIN, which is the path the next
        // two tests cover.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(activity.getString(R.string.str_end_call), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent opens = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, opens.getAction());
        assertEquals(ActivityShortcutEndCall.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void mainWithPermissionEndsTheCall() {
        // Granted before start, so the activity goes straight to ending the call without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        Activity activity = start(Intent.ACTION_MAIN);

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Robolectric's TelecomManager.endCall answers false (no call to end): the app says so
        assertEquals(activity.getString(R.string.msg_not_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainWithoutPermissionAsksAndEndsNothing() {
        Activity activity = start(Intent.ACTION_MAIN);

        // Without the grant, the activity finishes right after asking. No toast appears because no
        // end-call attempt was made.
        assertTrue(activity.isFinishing());
        assertArrayEquals(new String[]{Manifest.permission.ANSWER_PHONE_CALLS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getLatestToast());
    }
}
