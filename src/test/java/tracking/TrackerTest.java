/*
 * Checks that tracking events are posted as JSON to the server, that a failing post is retried,
 * and that posts submitted from several threads at once all arrive. Sdk.start sets the server URL
 * and the game id before each test.
 */
package tracking;

import static org.junit.Assert.assertEquals;

import com.briviria.apcp.properties.ClientProperties;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.worker.OperationThread;
import sdkserver.SdkServer;
import support.Sdk;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = Sdk.start();
    }

    @Test
    public void eventReachesTrackingEndpoint() throws Exception {
        Tracker.trackGameOpened(ClientProperties.getActivity(), "gem-miner");
        Sdk.await(() -> server.tracked.size() == 1);
        // The posted body is parsed as JSON; gameId is the id that Sdk.start set.
        JSONObject event = new JSONObject(server.tracked.get(0));
        assertEquals("gameOpened", event.getString("event"));
        assertEquals("test-game", event.getString("gameId"));
        assertEquals("gem-miner", event.getString("openedGameId"));
    }

    @Test
    public void failedPostIsRetriedSixTimesAndInterruptCutsTheWait() throws Exception {
        // The server has no such path, so every post fails. One first attempt plus six retries
        // gives the seven counted below.
        OperationThread.submit(server.getBaseUrl() + "v1/missing", "{}");
        Sdk.await(() -> server.requests.contains("POST /v1/missing"));
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("OperationThread")).findFirst().get();
        // Interrupts are repeated until the worker thread ends, so the waits between retries are
        // cut short and the final count can be checked.
        while (worker.isAlive()) {
            worker.interrupt();
            worker.join(50);
        }
        assertEquals(7, Collections.frequency(server.requests, "POST /v1/missing"));
    }

    @Test
    public void postsSubmittedFromFourThreadsWhileTheWorkerRunsAreAllSent() throws Exception {
        Runnable burst = () -> {
            for (int i = 0; i < 500; i++) {
                OperationThread.submit(server.getBaseUrl() + "v1/tracking", "{}");
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // Three extra threads plus this one each submit 500 posts, 2000 in all. The 1 ms pause
        // keeps submissions overlapping with the worker's sending.
        Thread[] others = {new Thread(burst), new Thread(burst), new Thread(burst)};
        for (Thread other : others)
            other.start();
        burst.run();
        for (Thread other : others)
            other.join();
        Sdk.await(() -> server.tracked.size() == 2000);
    }
}
