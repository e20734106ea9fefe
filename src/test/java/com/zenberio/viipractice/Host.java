package com.zenberio.viipractice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the hosts' part around MainActivity: Android's (services get their start intents, the
 * microphone gives audio at its real pace, the decoder knows the files played) and the Dart
 * side's (method calls and event listeners on the channels).
 */
public final class Host {
    public static final String PREFIX = "com.zenberio.viipractice/";
    public static final String[] EVENT_CHANNELS = {"asr_events", "install_state", "download_progress", "recording_route"};

    public final MainActivity activity;
    public final BinaryMessenger messenger;
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Consumer<String> out;
    /** While false the microphone gives nothing. */
    public volatile boolean microphone = true;
    /** When not 0, the microphone's next read gives this error. */
    public volatile int readError;

    public Host(Consumer<String> out) {
        this.out = out;
        // Silence at 32 bytes a millisecond, as a 16 kHz 16-bit mono microphone gives it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    return 0;
                }
                int error = readError;
                readError = 0;
                return error != 0 ? error : microphone ? size : 0;
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        for (String channel : EVENT_CHANNELS) {
            messenger.listen(PREFIX + channel, null, new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    record("event " + channel + ": " + event);
                }

                @Override
                public void error(String code, String message, Object details) {
                    record("event " + channel + ": error " + code + " " + message);
                }

                @Override
                public void endOfStream() {
                }
            });
        }
    }

    private void record(String line) {
        events.add(line);
        out.accept(line);
    }

    /** Calls a method as Dart does and returns its result, "error CODE: message" or "notImplemented". */
    public Object call(String channel, String method, Object arguments) {
        if (method.equals("playTts") && arguments instanceof Map) {
            Map<?, ?> args = (Map<?, ?>) arguments;
            Object path = args.get("value") != null ? args.get("value") : args.get("path");
            if (path != null && new File(path.toString()).isFile()) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path.toString()), new ShadowMediaPlayer.MediaInfo(500, 0));
            }
        }
        Object[] answer = new Object[1];
        messenger.invokeMethod(PREFIX + channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String code, String message, Object details) {
                answer[0] = "error " + code + ": " + message;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        settle();
        return answer[0];
    }

    /** Runs what is due on the main thread and hands each started service its intent. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            deliver(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void deliver(Intent intent) {
        Class<? extends Service> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
        if (shadowOf(controller.get()).isStoppedBySelf()) {
            controller.destroy();
            services.remove(type);
        }
    }

    /** Ends the services as Android does when the app goes away. */
    public void close() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** Lets time pass for the main thread and the app's own threads. */
    public void pass(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
    }
}
