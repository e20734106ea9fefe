// Stand-in for the audio-capture plugin's encoder: it takes the PCM chunks of a capture.
package encoder;

public interface AudioChunkSink {
    void start();

    void write(byte[] chunk);
}
