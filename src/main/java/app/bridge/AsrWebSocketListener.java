/*
 * Runs the service's WebSocket session lifecycle. On open it sends one binary start frame carrying
 * the audio format and the request options, then starts the recorder if none exists. On failure or
 * close it clears the service's socket and session flag and, while the service is active,
 * schedules one reconnect 1500 ms later on the main handler. All state lives on the shared
 * AsrForegroundService fields, and the listener keeps none of its own.
 */
package app.bridge;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import android.os.Handler;
import android.os.SystemClock;

import app.ui.ReconnectRunnable;

import com.zenberio.viipractice.AsrForegroundService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsrWebSocketListener extends WebSocketListener {
    public final AsrForegroundService service;

    public AsrWebSocketListener(AsrForegroundService service) {
        this.service = service;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        try {
            // Listener callbacks can't throw checked exceptions, so a JSON error is rethrown as an
            // unchecked one.
            sendStartRequest(webSocket);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public final void sendStartRequest(WebSocket webSocket) throws JSONException {
        // Cleared on each open, so a new connection starts with no session.
        service.sessionStarted = false;
        EventBridge.sendEvent(MapsKt.mapOf(
                new Pair("type", "log"),
                new Pair("message", "service ws open")
        ));
        // The counter is reset to 1 and this frame takes 1, leaving 2 for the frames that follow.
        service.sequenceNumber.set(1);

        int sequence = service.sequenceNumber.getAndIncrement();
        // 4-byte frame header
        byte[] header = new byte[] {17, 17, 17, 0};

        JSONObject payload = new JSONObject();

        JSONObject user = new JSONObject();
        user.put("uid", "flutter_user_001");
        payload.put("user", user);

        JSONObject audio = new JSONObject();
        audio.put("format", "pcm");
        audio.put("codec", "raw");
        audio.put("rate", 16000);
        audio.put("bits", 16);
        audio.put("channel", 1);
        payload.put("audio", audio);

        JSONObject requestObj = new JSONObject();
        requestObj.put("model_name", "bigmodel");
        requestObj.put("enable_punc", true);
        requestObj.put("enable_ddc", true);
        requestObj.put("show_utterances", true);
        requestObj.put("result_type", "single");
        requestObj.put("show_speech_rate", true);
        requestObj.put("enable_lid", true);
        requestObj.put("enable_itn", false);
        requestObj.put("enable_nonstream", service.enableNonstream);

        // vad_segment_duration is sent only when set; language only when non-null and not blank.
        Number vadDuration = service.vadSegmentDuration;
        if (vadDuration != null) {
            requestObj.put("vad_segment_duration", vadDuration.intValue());
        }
        String language = service.language;
        if (language != null && !StringsKt.isBlank(language)) {
            requestObj.put("language", language);
        }
        payload.put("request", requestObj);

        String payloadText = payload.toString();
        byte[] payloadBytes = payloadText.getBytes(Charsets.UTF_8);

        byte[] compressedPayload = AsrForegroundService.gzipCompress(payloadBytes);
        // The frame is the 4 header bytes, then the sequence and the compressed length as
        // big-endian 4-byte ints, then the payload; a 300-byte payload makes a 312-byte frame.
        ByteBuffer buffer = ByteBuffer.allocate(12 + compressedPayload.length);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(header);
        buffer.putInt(sequence);
        buffer.putInt(compressedPayload.length);
        buffer.put(compressedPayload);
        byte[] frame = buffer.array();
        webSocket.send(ByteString.of(frame));

        // The recorder is started only when none exists, so a reconnect keeps a recorder that is
        // already running.
        if (service.audioRecord == null) {
            service.startRecorder();
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        service.webSocket = null;
        service.sessionStarted = false;
        EventBridge.sendEvent(MapsKt.mapOf(
                new Pair("type", "log"),
                new Pair("message", "service ws failure: " + t.getMessage())
        ));
        if (service.active) {
            Handler mainHandler = service.mainHandler;
            // Pending callbacks tagged with this token are removed first, so repeated failures
            // leave at most one reconnect queued, due 1500 ms after the latest failure.
            mainHandler.removeCallbacksAndMessages("ws_reconnect");
            mainHandler.postAtTime(new ReconnectRunnable(11, service), "ws_reconnect", SystemClock.uptimeMillis() + 1500L);
        }
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        service.webSocket = null;
        service.sessionStarted = false;
        EventBridge.sendEvent(MapsKt.mapOf(
                new Pair("type", "log"),
                new Pair("message", "service ws closed: " + code + "/" + reason)
        ));
        if (service.active) {
            Handler mainHandler = service.mainHandler;
            // Uses the same single-pending-reconnect scheduling as onFailure, so a close followed
            // by a failure still queues only one.
            mainHandler.removeCallbacksAndMessages("ws_reconnect");
            mainHandler.postAtTime(new ReconnectRunnable(11, service), "ws_reconnect", SystemClock.uptimeMillis() + 1500L);
        }
    }
}
