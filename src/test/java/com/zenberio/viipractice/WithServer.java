package com.zenberio.viipractice;

import asrserver.RecognitionServer;
import org.junit.After;
import org.junit.Before;

/** Tests that run MainActivity with the service pointed at the recognition stand-in. */
abstract class WithServer {
    final RecognitionServer server = new RecognitionServer();
    Host host;

    @Before
    public void startHost() throws Exception {
        AsrForegroundService.endpointUrl = server.start();
        host = new Host(line -> { });
    }

    @After
    public void stopHost() throws Exception {
        host.close();
        server.shutdown();
    }
}
