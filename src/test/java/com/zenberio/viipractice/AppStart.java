/*
 * Runs the whole app as one Robolectric test. A local RecognitionServer is started and its URL is
 * handed to AsrForegroundService, and the shadowed device state is set. After that, each script
 * line becomes a Host setting, a time step or a channel call whose result is printed. parse and
 * plain turn each argument into what a channel receives from Dart: plain maps, lists and values,
 * or a file's raw bytes.
 */
package com.zenberio.viipractice;

import android.os.Environment;
import asrserver.RecognitionServer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The program's start, run as the README says: starts the recognition stand-in on 127.0.0.1,
 * builds MainActivity and plays the Dart side from the calls file named by -Dcalls, one call a
 * line ("channel method json-args", "wait MS", "microphone on|off", an argument "@path" is that
 * file's bytes).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        RecognitionServer server = new RecognitionServer();
        server.setListener(line -> System.out.println("server " + line));
        // start() returns the server's endpoint URL. It goes into the static field before the Host
        // is built, so every session the script starts reaches the local server.
        AsrForegroundService.endpointUrl = server.start();
        // The device's state: storage mounted, and the install permission as -DinstallPermission says.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .setCanRequestPackageInstalls(Boolean.getBoolean("installPermission"));
        Host host = new Host(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The split limit of 3 keeps the JSON argument whole even when it has spaces. For
            // example, recorder startRecorder {"a": 1} gives the parts recorder, startRecorder and
            // {"a": 1}. A blank line trims to an empty string, which the next check skips.
            String[] parts = line.trim().split("\\s+", 3);
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            if (parts[0].equals("microphone")) {
                // Any word other than "on" turns the microphone off, so the Host's reads give 0
                // bytes.
                host.microphone = parts[1].equals("on");
                continue;
            }
            if (parts[0].equals("wait")) {
                // Host.pass moves the main looper and real time forward together in 10 ms steps,
                // so "wait 250" runs 25 steps.
                host.pass(Long.parseLong(parts[1]));
                continue;
            }
            // A line with only a channel and a method sends null arguments.
            Object arguments = parts.length < 3 ? null : parse(parts[2]);
            System.out.println(parts[0] + "." + parts[1] + " -> " + host.call(parts[0], parts[1], arguments));
        }
        // A last 200 ms lets events and service work already under way finish before the server
        // goes down.
        host.pass(200);
        server.shutdown();
    }

    /**
     * An argument beginning with "@" becomes the named file's bytes, as a byte[]. Anything else is
     * read as one JSON value and converted by plain.
     */
    private static Object parse(String text) throws Exception {
        if (text.startsWith("@")) {
            return Files.readAllBytes(Paths.get(text.substring(1)));
        }
        return plain(new JSONTokener(text).nextValue());
    }

    /**
     * Converts org.json values recursively: objects become HashMaps, arrays become ArrayLists,
     * JSONObject.NULL becomes Java null, and strings, numbers and booleans pass through. For
     * example, {"a":[1,null]} becomes a map from a to the list [1, null].
     */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
