/*
 * Gives every thread it creates the name SentencePcmSinkWriter.
 */
package app.bridge;

import java.util.concurrent.ThreadFactory;

public final class SentenceWriterThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, "SentencePcmSinkWriter");
    }
}
