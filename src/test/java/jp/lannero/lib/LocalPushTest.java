/*
 * Checks AppPlatform's local notifications through Robolectric's alarm, notification and
 * permission shadows. InitLocalPush creates the localpush channel. Without POST_NOTIFICATIONS
 * already granted, it asks for the permission and counts as done only once a grant arrives under
 * the request's own code. Each registration schedules one alarm per id, and firing that alarm
 * posts the notification under the same id. RemoveLocalPush and RemoveLocalPushRange cancel both
 * the alarms and any notification already shown.
 */
package jp.lannero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;

public class LocalPushTest extends GameTest {
    /**
     * The shadows are taken from the activity's system services anew on each call.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private android.app.NotificationManager notificationManager() {
        return (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    @Test
    public void initAsksForThePermissionAndIsDoneWhenItIsGranted() {
        AppPlatform.InitLocalPush();
        // The channel exists as soon as init runs, whether or not the permission has been granted
        // yet.
        assertNotNull(notificationManager().getNotificationChannel("localpush"));
        assertFalse(AppPlatform.IsInitLocalPush());
        // The last permission request shows what init asked for and under which request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        int[] granted = { PackageManager.PERMISSION_GRANTED };
        // A grant under a different request code, here one past the right one, is ignored.
        activity.onRequestPermissionsResult(request.requestCode + 1, request.requestedPermissions, granted);
        assertFalse(AppPlatform.IsInitLocalPush());
        // A denial under the right code leaves init undone. Only the grant that follows completes
        // it, so both the code and the result are checked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(AppPlatform.IsInitLocalPush());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertTrue(AppPlatform.IsInitLocalPush());
    }

    @Test
    public void initIsDoneAtOnceWhenThePermissionIsGranted() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppPlatform.InitLocalPush();
        assertTrue(AppPlatform.IsInitLocalPush());
        // With the permission already granted, init completes at once and makes no request.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void notificationIsPostedAtTheSetTime() {
        // The host app's icon and launch activity.
        activity.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        ComponentName launcher = new ComponentName(activity, AppActivity.class);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher filter lets the launch activity be found; the notification's tap intent is
        // checked against it at the end.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, launch);
        // Granting up front lets init finish without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AppPlatform.InitLocalPush();
        // The platform's clock, which Robolectric runs.
        long now = ShadowSystem.currentTimeMillis();
        // RegistLocalPushAfter takes seconds from now: 60 gives now plus 60,000 ms.
        AppPlatform.RegistLocalPushAfter("Harvest", "Your wheat is ready", 60, 1);
        // RegistLocalPushAt takes an absolute time in seconds: 2,000,000,000 s becomes
        // 2,000,000,000,000 ms.
        AppPlatform.RegistLocalPushAt("Market", "Prices changed", 2_000_000_000, 2);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The alarms are read back in the order they were registered.
        assertEquals(now + 60_000, scheduled.get(0).getTriggerAtMs());
        assertEquals(2_000_000_000_000L, scheduled.get(1).getTriggerAtMs());

        alarms().fireAlarm(scheduled.get(0));
        idle();
        // The notification is posted under the id given at registration, 1 here.
        Notification posted = notifications().getNotification(1);
        assertEquals("Harvest", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your wheat is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("localpush", posted.getChannelId());
        assertEquals(android.R.drawable.sym_def_app_icon, posted.getSmallIcon().getResId());
        // Tapping the notification opens the launcher activity registered above.
        assertEquals(launcher, shadowOf(posted.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void theSameIdReplacesTheEarlierNotification() {
        AppPlatform.RegistLocalPushAfter("Harvest", "Wheat", 60, 1);
        // A second registration under an id that is already scheduled replaces its alarm, and the
        // later text is the one posted.
        AppPlatform.RegistLocalPushAfter("Harvest", "Corn", 120, 1);

        assertEquals(1, alarms().getScheduledAlarms().size());
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertEquals("Corn", notifications().getNotification(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void removeCancelsTheAlarmsAndTheNotificationsShown() {
        // Ids 1 to 4 are set for 60, 120, 180 and 240 seconds, so the earliest alarm, id 1, is the
        // one fired and shown.
        for (int id = 1; id <= 4; id++)
            AppPlatform.RegistLocalPushAfter("Harvest", "Field " + id, 60 * id, id);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        idle();
        assertEquals(1, notifications().size());

        // Removing id 1 also takes away its notification, which is already shown.
        AppPlatform.RemoveLocalPush(1);
        assertEquals(0, notifications().size());
        AppPlatform.RemoveLocalPush(3);
        // Removing id 3 leaves the alarms for 2 and 4.
        assertEquals(2, alarms().getScheduledAlarms().size());

        // Both alarms left, 2 and 4, are cancelled, so the range includes both of its ends.
        AppPlatform.RemoveLocalPushRange(2, 4);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
