// Stand-in for the speech-recognition WebSocket server, which can't be had here. Built on okhttp's
// MockWebServer: it upgrades every request to a WebSocket, decodes each binary frame as the app
// writes it (4-byte header, big-endian sequence, big-endian size, gzip payload), keeps the frames
// and hands each to a listener. It answers nothing, as the app reads no answer.
package asrserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public final class RecognitionServer {
    /** One received frame: its header, sequence and unpacked payload. */
    public static final class Frame {
        public final byte[] header;
        public final int sequence;
        public final byte[] payload;

        Frame(byte[] header, int sequence, byte[] payload) {
            this.header = header;
            this.sequence = sequence;
            this.payload = payload;
        }

        /** Message type 1 is the start request, whose payload is JSON text. */
        public boolean isRequest() {
            return (header[1] & 0xF0) == 0x10;
        }

        /** The last audio frame has flag bits 0b10 set. */
        public boolean isLast() {
            return (header[1] & 0x02) != 0;
        }

        public String text() {
            return new String(payload, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return "frame seq=" + sequence + " last=" + isLast()
                + (isRequest() ? " request=" + text() : " audio=" + payload.length + " bytes");
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final List<Frame> frames = new ArrayList<>();
    private final List<String> headers = new ArrayList<>();
    private volatile Consumer<String> listener = line -> { };

    public RecognitionServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (frames) {
                    headers.add(request.getHeader("X-Api-App-Key"));
                }
                return new MockResponse().withWebSocketUpgrade(new Socket());
            }
        });
    }

    /** Starts on 127.0.0.1 and returns the ws:// URL to point the app at. */
    public String start() throws IOException {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return "ws://127.0.0.1:" + server.getPort() + "/api/v3/sauc/bigmodel_async";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Receives one line per frame and per closed socket. */
    public void setListener(Consumer<String> listener) {
        this.listener = listener;
    }

    public List<Frame> frames() {
        synchronized (frames) {
            return new ArrayList<>(frames);
        }
    }

    /** The app key header of each connection, in order. */
    public List<String> appKeys() {
        synchronized (frames) {
            return new ArrayList<>(headers);
        }
    }

    public static Frame decode(byte[] data) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] header = new byte[4];
        buffer.get(header);
        int sequence = buffer.getInt();
        byte[] compressed = new byte[buffer.getInt()];
        buffer.get(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            in.transferTo(out);
        }
        return new Frame(header, sequence, out.toByteArray());
    }

    private final class Socket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                Frame frame = decode(bytes.toByteArray());
                synchronized (frames) {
                    frames.add(frame);
                }
                listener.accept(frame.toString());
            } catch (IOException e) {
                listener.accept("bad frame: " + e);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, reason);
            listener.accept("socket closed " + code + "/" + reason);
        }
    }
}
