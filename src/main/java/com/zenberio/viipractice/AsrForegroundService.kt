/*
 * Runs a foreground Android service that records 16 kHz mono PCM from the microphone, streams it
 * over an OkHttp WebSocket as gzip-compressed binary frames, and plays speech files through
 * MediaPlayer. onStartCommand picks the work from each intent's action. startRecognition marks the
 * session active, resets counters, schedules timeoutTask and opens the socket, whose
 * AsrWebSocketListener is built with this service. The volatile flags active, sessionStarted,
 * running, paused and recovering are shared by the main thread, the capture thread and socket
 * callbacks, and sequenceNumber numbers frames from both the capture loop and sendText.
 * stopRecognition tears down in a fixed order: flags and timers, speech playback, recorder, audio
 * route, final frame, then the socket.
 */
package com.zenberio.viipractice

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.bridge.AsrWebSocketListener
import app.bridge.CompletionListener
import app.bridge.ErrorListener
import app.bridge.MediaPlayerPreparedListener
import app.bridge.EventBridge
import app.ui.DispatchRunnable
import action.ServiceAction
import compat.NotificationChannels
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream

class AsrForegroundService : Service() {

    /**
     * Sends a WebSocket ping every 20 s, and OkHttp fails the socket if the pong does not arrive,
     * so a dead connection reaches the listener as a failure.
     */
    val client = OkHttpClient.Builder()
        .pingInterval(20, TimeUnit.SECONDS)
        .build()
    /**
     * Main-looper handler that runs timeoutTask, the recorder recovery and the actions that
     * runOnMainThread hands over.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Kept across intents, because an intent without the extra leaves the previous key in place;
     * connectWebSocket sends both keys as request headers.
     */
    var accessKey = ""
    var appKey = ""
    /**
     * Replaced by every ACTION_START_SESSION, even when the extra is absent, and null when the
     * extra is missing or blank; connectWebSocket logs null as "auto".
     */
    @JvmField
    var language: String? = null
    /**
     * Null until an ACTION_START_SESSION intent carries the extra, and kept across sessions after
     * that; 3000 comes back only when the extra exists but holds no int.
     */
    @JvmField
    var vadSegmentDuration: Int? = null
    /**
     * Like vadSegmentDuration, this is overwritten only when the intent carries the extra, so a
     * session without it inherits the last value.
     */
    @JvmField
    var enableNonstream = true
    /**
     * While true, sendText drops its text.
     */
    @Volatile
    var paused = false
    /**
     * Set first in startRecognition and cleared first in stopRecognition; timeoutTask, playTts,
     * sendText, connectWebSocket and the start actions all check it.
     */
    @JvmField
    @Volatile
    var active = false
    /**
     * Lets connectWebSocket open one socket per session; only stopRecognition clears it.
     */
    @JvmField
    @Volatile
    var sessionStarted = false
    /** Set while DispatchRunnable kind 16 restarts the recorder, so only one recovery runs. */
    @JvmField
    @Volatile
    var recovering = false
    /** True while a recorder records; the capture loop of DispatchRunnable kind 17 runs on it. */
    @JvmField
    @Volatile
    var running = false
    /**
     * The socket's open resets it to 1: the start frame carries 1 and the capture loop's audio
     * frames take 2, 3, … via getAndIncrement. A text frame takes incrementAndGet.
     */
    @JvmField
    val sequenceNumber = AtomicInteger(1)
    @JvmField
    var webSocket: WebSocket? = null
    @JvmField
    var audioRecord: AudioRecord? = null
    @JvmField
    var mediaPlayer: MediaPlayer? = null
    /**
     * releaseRecorder waits up to 350 ms on this thread before releasing the recorder.
     */
    var recordThread: Thread? = null
    /**
     * Set by startRecorder once the route is switched to communication mode, so stopRecognition
     * knows the route needs resetting; null when no recorder has changed the route.
     */
    var audioManager: AudioManager? = null
    /**
     * Zeroed by startRecognition and reported in each timeout check log.
     */
    val retryCount = AtomicInteger(0)
    @JvmField
    val errorCount = AtomicInteger(0)
    @JvmField
    val frameCount = AtomicInteger(0)
    @JvmField
    @Volatile
    var lastAudioMillis: Long = 0
    @Volatile
    var lastActivityMillis: Long = 0
    var pendingCount: Int = 0
    /**
     * Runs every 5 s while active. The session ends once no activity has been seen for 5000 ms, or
     * 10000 ms have passed since lastAudioMillis, which the capture loop sets at each audio chunk.
     * A zero timestamp counts as unset, so that measure reads 0 and cannot trigger. For example,
     * lastActivityMillis 6000 ms ago gives inactive=6000 and a timeout.
     */
    val timeoutTask = object : Runnable {
        override fun run() {
            // Returning without reposting ends the check chain once the session has stopped;
            // stopRecognition also removes any pending post.
            if (!active) return
            val now = System.currentTimeMillis()
            val inactive = if (lastActivityMillis == 0L) 0L else (now - lastActivityMillis)
            // This local shadows the active field: it holds the milliseconds since the last audio
            // chunk, not the flag.
            val active = if (lastAudioMillis == 0L) 0L else (now - lastAudioMillis)
            val payload = mapOf(
                "type" to "log",
                "message" to "flutter_native timeout check: inactiveMs=$inactive activeMs=$active errors=${errorCount.get()} retries=${retryCount.get()}",
            )
            EventBridge.sendEvent(payload)
            if (inactive >= 5000 || active >= 10000) {
                EventBridge.sendEvent(
                    mapOf(
                        "type" to "error",
                        "code" to -1,
                        "message" to "flutter_native_timeout;inactiveMs=$inactive;activeMs=$active",
                    ),
                )
                stopRecognition()
                // A timeout stops the whole service, and the return skips the repost, so no
                // further check runs.
                stopSelf()
                return
            }
            // Reposts itself. startRecognition removes an earlier post first, so only one chain
            // runs at a time.
            mainHandler.postDelayed(this, 5000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Published so code without a reference can reach the running service; onDestroy clears it
        // after recognition has stopped.
        instance = this
        EventBridge.ttsEnabled = true
    }

    override fun onDestroy() {
        stopRecognition()
        EventBridge.ttsEnabled = false
        instance = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * A null intent, which the system delivers when it restarts a sticky service, returns at once
     * without touching state. An unknown action falls through to START_STICKY. Only ACTION_START
     * with missing keys returns START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action ?: return START_STICKY
        when (action) {
            // Stores the keys and goes foreground without starting recognition, so a later start
            // action can reuse the keys.
            ACTION_PREPARE -> {
                accessKey = intent.getStringExtra("accessKey") ?: accessKey
                appKey = intent.getStringExtra("appKey") ?: appKey
                EventBridge.ttsEnabled = true
                startForegroundNotification()
                return START_STICKY
            }
            ACTION_START_SESSION -> {
                accessKey = intent.getStringExtra("accessKey") ?: accessKey
                appKey = intent.getStringExtra("appKey") ?: appKey
                language = intent.getStringExtra("language")?.takeIf { it.isNotBlank() }
                if (intent.hasExtra("enableNonstream")) {
                    enableNonstream = intent.getBooleanExtra("enableNonstream", true)
                }
                if (intent.hasExtra("vadSegmentDuration")) {
                    vadSegmentDuration = intent.getIntExtra("vadSegmentDuration", 3000)
                }
                // Missing keys are reported but the service stays alive, whereas ACTION_START
                // stops itself in the same case.
                if (accessKey.isBlank() || appKey.isBlank()) {
                    EventBridge.sendEvent(
                        mapOf(
                            "type" to "error",
                            "code" to -1,
                            "message" to "missing access key or app key",
                        ),
                    )
                    return START_STICKY
                }
                EventBridge.ttsEnabled = true
                startForegroundNotification()
                // While a session is active, this intent only updates settings and the
                // notification. The new language and keys take effect at the next
                // connectWebSocket.
                if (!active) {
                    startRecognition()
                }
                return START_STICKY
            }
            ACTION_START -> {
                accessKey = intent.getStringExtra("accessKey") ?: accessKey
                appKey = intent.getStringExtra("appKey") ?: appKey
                if (accessKey.isBlank() || appKey.isBlank()) {
                    EventBridge.sendEvent(
                        mapOf(
                            "type" to "error",
                            "code" to -1,
                            "message" to "missing access key or app key",
                        ),
                    )
                    // START_NOT_STICKY keeps the system from recreating the service after it is
                    // stopped here.
                    stopSelf()
                    return START_NOT_STICKY
                }
                // When a session is already active, this intent changes neither the notification
                // nor the session.
                if (!active) {
                    EventBridge.ttsEnabled = true
                    startForegroundNotification()
                    startRecognition()
                }
                return START_STICKY
            }
            ACTION_APP_FOREGROUND -> {
                // onCreate and the start actions set ttsEnabled, and onDestroy clears it. The
                // notification is removed while the app is visible and posted again on
                // ACTION_APP_BACKGROUND.
                if (EventBridge.ttsEnabled) {
                    EventBridge.sendEvent(mapOf("type" to "log", "message" to "service app foreground"))
                    stopForeground(STOP_FOREGROUND_REMOVE)
                }
                return START_STICKY
            }
            ACTION_APP_BACKGROUND -> {
                if (EventBridge.ttsEnabled) {
                    EventBridge.sendEvent(mapOf("type" to "log", "message" to "service app background"))
                    startForegroundNotification()
                }
                return START_STICKY
            }
            // Ends the session but keeps the service and its notification for a later
            // ACTION_START_SESSION.
            ACTION_STOP_SESSION -> {
                stopRecognition()
                return START_STICKY
            }
            ACTION_SHUTDOWN, ACTION_STOP -> {
                stopRecognition()
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
                return START_STICKY
            }
            ACTION_TTS_PLAY -> {
                val path = intent.getStringExtra("ttsPath").orEmpty()
                // playTts returns false when no session is active, when the path is blank (as when
                // the extra is missing), or when player setup throws.
                if (!playTts(path)) {
                    EventBridge.sendEvent(
                        mapOf(
                            "type" to "tts_error",
                            "message" to "play_tts_failed",
                        ),
                    )
                }
                return START_STICKY
            }
            ACTION_TTS_STOP -> {
                // Blocks this call until the main thread has released the player.
                runOnMainThread { cleanupTtsPlayback() }
                return START_STICKY
            }
        }
        return START_STICKY
    }

    /**
     * Each call posts under the same NOTIFICATION_ID, so repeats replace the notification rather
     * than adding one. On Q a type of 0 is passed, and from R the microphone type.
     */
    fun startForegroundNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannels.asrChannel())
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_headset)
            .setContentTitle("示例应用正在后台识别")
            .setContentText("ASR 服务运行中")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                } else {
                    0
                }
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    fun startRecognition() {
        active = true
        EventBridge.asrEnabled = true
        // Counters and timestamps reset here, so an earlier session's errors and activity cannot
        // trigger this session's timeout.
        retryCount.set(0)
        errorCount.set(0)
        lastAudioMillis = 0
        lastActivityMillis = 0
        pendingCount = 0
        // The timeout task is removed before it is posted, so repeated starts never run two check
        // chains; the first check runs 5 s later.
        mainHandler.removeCallbacks(timeoutTask)
        mainHandler.postDelayed(timeoutTask, 5000)
        connectWebSocket()
    }

    fun connectWebSocket() {
        // Does nothing when the session is inactive or a socket is already open. sessionStarted is
        // set before the socket exists, so a second call during the connect is also ignored.
        if (active && !sessionStarted) {
            sessionStarted = true
            // The current milliseconds make the request id differ for each connection.
            val headers = mapOf(
                "X-Api-Resource-Id" to "volc.seedasr.sauc.duration",
                "X-Api-Request-Id" to "native_service_${System.currentTimeMillis()}",
                "X-Api-Access-Key" to accessKey,
                "X-Api-App-Key" to appKey,
            )
            val builder = Request.Builder()
                .url(endpointUrl)
            for ((name, value) in headers) {
                builder.addHeader(name, value)
            }
            EventBridge.sendEvent(
                mapOf(
                    "type" to "log",
                    "message" to "asr_preflight language=${language ?: "auto"} wsSuffix=async",
                ),
            )
            // The listener is built with this service, and OkHttp calls it on its own threads.
            webSocket = client.newWebSocket(builder.build(), AsrWebSocketListener(this))
        }
    }

    /**
     * runOnMainThread blocks until the lambda has run, so played holds the lambda's result at
     * return. A true result means prepareAsync was queued, not that sound has started.
     */
    fun playTts(path: String): Boolean {
        if (active && !path.isBlank()) {
            var played = false
            runOnMainThread {
                played = try {
                    // The previous player is released first, so at most one player exists.
                    cleanupTtsPlayback()
                    val player = MediaPlayer()
                    // Stored at once, so a failed setDataSource or prepare still releases it below.
                    mediaPlayer = player
                    player.setOnPreparedListener(MediaPlayerPreparedListener(this, player))
                    player.setOnCompletionListener(CompletionListener(0, this))
                    player.setOnErrorListener(ErrorListener(0, this))
                    player.setDataSource(path)
                    player.prepareAsync()
                    true
                } catch (e: Exception) {
                    cleanupTtsPlayback()
                    false
                }
            }
            return played
        }
        return false
    }

    /**
     * Must run on the main thread; callers wrap it in runOnMainThread, and playTts calls it from
     * inside one.
     */
    fun cleanupTtsPlayback() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    fun startRecorder() {
        // The communication route is set before the recorder opens. When a Bluetooth SCO or BLE
        // headset input is listed, the recorder prefers it; otherwise it uses the default
        // VOICE_COMMUNICATION input.
        val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        this.audioManager = audioManager
        ensureAudioRoute(audioManager, "start_recorder_loop")
        val bluetoothMic = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            .firstOrNull { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || it.type == AudioDeviceInfo.TYPE_BLE_HEADSET }
        // 16000 Hz mono 16-bit PCM. The buffer is twice the minimum and never below 3200 bytes.
        val bufferSize = maxOf(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2, 3200)
        // At 16000 samples per second and 2 bytes each, 3200 bytes hold 100 ms. A minimum of 1280
        // would give 2560, which is raised to 3200, and a negative error result also yields 3200.
        val record = AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        if (bluetoothMic != null) {
            record.setPreferredDevice(bluetoothMic)
        }
        record.startRecording()
        audioRecord = record
        // running is true before the thread starts, so the loop's first check passes.
        running = true
        // DispatchRunnable kind 17 is the capture loop: it reads, meters and sends while running.
        val thread = Thread(DispatchRunnable(this, 17, record))
        thread.name = "AsrFgRecordThread"
        thread.start()
        recordThread = thread
    }

    /** DispatchRunnable kind 16 releases the recorder and starts a new one on the main thread. */
    fun recoverRecorder(reason: String) {
        // Because the work is posted, any thread can call this, and the restart itself always runs
        // on the main thread.
        mainHandler.post(DispatchRunnable(this, 16, reason))
    }

    fun sendText(text: String) {
        // Dropped while inactive or paused. Otherwise the text goes out UTF-8 encoded,
        // gzip-compressed and not marked last, from a new thread.
        if (!active || paused) return
        Thread {
            webSocket?.send(buildFrame(sequenceNumber.incrementAndGet(), text.encodeToByteArray(), false).toByteString())
        }.start()
    }

    fun stopRecognition() {
        // active and sessionStarted are cleared first, so timeoutTask, sendText, playTts and
        // connectWebSocket stop acting while teardown runs.
        active = false
        EventBridge.asrEnabled = false
        sessionStarted = false
        // Removes every pending callback or message posted with the "ws_reconnect" token.
        mainHandler.removeCallbacksAndMessages("ws_reconnect")
        mainHandler.removeCallbacks(timeoutTask)
        runOnMainThread { cleanupTtsPlayback() }
        // The recorder is released before the route is reset, so recording has already stopped
        // when SCO and the mode change.
        releaseRecorder()
        audioManager?.let { resetAudioRoute(it) }
        audioManager = null
        try {
            // The final frame carries the next, unused number. buildFrame negates it, so after
            // frame 42 it carries -43.
            val last = sequenceNumber.get()
            webSocket?.send(buildFrame(last, ByteArray(0), true).toByteString())
        } catch (e: Exception) {}
        // Each step has its own try, so a failed send still lets close run and webSocket is still
        // cleared.
        try {
            // 1000 is the normal-closure status code of the WebSocket standard.
            webSocket?.close(1000, "stop")
        } catch (e: Exception) {}
        webSocket = null
    }

    fun releaseRecorder() {
        // running is cleared first so the capture loop stops, and the field is emptied before stop
        // so later callers no longer get this recorder.
        running = false
        val record = audioRecord
        audioRecord = null
        if (record != null) {
            try {
                record.stop()
            } catch (e: Exception) { }
        }
        try {
            // Release comes only after the capture thread has had up to 350 ms to leave its loop.
            // An exception at any step is ignored, so the next step still runs.
            recordThread?.join(350)
        } catch (e: Exception) { }
        recordThread = null
        if (record != null) {
            try {
                record.release()
            } catch (e: Exception) { }
        }
    }

    fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs inline, which avoids waiting on a latch that only the
        // main thread could release.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
            return
        }
        val latch = CountDownLatch(1)
        // DispatchRunnable kind 15 runs the action and releases the latch even if it throws.
        mainHandler.post(DispatchRunnable(ServiceAction { action() }, 15, latch))
        // Waits with no timeout until the main thread has run the action.
        latch.await()
    }

    companion object {
        @JvmField
        @Volatile
        var instance: AsrForegroundService? = null

        /** The recognition WebSocket's URL; runs and tests point it at a server on this machine. */
        @JvmField
        @Volatile
        var endpointUrl = "wss://openspeech.bytedance.com/api/v3/sauc/bigmodel_async"

        private const val CHANNEL_ID = "asr_foreground_channel"
        private const val NOTIFICATION_ID = 9321
        private const val ACTION_START = "com.zenberio.viipractice.asr.START"
        private const val ACTION_STOP = "com.zenberio.viipractice.asr.STOP"
        private const val ACTION_PREPARE = "com.zenberio.viipractice.asr.PREPARE"
        private const val ACTION_START_SESSION = "com.zenberio.viipractice.asr.START_SESSION"
        private const val ACTION_STOP_SESSION = "com.zenberio.viipractice.asr.STOP_SESSION"
        private const val ACTION_SHUTDOWN = "com.zenberio.viipractice.asr.SHUTDOWN"
        private const val ACTION_APP_FOREGROUND = "com.zenberio.viipractice.asr.APP_FOREGROUND"
        private const val ACTION_APP_BACKGROUND = "com.zenberio.viipractice.asr.APP_BACKGROUND"
        private const val ACTION_TTS_PLAY = "com.zenberio.viipractice.asr.TTS_PLAY"
        private const val ACTION_TTS_STOP = "com.zenberio.viipractice.asr.TTS_STOP"

        fun ensureAudioRoute(
            audioManager: AudioManager,
            reason: String,
        ) {
            // Each setting has its own try, so one rejected call does not skip the rest. Mode and
            // speaker are set even when no Bluetooth device exists.
            try { audioManager.mode = AudioManager.MODE_IN_COMMUNICATION } catch (e: Exception) {}
            try { audioManager.isSpeakerphoneOn = false } catch (e: Exception) {}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    // From S onward, the first Bluetooth SCO or BLE headset among the available
                    // communication devices becomes the communication device.
                    val bluetoothCommunicationDevice = audioManager.availableCommunicationDevices.firstOrNull { device ->
                        device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                            device.type == AudioDeviceInfo.TYPE_BLE_HEADSET
                    }
                    if (bluetoothCommunicationDevice != null) {
                        audioManager.setCommunicationDevice(bluetoothCommunicationDevice)
                    }
                } catch (e: Exception) {}
            }
            // SCO is started on every API level, after the S-only device choice.
            try { audioManager.startBluetoothSco() } catch (e: Exception) {}
            try { audioManager.isBluetoothScoOn = true } catch (e: Exception) {}
            EventBridge.sendEvent(
                mapOf(
                    "type" to "log",
                    "message" to "route ensured: $reason",
                ),
            )
        }

        /**
         * Undoes ensureAudioRoute: SCO off, no communication device, normal mode. Each call has its
         * own try so one failure does not skip the rest.
         */
        fun resetAudioRoute(audioManager: AudioManager) {
            try { audioManager.isBluetoothScoOn = false } catch (e: Exception) {}
            try { audioManager.stopBluetoothSco() } catch (e: Exception) {}
            try { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) audioManager.clearCommunicationDevice() } catch (e: Exception) {}
            try { audioManager.mode = AudioManager.MODE_NORMAL } catch (e: Exception) {}
        }

        // Binary frame: 4-byte header, sequence (negated on the last packet), payload size, gzip payload.
        @JvmStatic
        fun buildFrame(sequence: Int, payload: ByteArray, isLast: Boolean): ByteArray {
            // isLast changes only the second header byte and the sign of the sequence; the other
            // header bytes are fixed.
            val header = byteArrayOf(
                ((0x1 shl 4) or 0x1).toByte(),
                ((0x2 shl 4) or (if (isLast) 0x3 else 0x1) or 0x20).toByte(),
                ((0x1 shl 4) or 0x1).toByte(),
                0,
            )
            val compressed = gzipCompress(payload)
            // Example: sequence 7 with a payload that compresses to 30 bytes gives 4 + 4 + 4 + 30
            // = 46 bytes, holding 7 and then 30 as big-endian ints after the header. With isLast,
            // -7 is written instead.
            val seq = if (isLast) -sequence else sequence
            return ByteBuffer.allocate(4 + 4 + 4 + compressed.size)
                .order(ByteOrder.BIG_ENDIAN)
                .apply {
                    put(header)
                    putInt(seq)
                    putInt(compressed.size)
                    put(compressed)
                }
                .array()
        }

        @JvmStatic
        fun gzipCompress(data: ByteArray): ByteArray {
            val output = ByteArrayOutputStream()
            // use closes the stream, which writes the gzip trailer before the bytes are read. An
            // empty input, like the final frame's, still yields a non-empty gzip stream.
            GZIPOutputStream(output).use { it.write(data) }
            return output.toByteArray()
        }
    }
}
