package app.shell;

import ai.selterex.app.shell.R;
import ai.selterex.shell.MainActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class NotificationHelper {

    public static final AtomicInteger notificationIds = new AtomicInteger(1);

    public static void showNotification(Context context, String title, String message, int id) {
        Uri soundUri;
        if (Build.VERSION.SDK_INT >= 33 && x0.b_2.c(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        o.i_2 helper = new o.i_2(context);
        NotificationManager mNotificationManager = helper.b;
        if (!mNotificationManager.areNotificationsEnabled()) {
            return;
        }
        soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        AudioAttributes audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT;
        String string = context.getString(R.string.shell_notification_channel);
        NotificationChannel channel = null;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel2 = o.b_2.b(3, "selterex_shell", string);
            o.b_2.g(channel2);
            o.b_2.h(channel2);
            o.b_2.m(channel2);
            o.b_2.n(channel2, soundUri, audioAttributes);
            o.b_2.d(channel2);
            o.b_2.j(channel2);
            o.b_2.p(channel2);
            o.b_2.e(channel2);
            channel = channel2;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            o.b_2.c(mNotificationManager, channel);
        }
        Intent intent2 = new Intent(context, MainActivity.class).addFlags(603979776);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent2, 201326592);
        o.c_2 compat = new o.c_2();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = -1;
        ArrayList people = new ArrayList();
        compat.f = true;
        notification.icon = R.drawable.ic_stat_notify;
        compat.a = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        compat.b = message.length() > 5120 ? message.subSequence(0, 5120) : message;
        ResultHolder resultHolder = new ResultHolder();
        resultHolder.second = message.length() > 5120 ? message.subSequence(0, 5120) : message;
        compat.a(resultHolder);
        notification.flags |= 16;
        compat.c = pendingIntent;
        new ArrayList();
        Bundle bundle = new Bundle();
        Notification.Builder nb = Build.VERSION.SDK_INT >= 26 ? o.b_2.a(context) : new Notification.Builder(context);
        nb.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0).setAutoCancel((notification.flags & 16) != 0).setDefaults(notification.defaults).setContentTitle(compat.a).setContentText(compat.b).setContentInfo(null).setContentIntent(compat.c).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & 0x80) != 0).setNumber(0).setProgress(0, 0, false);
        nb.setLargeIcon((Icon) null);
        nb.setSubText(null).setUsesChronometer(false).setPriority(0);
        Iterator actionIterator = arrayList.iterator();
        if (actionIterator.hasNext()) {
            actionIterator.next().getClass();
            throw new ClassCastException();
        }
        Bundle bundle2 = compat.e;
        if (bundle2 != null) {
            bundle.putAll(bundle2);
        }
        nb.setShowWhen(true);
        nb.setLocalOnly(false);
        nb.setGroup(null);
        nb.setSortKey(null);
        nb.setGroupSummary(false);
        nb.setCategory(null);
        nb.setColor(0);
        nb.setVisibility(0);
        nb.setPublicVersion(null);
        nb.setSound(notification.sound, notification.audioAttributes);
        if (Build.VERSION.SDK_INT < 28) {
            ArrayList arrayList5 = new ArrayList(arrayList2.size());
            Iterator personIterator = arrayList2.iterator();
            if (personIterator.hasNext()) {
                personIterator.next().getClass();
                throw new ClassCastException();
            }
            m.g_2 personSet = new m.g_2();
            personSet.a = n.a_2.a;
            personSet.b = n.a_2.b;
            int size = arrayList5.size();
            int size2 = people.size() + size;
            if (size2 > 0) {
                personSet.a = new int[size2];
                personSet.b = new Object[size2];
            }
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
            if (compat.e == null) {
                compat.e = new Bundle();
            }
            Bundle bundle3 = compat.e.getBundle("android.car.EXTENSIONS");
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
            if (compat.e == null) {
                compat.e = new Bundle();
            }
            compat.e.putBundle("android.car.EXTENSIONS", bundle3);
            bundle.putBundle("android.car.EXTENSIONS", bundle4);
        }
        nb.setExtras(compat.e);
        nb.setRemoteInputHistory((CharSequence[]) null);
        if (Build.VERSION.SDK_INT >= 26) {
            o.b_2.f(nb);
            o.b_2.k(nb);
            o.b_2.l(nb);
            o.b_2.o(nb);
            o.b_2.i(nb);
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
            o.d_2.a(nb, compat.f);
            o.d_2.b(nb);
        }
        ResultHolder styleG = compat.d;
        if (styleG != null) {
            new Notification.BigTextStyle(nb).setBigContentTitle(null).bigText((CharSequence) styleG.second);
        }
        Notification notif = Build.VERSION.SDK_INT >= 26 ? nb.build() : nb.build();
        if (styleG != null) {
            compat.d.getClass();
        }
        if (styleG != null && (bundle2 = notif.extras) != null) {
            bundle2.putString("androidx.core.app.extra.COMPAT_TEMPLATE", "androidx.core.app.NotificationCompat$BigTextStyle");
        }
        try {
            Bundle extras = notif.extras;
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                String packageName = helper.a.getPackageName();
                o.e_2 task = new o.e_2(packageName, id, notif);
                helper.a(task);
                mNotificationManager.cancel(null, id);
                return;
            }
            mNotificationManager.notify(null, id, notif);
        } catch (SecurityException ignored) {
        }
    }

}
