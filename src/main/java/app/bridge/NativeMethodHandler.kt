/*
 * Routes calls from Flutter method channels to native Android work, with one branch chosen by the
 * index fixed when the handler is built. Each branch reads `call.method` and an optional argument
 * map and fills defaults for missing values. It then acts through `MainActivity` members, service
 * intents, the updater stored on the activity, the `PcmSink` singleton or the static
 * `AsrForegroundService.instance`, and replies through `result` with success, an error code or
 * `notImplemented`. Download progress also flows through `activity.installStateSink`, and recorder
 * state is read from `EventBridge`, so those objects carry state beyond a single call.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.model.UpdateInfo
import app.update.DownloadConfig
import app.update.DownloadThread
import app.update.Updater
import com.zenberio.viipractice.AsrForegroundService
import com.zenberio.viipractice.FlutterRuntimeForegroundService
import com.zenberio.viipractice.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 单个 MethodChannel 的 MethodCallHandler 实现。
 * 按 channel 类型分发。
 */
class NativeMethodHandler(
    private val activity: MainActivity,
    private val handlerIndex: Int
) : MethodChannel.MethodCallHandler {

    /**
     * The index, not the channel name, selects the branch, so each instance must be registered on
     * the channel whose methods match its index; any index outside 0 to 4, including negative
     * ones, falls through to the power-guard branch.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (handlerIndex) {
            0 -> handleAudioRouteCall(call, result)
            1 -> handleInstallerCall(call, result)
            2 -> handleRecorderCall(call, result)
            3 -> handleFlutterRuntimeCall(call, result)
            4 -> handleDeviceRuntimeCall(call, result)
            else -> handlePowerGuardCall(call, result)
        }
    }

    // handler 0: 音频路由
    private fun handleAudioRouteCall(call: MethodCall, result: MethodChannel.Result) {
        // A fresh `AudioManager` is looked up on every call and passed into the `MainActivity`
        // helpers, so this handler keeps no audio state of its own.
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (call.method) {
            "getAudioRoute" -> result.success(activity.collectAudioRouteState(am))
            "getCurrentRecordingRoute" -> result.success(MainActivity.recordingState(am))
            "prepareBluetoothScoCapture" -> {
                // Failures while starting or stopping SCO become `result.error` replies, which the
                // Dart side receives as a `PlatformException` carrying the exception message.
                try {
                    MainActivity.beginBluetoothSco(am)
                    result.success(true)
                } catch (exc: Exception) {
                    result.error("SCO_PREPARE_FAILED", exc.message, null)
                }
            }
            "releaseBluetoothScoCapture" -> {
                try {
                    MainActivity.endBluetoothSco(am)
                    result.success(true)
                } catch (exc: Exception) {
                    result.error("SCO_RELEASE_FAILED", exc.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    // handler 1: 安装器
    private fun handleInstallerCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openInstallPermission" -> {
                // The `package:` URI scopes the unknown-sources settings screen to this app. The
                // reply is sent as soon as the screen is launched, so this call tells Dart nothing
                // about what the user chose there.
                val packageUri = Uri.parse("package:${activity.packageName}")
                activity.startActivityForResult(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri),
                    10001
                )
                result.success(null)
            }
            "startDownload" -> {
                // Arguments that are missing or are not a map end the call with `ARG_ERROR` before
                // any state event is emitted.
                val args = call.arguments as? Map<*, *>
                if (args == null) { result.error("ARG_ERROR", "Invalid args", null); return }
                // `download_requested` is emitted before the URLs are checked, so a listener may
                // see it followed directly by `download_error`.
                activity.installStateSink?.success(
                    mapOf(Pair("state", "download_requested"))
                )
                val fileName = args["fileName"]?.toString() ?: "update.apk"
                val md5 = args["md5"]?.toString() ?: ""
                val versionName = args["versionName"]?.toString() ?: ""
                // `fileSize` accepts any numeric type, for example an Int 1048576 becomes
                // 1048576L. A string or an absent value gives 0.
                val fileSize = (args["fileSize"] as? Number)?.toLong() ?: 0L
                val desc = args["desc"]?.toString() ?: ""
                // Null list entries are dropped and other entries pass through `toString()`, so a
                // list like [null, "u1"] yields ["u1"].
                val urls = (args["urls"] as? List<*>)
                    ?.mapNotNull { it?.toString() }
                    ?: emptyList()

                // An empty URL list is reported through the install event sink rather than
                // `result.error`, and the method call still completes normally with null.
                if (urls.isEmpty()) {
                    activity.installStateSink?.success(
                        mapOf(
                            Pair("state", "download_error"),
                            Pair("message", "empty_urls")
                        )
                    )
                    result.success(null)
                    return
                }

                val info = UpdateInfo()
                info.fileName = fileName
                info.checksum = md5
                info.versionName = versionName
                info.fileSize = fileSize
                info.desc = desc
                // URLs are appended in the order received, which keeps the caller's ordering in
                // `fullUrls`.
                for (url in urls) {
                    info.fullUrls.add(url)
                }

                // This config only takes effect when a new `Updater` is created below. An updater
                // that already exists keeps the config it was built with, so these settings do not
                // reach later downloads.
                val config = DownloadConfig()
                config.forceFull = true
                config.installMode = 1
                config.fileName = fileName
                config.patchEnabled = false

                if (activity.updater == null) {
                    activity.updater = Updater(activity, config)
                }
                // The observer is replaced on every download request, even when the updater is
                // reused.
                activity.updater?.observer = InstallErrorReporter(activity)
                activity.updater?.apply {
                    cancelled = true
                    this.info = info
                    // A new `DownloadThread` is created and started on every request, and its
                    // reference replaces the previous one held by the updater.
                    downloadThread = DownloadThread(this).also { it.start() }
                }
                result.success(null)
            }
            "cancelDownload" -> {
                // When no updater exists this does nothing, and the reply is null either way.
                activity.updater?.cancelled = true
                result.success(null)
            }
            "installApk" -> {
                // Like `cancelDownload`, this is skipped when no updater has been created, and it
                // still replies null.
                activity.updater?.installApk()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    // handler 2: 录音机
    private fun handleRecorderCall(call: MethodCall, result: MethodChannel.Result) {
        val am = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (call.method) {
            "prepareRecorderService" -> {
                try {
                    // Missing or non-map arguments give empty key strings rather than an error.
                    val args = call.arguments as? Map<*, *>
                    val accessKey = args?.get("accessKey")?.toString() ?: ""
                    val appKey = args?.get("appKey")?.toString() ?: ""
                    result.success(activity.prepareAsr(accessKey, appKey))
                } catch (exc: Exception) {
                    result.error("NATIVE_ASR_PREPARE_FAILED", exc.message, null)
                }
            }
            "startRecorder" -> {
                try {
                    val args = call.arguments as? Map<*, *>
                    val accessKey = args?.get("accessKey")?.toString() ?: ""
                    val appKey = args?.get("appKey")?.toString() ?: ""
                    // `language`, `enableNonstream` and `vadSegmentDuration` stay null when absent
                    // or of the wrong type, which leaves their handling to `startAsrSession`. A
                    // fractional duration such as 1500.7 is truncated to 1500.
                    val language = args?.get("language")?.toString()
                    val enableNonstream = args?.get("enableNonstream") as? Boolean
                    val vadSegmentDuration = (args?.get("vadSegmentDuration") as? Number)?.toInt()
                    result.success(activity.startAsrSession(am, accessKey, appKey, language, enableNonstream, vadSegmentDuration))
                } catch (exc: Exception) {
                    result.error("NATIVE_ASR_START_FAILED", exc.message, null)
                }
            }
            "stopRecorder" -> {
                try {
                    // Stopping goes through an intent to the service rather than through
                    // `instance`, so it is delivered even when no instance reference is held. SCO
                    // is then released from this side.
                    val stopIntent = Intent(activity, AsrForegroundService::class.java)
                    stopIntent.action = "com.zenberio.viipractice.asr.STOP_SESSION"
                    activity.startService(stopIntent)
                    MainActivity.endBluetoothSco(am)
                    result.success(true)
                } catch (exc: Exception) {
                    result.error("NATIVE_ASR_STOP_FAILED", exc.message, null)
                }
            }
            "shutdownRecorderService" -> {
                try {
                    val stopIntent = Intent(activity, AsrForegroundService::class.java)
                    // Shutdown differs from `stopRecorder` only in the action string sent to the
                    // service, and it likewise ends SCO afterwards.
                    stopIntent.action = "com.zenberio.viipractice.asr.SHUTDOWN"
                    activity.startService(stopIntent)
                    MainActivity.endBluetoothSco(am)
                    result.success(true)
                } catch (exc: Exception) {
                    result.error("NATIVE_ASR_SHUTDOWN_FAILED", exc.message, null)
                }
            }
            "getRecorderState" -> {
                // `running` mirrors `EventBridge.asrEnabled`, and `hasSink` reports whether a Dart
                // event listener is currently attached.
                result.success(
                    mapOf(
                        Pair("running", EventBridge.asrEnabled),
                        Pair("hasSink", EventBridge.eventSink != null)
                    )
                )
            }
            "recoverRecorder" -> {
                try {
                    val service = AsrForegroundService.instance
                    val recovered = service?.let {
                        // Recovery is reported as false when there is no service instance or it is
                        // inactive. Only an active service restarts its recorder.
                        if (!it.active) return@let false
                        it.recoverRecorder("flutter_bridge")
                        true
                    } ?: false
                    result.success(recovered)
                } catch (exc: Exception) {
                    result.error("NATIVE_ASR_RECOVER_FAILED", exc.message, null)
                }
            }
            "startPcmTtsSink" -> {
                try {
                    // Any earlier TTS playback is cleaned up through the service's
                    // `runOnMainThread` before a new PCM stream starts; this is skipped when no
                    // service instance exists.
                    AsrForegroundService.instance?.let { service ->
                        service.runOnMainThread { service.cleanupTtsPlayback() }
                    }
                    val args = call.arguments as? Map<*, *>
                    // Each numeric field accepts an Int, any other Number (truncated) or a numeric
                    // string. For example, "48000" gives 48000, while "abc" gives null and so
                    // falls back to 24000. The channel and bit-depth defaults are 1 and 16.
                    val sampleRate = when (val sr = args?.get("sampleRate")) {
                        is Int -> sr
                        is Number -> sr.toInt()
                        is String -> sr.toIntOrNull()
                        else -> null
                    } ?: 24000
                    val channels = when (val ch = args?.get("channels")) {
                        is Int -> ch
                        is Number -> ch.toInt()
                        is String -> ch.toIntOrNull()
                        else -> null
                    } ?: 1
                    val bits = when (val pc = args?.get("bitsPerSample")) {
                        is Int -> pc
                        is Number -> pc.toInt()
                        is String -> pc.toIntOrNull()
                        else -> null
                    } ?: 16
                    // `requestId` and `textLength` have no default and reach `start` as null when
                    // missing or unparsable.
                    val requestId = when (val ri = args?.get("requestId")) {
                        is Int -> ri
                        is Number -> ri.toInt()
                        is String -> ri.toIntOrNull()
                        else -> null
                    }
                    val textLength = when (val tl = args?.get("textLength")) {
                        is Int -> tl
                        is Number -> tl.toInt()
                        is String -> tl.toIntOrNull()
                        else -> null
                    }
                    // These identifiers go through `toString()`, so a numeric trace id arrives as
                    // its decimal text.
                    val ttsTraceId = args?.get("ttsTraceId")?.toString()
                    val recordTime = args?.get("recordTime")?.toString()
                    val speaker = args?.get("speaker")?.toString()
                    result.success(
                        PcmSink.INSTANCE.start(
                            sampleRate, channels, bits,
                            ttsTraceId, requestId, recordTime, textLength, speaker
                        )
                    )
                } catch (exc: Exception) {
                    result.error("NATIVE_TTS_PCM_SINK_START_FAILED", exc.message, null)
                }
            }
            "appendPcmTtsChunk" -> {
                try {
                    // A null or non-`ByteArray` argument appends an empty array instead of
                    // failing, and the reply is whatever `append` returns.
                    val audio = call.arguments as? ByteArray
                    result.success(PcmSink.INSTANCE.append(audio ?: ByteArray(0)))
                } catch (exc: Exception) {
                    result.error("NATIVE_TTS_PCM_SINK_APPEND_FAILED", exc.message, null)
                }
            }
            "finishPcmTtsSink" -> {
                try {
                    result.success(PcmSink.INSTANCE.finish())
                } catch (exc: Exception) {
                    result.error("NATIVE_TTS_PCM_SINK_FINISH_FAILED", exc.message, null)
                }
            }
            "playTts" -> {
                try {
                    // The PCM sink is stopped before file or value playback begins. The argument
                    // `value` is preferred, then `path`, then an empty string, and the reply is
                    // false when no service instance exists.
                    PcmSink.INSTANCE.stop(false)
                    val args = call.arguments as? Map<*, *>
                    val value = args?.get("value")?.toString()
                        ?: args?.get("path")?.toString()
                        ?: ""
                    val started = AsrForegroundService.instance?.playTts(value) ?: false
                    result.success(started)
                } catch (exc: Exception) {
                    result.error("NATIVE_TTS_PLAY_FAILED", exc.message, null)
                }
            }
            "stopTts" -> {
                try {
                    // `stopTts` calls `stop(true)` where `playTts` calls `stop(false)`, and it
                    // also cleans up service playback on the main thread.
                    PcmSink.INSTANCE.stop(true)
                    AsrForegroundService.instance?.let { service ->
                        service.runOnMainThread { service.cleanupTtsPlayback() }
                    }
                    result.success(true)
                } catch (exc: Exception) {
                    result.error("NATIVE_TTS_STOP_FAILED", exc.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    // handler 3: Flutter 前台服务
    private fun handleFlutterRuntimeCall(call: MethodCall, result: MethodChannel.Result) {
        // The try also covers argument parsing. `title` and `text` take their defaults when
        // missing and are used by `start` and `update` but ignored by `stop`.
        try {
            val args = call.arguments as? Map<*, *>
            val title = args?.get("title")?.toString() ?: "实时双语陪练"
            val text = args?.get("text")?.toString() ?: "识别进行中"
            when (call.method) {
                "start" -> {
                    val intent = Intent(activity, FlutterRuntimeForegroundService::class.java)
                    intent.action = "com.zenberio.viipractice.flutter_runtime_fg.START"
                    intent.putExtra("title", title)
                    intent.putExtra("text", text)
                    // From API 26 a service that will run in the foreground must be started with
                    // `startForegroundService`; older versions use plain `startService`.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(intent)
                    } else {
                        activity.startService(intent)
                    }
                    result.success(true)
                }
                "update" -> {
                    // `update` and `stop` use plain `startService`, which delivers the action to a
                    // service that is assumed to be running already.
                    val intent = Intent(activity, FlutterRuntimeForegroundService::class.java)
                    intent.action = "com.zenberio.viipractice.flutter_runtime_fg.UPDATE"
                    intent.putExtra("title", title)
                    intent.putExtra("text", text)
                    activity.startService(intent)
                    result.success(true)
                }
                "stop" -> {
                    val intent = Intent(activity, FlutterRuntimeForegroundService::class.java)
                    intent.action = "com.zenberio.viipractice.flutter_runtime_fg.STOP"
                    activity.startService(intent)
                    result.success(true)
                }
                else -> result.notImplemented()
            }
        } catch (exc: Exception) {
            result.error("FLUTTER_FG_RUNTIME_FAILED", exc.message, null)
        }
    }

    // handler 4: 设备/运行时
    private fun handleDeviceRuntimeCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openBluetoothSettings" -> {
                try {
                    activity.startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                    result.success(null)
                } catch (exc: Exception) {
                    result.error("OPEN_BT_SETTINGS_FAILED", exc.message, null)
                }
            }
            "openLocationSettings" -> {
                try {
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    result.success(null)
                } catch (exc: Exception) {
                    // If the location settings screen cannot be opened, this falls back to the
                    // app's details page. An error is returned only when both fail, and it carries
                    // the fallback's message.
                    try {
                        val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        detailIntent.data = Uri.parse("package:${activity.packageName}")
                        activity.startActivity(detailIntent)
                        result.success(null)
                    } catch (inner: Exception) {
                        result.error("OPEN_LOCATION_SETTINGS_FAILED", inner.message, null)
                    }
                }
            }
            "openBatteryOptimizationSettings" -> {
                try {
                    activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    result.success(null)
                } catch (exc: Exception) {
                    try {
                        // The same two-step fallback as for location settings: the app details
                        // page is tried first, and only its failure yields an error.
                        val detailIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        detailIntent.data = Uri.parse("package:${activity.packageName}")
                        activity.startActivity(detailIntent)
                        result.success(null)
                    } catch (inner: Exception) {
                        result.error("OPEN_BATTERY_SETTINGS_FAILED", inner.message, null)
                    }
                }
            }
            "isLocationServiceEnabled" -> {
                try {
                    // An absent setting reads as `LOCATION_MODE_OFF`, so any mode other than off
                    // reports true.
                    val locationMode = Settings.Secure.getInt(activity.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
                    result.success(locationMode != Settings.Secure.LOCATION_MODE_OFF)
                } catch (exc: Exception) {
                    result.error("GET_LOCATION_SERVICE_STATE_FAILED", exc.message, null)
                }
            }
            "isRunningInZhuoyitong" -> {
                try {
                    // The value from `MainActivity.isRunningInContainer()` is returned unchanged,
                    // and exceptions become an error reply.
                    result.success(MainActivity.isRunningInContainer())
                } catch (exc: Exception) {
                    result.error("GET_ZHUOYITONG_STATE_FAILED", exc.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }

    // handler 5: 电源守护
    private fun handlePowerGuardCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "acquirePartialWakeLock" -> {
                    val args = call.arguments as? Map<*, *>
                    // The timeout accepts an Int, Long, other Number or numeric string, so "60000"
                    // gives 60000L. A missing or unparsable value gives 900000 ms, which is 15
                    // minutes.
                    val timeoutMs = when (val tm = args?.get("timeoutMs")) {
                        is Int -> tm.toLong()
                        is Long -> tm
                        is Number -> tm.toLong()
                        is String -> tm.toLongOrNull()
                        else -> null
                    } ?: 900000L
                    // A blank or missing tag falls back to "session".
                    val tag = args?.get("tag")?.toString()?.takeUnless { it.isBlank() } ?: "session"
                    result.success(activity.acquireSessionWakeLock(tag, timeoutMs))
                }
                "releasePartialWakeLock" -> {
                    val args = call.arguments as? Map<*, *>
                    // The release reason defaults to "unknown", and the reply is null whatever the
                    // release does.
                    val reason = args?.get("reason")?.toString() ?: "unknown"
                    activity.releaseSessionWakeLock(reason)
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        } catch (exc: Exception) {
            // Any exception in either method, including during argument parsing, is reported as
            // `POWER_GUARD_FAILED`.
            result.error("POWER_GUARD_FAILED", exc.message, null)
        }
    }
}
