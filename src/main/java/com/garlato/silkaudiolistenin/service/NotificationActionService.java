package com.garlato.silkaudiolistenin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receives a notification button's action and hands it on to the playing screen as a local
 * broadcast, with the action as the "message" extra.
 */
public abstract class NotificationActionService extends Service {

    private final String broadcastAction;

    protected NotificationActionService(String broadcastAction) {
        this.broadcastAction = broadcastAction;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            Intent message = new Intent(broadcastAction);
            message.putExtra("message", intent.getAction());
            LocalBroadcastManager.getInstance(this).sendBroadcast(message);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
