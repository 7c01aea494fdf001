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

    public static final AtomicInteger notificationIds = new AtomicInteger(1);

    public static void showNotification(Context context, String title, String message, int id) {
        Uri soundUri;
        if (Build.VERSION.SDK_INT >= 33 && WebShellUtils.checkPermission(context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManagerCompat helper = NotificationManagerCompat.from(context);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!mNotificationManager.areNotificationsEnabled()) {
            return;
        }
        soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        String string = context.getString(R.string.shell_notification_channel);
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel2 = new NotificationChannel("selterex_shell", string, NotificationManager.IMPORTANCE_DEFAULT);
            channel2.setDescription(null);
            channel2.setGroup(null);
            channel2.setShowBadge(true);
            channel2.setSound(soundUri, audioAttributes);
            channel2.enableLights(false);
            channel2.setLightColor(0);
            channel2.setVibrationPattern(null);
            channel2.enableVibration(false);
            channel = channel2;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(channel);
        }
        Intent intent2 = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        CharSequence contentTitle;
        CharSequence contentText;
        PendingIntent contentIntent;
        ResultLauncher style;
        Bundle compatExtras = null;
        boolean allowContextualActions;
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        ArrayList people = new ArrayList();
        allowContextualActions = true;
        notification.icon = R.drawable.ic_stat_notify;
        contentTitle = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        contentText = message.length() > 5120 ? message.subSequence(0, 5120) : message;
        ResultLauncher resultHolder = new ResultLauncher();
        resultHolder.owner = message.length() > 5120 ? message.subSequence(0, 5120) : message;
        style = resultHolder;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        contentIntent = pendingIntent;
        new ArrayList();
        Bundle bundle = new Bundle();
        Notification.Builder nb = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "selterex_shell") : new Notification.Builder(context);
        nb.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle(contentTitle).setContentText(contentText).setContentInfo(null).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setNumber(0).setProgress(0, 0, false);
        nb.setLargeIcon((Icon) null);
        nb.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);
        Iterator actionIterator = arrayList.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }
        Bundle bundle2 = compatExtras;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        nb.setShowWhen(true);
        nb.setLocalOnly(false);
        nb.setGroup(null);
        nb.setSortKey(null);
        nb.setGroupSummary(false);
        nb.setCategory(null);
        nb.setColor(Notification.COLOR_DEFAULT);
        nb.setVisibility(Notification.VISIBILITY_PRIVATE);
        nb.setPublicVersion(null);
        nb.setSound(notification.sound, notification.audioAttributes);
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList arrayList5 = new ArrayList(arrayList2.size());
            Iterator personIterator = arrayList2.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
            int size = arrayList5.size();
            int size2 = people.size() + size;
            ArraySet personSet = new ArraySet(size2);
            personSet.addAll(arrayList5);
            personSet.addAll(people);
            people = new ArrayList(personSet);
        }
        if (!people.isEmpty()) {
            Iterator<String> it = people.iterator();
            while (it.hasNext()) {
                nb.addPerson(it.next());
            }
        }
        if (arrayList3.size() > 0) {
            if (compatExtras == null) {
                compatExtras = new Bundle();
            }
            Bundle bundle3 = compatExtras.getBundle("android.car.EXTENSIONS");
            if (bundle3 == null) {
                bundle3 = new Bundle();
            }
            Bundle bundle4 = new Bundle(bundle3);
            Bundle bundle5 = new Bundle();
            if (arrayList3.size() > 0) {
                Integer.toString(0);
                if (arrayList3.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            bundle3.putBundle("invisible_actions", bundle5);
            bundle4.putBundle("invisible_actions", bundle5);
            if (compatExtras == null) {
                compatExtras = new Bundle();
            }
            compatExtras.putBundle("android.car.EXTENSIONS", bundle3);
            bundle.putBundle("android.car.EXTENSIONS", bundle4);
        }
        nb.setExtras(compatExtras);
        nb.setRemoteInputHistory((CharSequence[]) null);
        if (Build.VERSION.SDK_INT >= 26) {
            nb.setBadgeIconType(Notification.BADGE_ICON_NONE);
            nb.setSettingsText(null);
            nb.setShortcutId(null);
            nb.setTimeoutAfter(0);
            nb.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            if (!TextUtils.isEmpty("selterex_shell")) {
                nb.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            Iterator personIterator = arrayList2.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            nb.setAllowSystemGeneratedContextualActions(allowContextualActions);
            nb.setBubbleMetadata(null);
        }
        ResultLauncher styleG = style;
        if (styleG != null) {
            new Notification.BigTextStyle(nb).setBigContentTitle(null).bigText((CharSequence) styleG.owner);
        }
        Notification notif = Build.VERSION.SDK_INT >= 26 ? nb.build() : nb.build();
        if (styleG != null) {
            style.getClass();
        }
        if (styleG != null && (bundle2 = notif.extras) != null) {
            bundle2.putString("androidx.core.app.extra.COMPAT_TEMPLATE", "androidx.core.app.NotificationCompat$BigTextStyle");
        }
        try {
            Bundle extras = notif.extras;
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                helper.notify(null, id, notif);
                return;
            }
            mNotificationManager.notify(null, id, notif);
        } catch (SecurityException ignored) {
        }
    }

}
