/*
 * Connects Flutter to native audio, speech recognition and power features. configureFlutterEngine
 * registers six indexed method channels, a device info channel and four event channels, and keeps
 * each event sink in a field or in EventBridge while Dart listens. onCreate registers a recording
 * callback and requests the A2DP and headset profile proxies. The other methods take a snapshot of
 * the audio route and start AsrForegroundService with PREPARE or START_SESSION intents after
 * preparing the audio route. They also keep at most one session wake lock.
 */
package com.zenberio.viipractice

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import app.bridge.DeviceInfoHandler
import app.bridge.DeviceNameMapper
import app.bridge.EventBridge
import app.bridge.NativeMethodHandler
import app.bridge.PcmSink
import app.bridge.ProfileListener
import app.bridge.RecordingConfigCallback
import app.update.Updater
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * The app's start: registers the native channels with Flutter and tracks the audio route, the
 * Bluetooth profiles and the session wake lock.
 */
class MainActivity : FlutterActivity() {
    /**
     * Java classes read and assign these sinks directly; each one is null while no Dart listener
     * is attached to its event channel.
     */
    @JvmField
    var installStateSink: EventChannel.EventSink? = null
    @JvmField
    var downloadProgressSink: EventChannel.EventSink? = null
    @JvmField
    var recordingRouteSink: EventChannel.EventSink? = null
    var updater: Updater? = null
    @JvmField
    var a2dpProfile: BluetoothProfile? = null
    @JvmField
    var headsetProfile: BluetoothProfile? = null
    /**
     * collectAudioRouteState reports these summaries as they stand; they start as empty strings.
     */
    @JvmField
    var bluetoothA2dpSummary = ""
    @JvmField
    var bluetoothHeadsetSummary = ""
    @JvmField
    val logTag = "MainActivity"
    /**
     * The session wake lock currently held, or null; the acquire and release methods keep it to a
     * single lock.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        // Each channel's handler receives its position in this list, 0 for audio_route up to 5 for
        // power_guard, so reordering or inserting names changes the index a channel's handler
        // sees.
        val methodChannels = listOf("audio_route", "installer", "recorder", "flutter_runtime_fg", "device_runtime", "power_guard")
        methodChannels.forEachIndexed { index, name ->
            MethodChannel(messenger, "$CHANNEL_PREFIX$name").setMethodCallHandler(NativeMethodHandler(this, index))
        }
        MethodChannel(messenger, "${CHANNEL_PREFIX}device_info").setMethodCallHandler(DeviceInfoHandler())
        // SinkHandler stores the sink when Dart starts listening and clears it on cancel;
        // ReconnectRunnable reads EventBridge.eventSink and drops events while it is null.
        EventChannel(messenger, "${CHANNEL_PREFIX}asr_events").setStreamHandler(SinkHandler { EventBridge.eventSink = it })
        EventChannel(messenger, "${CHANNEL_PREFIX}install_state").setStreamHandler(SinkHandler { installStateSink = it })
        EventChannel(messenger, "${CHANNEL_PREFIX}download_progress").setStreamHandler(SinkHandler { downloadProgressSink = it })
        EventChannel(messenger, "${CHANNEL_PREFIX}recording_route").setStreamHandler(SinkHandler { recordingRouteSink = it })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PcmSink.context = applicationContext
        val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A null handler means the callbacks arrive on the main looper.
        am.registerAudioRecordingCallback(RecordingConfigCallback(this, am), null)
        // The nullable cast allows for a missing Bluetooth service, and a device without an
        // adapter gets no profile proxies.
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        // Here index 0 goes with A2DP and index 1 with HEADSET.
        adapter?.getProfileProxy(this, ProfileListener(this, 0), BluetoothProfile.A2DP)
        adapter?.getProfileProxy(this, ProfileListener(this, 1), BluetoothProfile.HEADSET)
    }

    fun collectAudioRouteState(am: AudioManager): Any? {
        // A linked map keeps the keys in this insertion order; inputs and outputs are mapped with
        // DeviceNameMapper modes 0 and 1.
        val state = linkedMapOf<String, Any?>(
            "mode" to am.mode,
            "speakerphoneOn" to am.isSpeakerphoneOn,
            "bluetoothScoOn" to am.isBluetoothScoOn,
            "inputs" to am.getDevices(AudioManager.GET_DEVICES_INPUTS).map(DeviceNameMapper(this, 0)),
            "outputs" to am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map(DeviceNameMapper(this, 1)),
            "a2dpDevices" to bluetoothA2dpSummary,
            "headsetDevices" to bluetoothHeadsetSummary,
        )
        // communicationDevice exists from API 31; below that the key is absent, and on newer
        // devices its value is null when no device is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            state["communicationDevice"] = am.communicationDevice?.let { describeDevice(this, it) }
        }
        return state
    }

    fun prepareAsr(accessKey: String, appKey: String): Any? {
        val intent = Intent(this, AsrForegroundService::class.java)
        intent.action = "com.zenberio.viipractice.asr.PREPARE"
        putKeys(intent, accessKey, appKey)
        // startForegroundService only delivers the intent, so the true returned below means the
        // request was sent, not that preparation succeeded.
        startForegroundService(intent)
        return true
    }

    fun startAsrSession(am: AudioManager, accessKey: String, appKey: String, language: String?, enableNonstream: Boolean?, vadSegmentDuration: Int?): Any? {
        // The audio route is prepared before the service is asked to start the session.
        beginBluetoothSco(am)
        val intent = Intent(this, AsrForegroundService::class.java)
        intent.action = "com.zenberio.viipractice.asr.START_SESSION"
        putKeys(intent, accessKey, appKey)
        // Arguments that Dart left out are not put in the intent at all, so the service finds no
        // extra rather than a null.
        if (language != null) intent.putExtra("language", language)
        if (enableNonstream != null) intent.putExtra("enableNonstream", enableNonstream)
        if (vadSegmentDuration != null) intent.putExtra("vadSegmentDuration", vadSegmentDuration)
        startForegroundService(intent)
        return true
    }

    /** An empty key is left out, so the service keeps the one it has. */
    private fun putKeys(intent: Intent, accessKey: String, appKey: String) {
        if (accessKey.isNotEmpty()) intent.putExtra("accessKey", accessKey)
        if (appKey.isNotEmpty()) intent.putExtra("appKey", appKey)
    }

