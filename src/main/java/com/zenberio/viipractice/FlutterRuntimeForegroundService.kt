/*
 * Keeps a microphone-typed foreground notification up while recognition runs, driven only by
 * intent actions. START posts it and puts the service in the foreground, UPDATE replaces its title
 * and text through NotificationManager under the same id 12045, and STOP removes it and stops the
 * service. Title and text fall back to fixed default strings when the extras are missing.
 */
package com.zenberio.viipractice

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import compat.NotificationChannels

class FlutterRuntimeForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * A null or unknown action changes nothing and still returns START_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.zenberio.viipractice.flutter_runtime_fg.START" -> {
                val title = intent?.getStringExtra("title") ?: "实时双语陪练"
                val text = intent?.getStringExtra("text") ?: "识别进行中"
                ensureNotificationChannel()
                val notification = buildNotification(title, text)
                // The microphone service type is passed only from R onward; earlier versions use
                // the untyped call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    startForeground(12045, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
                } else {
                    startForeground(12045, notification)
                }
            }
            "com.zenberio.viipractice.flutter_runtime_fg.UPDATE" -> {
                // UPDATE does not call startForeground; notify under id 12045 replaces the
                // notification that START posted.
                val title = intent?.getStringExtra("title") ?: "实时双语陪练"
                val text = intent?.getStringExtra("text") ?: "识别进行中"
                ensureNotificationChannel()
                val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.notify(12045, buildNotification(title, text))
            }
            "com.zenberio.viipractice.flutter_runtime_fg.STOP" -> {
                // Removes the notification before stopping, so nothing stays behind.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_STICKY
    }

    fun ensureNotificationChannel() {
        // Channels exist only from O onward; every START and UPDATE runs this before posting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(NotificationChannels.flutterChannel())
    }

    fun buildNotification(title: String, text: String): Notification {
        // The notification is ongoing and low-priority, on the "flutter_runtime_asr_channel"
        // channel.
        val builder = NotificationCompat.Builder(this, "flutter_runtime_asr_channel")
            .setSmallIcon(android.R.drawable.stat_sys_headset)
                    .setContentTitle(title)
            .setContentText(text)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        return builder.build()
    }
}
