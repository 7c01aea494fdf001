/*
 * Posts a single text notification that opens MainActivity when tapped. It first checks the
 * notification permission on API 33+ and that notifications are enabled for the app. On API 26+ it
 * creates or updates the "selterex_shell" channel with default importance, the default
 * notification sound, and no lights or vibration. It then fills a Notification.Builder field by
 * field and adds an expanded big-text style. The caller supplies the id, and a SecurityException
 * while posting is swallowed.
 */
package app.shell;

import ai.selterex.app.shell.R;
import ai.selterex.shell.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.collection.ArraySet;
import androidx.core.app.NotificationManagerCompat;

import app.shell.web.WebShellUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationHelper {

    /**
     * Atomic, so concurrent callers drawing ids from it never receive the same value.
     */
    public static final AtomicInteger notificationIds = new AtomicInteger(1);

    /**
     * Posting again with an id already in use replaces that notification instead of adding a
     * second one. Title and message must be non-null, since their lengths are read.
     */
    public static void showNotification(Context context, String title, String message, int id) {
        Uri soundUri;
        // On API 33+ posting needs the POST_NOTIFICATIONS runtime permission. Without it the
        // method returns before building anything.
        if (Build.VERSION.SDK_INT >= 33 && WebShellUtils.checkPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the user has turned off notifications for the app, nothing is built or posted.
        if (!notificationManager.areNotificationsEnabled()) {
            return;
        }
        soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        String channelName = context.getString(R.string.shell_notification_channel);
        NotificationChannel channel = null;
        // Channels exist only from API 26. Creating a channel whose id already exists updates its
        // name but keeps settings the user has changed, such as sound or importance.
        if (Build.VERSION.SDK_INT >= 26) {
            channel = new NotificationChannel("selterex_shell", channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(null);
            channel.setGroup(null);
            channel.setShowBadge(true);
            channel.setSound(soundUri, audioAttributes);
            channel.enableLights(false);
            channel.setLightColor(0);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(channel);
        }
        // SINGLE_TOP together with CLEAR_TOP brings an existing MainActivity to the front instead
        // of stacking a new one. FLAG_IMMUTABLE is required for PendingIntents on API 31+.
        // UPDATE_CURRENT refreshes the extras of a matching intent with request code 0.
        Intent openIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence contentTitle;
        CharSequence contentText;
        PendingIntent contentIntent;
        ResultLauncher style;
        Bundle compatExtras = null;
        boolean allowContextualActions;
        ArrayList actions = new ArrayList();
        ArrayList persons = new ArrayList();
        ArrayList invisibleActions = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList();
        allowContextualActions = true;
        notification.icon = R.drawable.ic_stat_notify;
        // Title and text are cut to at most 5120 characters. For example, a 6000-character message
        // keeps its first 5120.
        contentTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        contentText = message.length() > 5120 ? message.subSequence(0, 5120) : message;
        // The ResultLauncher's owner field carries the expanded big text, which is applied as a
        // BigTextStyle after the builder is filled.
        ResultLauncher bigText = new ResultLauncher();
        bigText.owner = message.length() > 5120 ? message.subSequence(0, 5120) : message;
        style = bigText;
        // FLAG_AUTO_CANCEL makes the notification dismiss itself when tapped. The builder reads
        // this flag back through setAutoCancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        contentIntent = pendingIntent;
        new ArrayList();
        Bundle builderExtras = new Bundle();
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "selterex_shell") : new Notification.Builder(context);
        // Most values come from a fresh Notification, so they stay at their defaults: no ticker,
        // vibration, lights, delete intent or number. Only the time, icon, title, text, content
        // intent and auto-cancel carry real values.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(contentTitle).setContentText(contentText).setContentInfo(null).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }
        Bundle extras = compatExtras;
        if (extras != null) {
            builderExtras.putAll(extras);
        }
        // Shows the time stamp recorded when the notification object was created above.
        builder.setShowWhen(true);
        builder.setLocalOnly(false);
        builder.setGroup(null);
        builder.setSortKey(null);
        builder.setGroupSummary(false);
        builder.setCategory(null);
        builder.setColor(Notification.COLOR_DEFAULT);
        // VISIBILITY_PRIVATE hides the content on a secure lock screen while still showing that a
        // notification exists.
        builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        builder.setPublicVersion(null);
        builder.setSound(notification.sound, notification.audioAttributes);
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList personUris = new ArrayList(persons.size());
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
            int size = personUris.size();
            int capacity = people.size() + size;
            ArraySet personSet = new ArraySet(capacity);
            personSet.addAll(personUris);
            personSet.addAll(people);
            people = new ArrayList(personSet);
        }
        if (!people.isEmpty()) {
            Iterator<String> it = people.iterator();
            while (it.hasNext()) {
                builder.addPerson(it.next());
            }
        }
        if (invisibleActions.size() > 0) {
            if (compatExtras == null) {
                compatExtras = new Bundle();
            }
            Bundle carExtensions = compatExtras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActionsBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                Integer.toString(0);
                if (invisibleActions.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
            if (compatExtras == null) {
                compatExtras = new Bundle();
            }
            compatExtras.putBundle("android.car.EXTENSIONS", carExtensions);
            builderExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        builder.setExtras(compatExtras);
        builder.setRemoteInputHistory((CharSequence[]) null);
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
            builder.setSettingsText(null);
            builder.setShortcutId(null);
            builder.setTimeoutAfter(0);
            builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // The channel id is a fixed non-empty string, so this branch runs on every API 26+
            // device. It clears per-notification sound, defaults, lights and vibration, and the
            // channel's settings apply instead.
            if (!TextUtils.isEmpty("selterex_shell")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            builder.setAllowSystemGeneratedContextualActions(allowContextualActions);
            builder.setBubbleMetadata(null);
        }
        if (style != null) {
            // Constructing BigTextStyle with the builder attaches the style to it. The full
            // message then shows when the notification is expanded.
            new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText((CharSequence) style.owner);
        }
        Notification built = Build.VERSION.SDK_INT >= 26 ? builder.build() : builder.build();
        if (style != null) {
            style.getClass();
        }
        // This extra names the style as NotificationCompat's BigTextStyle, so androidx code
        // reading the posted notification can recognise the template.
        if (style != null && (extras = built.extras) != null) {
            extras.putString("androidx.core.app.extra.COMPAT_TEMPLATE", "androidx.core.app.NotificationCompat$BigTextStyle");
        }
        try {
            Bundle postedExtras = built.extras;
            // A notification whose extras ask for the side channel goes through
            // NotificationManagerCompat. All others are posted directly to the platform manager
            // with a null tag.
            if (postedExtras != null && postedExtras.getBoolean("android.support.useSideChannel")) {
                managerCompat.notify(null, id, built);
                return;
            }
            // A SecurityException while posting is caught and ignored, so the caller gets no sign
            // of failure.
            notificationManager.notify(null, id, built);
        } catch (SecurityException ignored) {
        }
    }

}
