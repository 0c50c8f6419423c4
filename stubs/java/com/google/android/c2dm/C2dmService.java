// Stand-in for the device's old Google push service (C2DM, com.google.android.c2dm.intent.REGISTER/UNREGISTER), declared
// in the app's manifest. It answers a registration with a registration id (kept per app and sender until unregistered)
// as the REGISTRATION broadcast, and deliver() hands a push message to an app as the RECEIVE broadcast.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import java.util.UUID;

public class C2dmService extends Service {
    public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
    public static final String UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent app = intent == null ? null : (PendingIntent) intent.getParcelableExtra("app");
        if (app != null) {
            String pkg = app.getCreatorPackage(), sender = intent.getStringExtra("sender");
            SharedPreferences ids = getSharedPreferences("c2dm_registrations", MODE_PRIVATE);
            Intent reply = new Intent(REGISTRATION);
            if (UNREGISTER.equals(intent.getAction())) {
                ids.edit().remove(pkg).apply();
                reply.putExtra("unregistered", pkg);
            } else if (REGISTER.equals(intent.getAction()) && sender == null) {
                reply.putExtra("error", "INVALID_SENDER");
            } else if (REGISTER.equals(intent.getAction())) {
                String id = ids.getString(pkg, null);
                if (id == null || !id.startsWith(sender + ":")) {
                    // The id is a random UUID made on the device with no server involved, unlike
                    // the real push service, which obtains it from Google's servers.
                    id = sender + ":" + UUID.randomUUID();
                    ids.edit().putString(pkg, id).apply();
                }
                reply.putExtra("registration_id", id.substring(sender.length() + 1));
            }
            send(this, pkg, reply);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Delivers a push message to the app as the RECEIVE broadcast, the message's data as extras. */
    public static void deliver(Context context, String packageName, Bundle data) {
        send(context, packageName, new Intent(RECEIVE).putExtras(data));
    }

    private static void send(Context context, String pkg, Intent intent) {
        context.sendBroadcast(intent.setPackage(pkg).addCategory(pkg));
    }
}