    /** Holds a partial wake lock for the session; a new acquire replaces the one held. */
    fun acquireSessionWakeLock(tag: String, timeoutMs: Long): Any? {
        // Releasing first means a second acquire never leaves the earlier lock held.
        releaseSessionWakeLock("reacquire")
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        val lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "viipractice:$tag")
        // Because the lock is not reference-counted, one release frees it no matter how often
        // acquire ran.
        lock.setReferenceCounted(false)
        // The lock frees itself after timeoutMs; for example, 600000 ends it after ten minutes if
        // it is not released first.
        lock.acquire(timeoutMs)
        wakeLock = lock
        return true
    }

    fun releaseSessionWakeLock(reason: String) {
        val lock = wakeLock ?: return
        // Clearing the field first makes a repeated release a no-op that logs nothing.
        wakeLock = null
        // The timeout may already have freed the lock, so release only runs while it is still
        // held.
        if (lock.isHeld) lock.release()
        Log.i(logTag, "wake lock released: $reason")
    }

    private class SinkHandler(val assign: (EventChannel.EventSink?) -> Unit) : EventChannel.StreamHandler {
        /**
         * A null sink passed here is stored as it is.
         */
        override fun onListen(arguments: Any?, events: EventChannel.EventSink?) = assign(events)

        override fun onCancel(arguments: Any?) = assign(null)
    }

    companion object {
        private const val CHANNEL_PREFIX = "com.zenberio.viipractice/"

        @JvmStatic
        fun describeDevice(activity: MainActivity, device: AudioDeviceInfo): String = deviceLabel(device)

        /**
         * Formats as type code, a colon and the product name, e.g. "7:Headset" for a device of
         * type 7.
         */
        private fun deviceLabel(device: AudioDeviceInfo) = "${device.type}:${device.productName}"

        @JvmStatic
        fun describeProfileDevices(profile: BluetoothProfile): String =
            // Listing the devices needs BLUETOOTH_CONNECT too (Android 12+); without it none are listed.
            (try { profile.connectedDevices } catch (e: SecurityException) { emptyList() }).joinToString(",") { device ->
                // The name needs BLUETOOTH_CONNECT; without it the address stands in.
                val name = try { device.name } catch (e: SecurityException) { null }
                name ?: device.address
            }

        /** The active recording configurations, each with its source, session and device. */
        @JvmStatic
        fun recordingState(am: AudioManager): Any? {
            val configs = am.activeRecordingConfigurations.map { config ->
                mapOf(
                    "source" to config.clientAudioSource,
                    "sessionId" to config.clientAudioSessionId,
                    "device" to config.audioDevice?.let { deviceLabel(it) },
                )
            }
            // "recording" is true when at least one configuration is active; a configuration
            // without an audio device gets a null "device".
            return mapOf("recording" to configs.isNotEmpty(), "configs" to configs)
        }

        @JvmStatic
        fun beginBluetoothSco(am: AudioManager) {
            AsrForegroundService.ensureAudioRoute(am, "prepare_bluetooth_sco")
        }

        /** Undoes beginBluetoothSco as the service's stopRecognition does. */
        @JvmStatic
        fun endBluetoothSco(am: AudioManager) {
            AsrForegroundService.resetAudioRoute(am)
        }

        /**
         * The Zhuoyitong container names itself in the build properties an app can read, so this
         * is true when any of them mentions it.
         */
        @JvmStatic
        fun isRunningInContainer(): Any? {
            val props = listOf(Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.PRODUCT, Build.DEVICE, Build.FINGERPRINT, Build.HARDWARE)
            // A null build property counts as no match, and the match ignores case.
            return props.any { it?.contains("zhuoyitong", ignoreCase = true) == true }
        }
    }
}
