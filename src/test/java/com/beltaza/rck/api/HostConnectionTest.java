package com.beltaza.rck.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.Camera;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.HostRecord;
import com.beltaza.rck.model.Team;
import com.beltaza.rck.model.User;
import com.beltaza.rck.services.AuthenticationService;
import com.beltaza.rck.services.EventTracker;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import com.google.gson.JsonObject;

import host.HostStandIn;
import io.realm.Realm;

/** The app's own services, as RCKApplication builds them for a user, against the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HostConnectionTest {
    /**
     * Sets the six low bits, 63. The host reports this mask back, the first test expects it
     * unchanged in the last poll response, and with it remote preview is reported as available.
     */
    private static final int FEATURE_MASK = 0b111111;
    private RCKApplication app;
    private HostStandIn host;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
    }

    /** The host comes up after the app's services, as the app's start leaves them listening. */
    private void startHost(boolean signedIn) throws Exception {
        // The stored user is reloaded into the app before the host starts, so the signed-in state
        // is already in place when the host is first heard. With signedIn false the app keeps
        // whatever user state it had.
        if (signedIn) {
            TestSupport.storeUser();
            app.refreshRCKUser();
        }
        host = TestSupport.startHost(FEATURE_MASK);
    }

    @After
    public void tearDown() throws Exception {
        // Runs before host.stop(), which needs host to be non-null; every test here assigns it.
        TestSupport.stopServices(app);
        host.stop();
    }

    private HostRecord hostRecord() {
        // getHostRecord may throw while no host is known, so any exception becomes null. This lets
        // await keep polling the condition instead of failing on the first try.
        try {
            return app.getHostListenerService().getHostRecord();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void findsTheHostByItsAnnouncementAndPollsIt() throws Exception {
        startHost(true);
        TestSupport.await(() -> hostRecord() != null);
        assertEquals(Integer.valueOf(host.lanPort()), hostRecord().getPort());

        // Reachability connects only after a record exists. The mask of 63 from the last poll
        // response is what turns remote preview on.
        TestSupport.await(() -> app.getReachableService().isConnected());
        assertTrue(app.getFeatureService().hasRemotePreview());
        assertEquals(FEATURE_MASK, app.getReachableService().getLastResponse().getFeatureMask().intValue());
        assertEquals("Connected to 127.0.0.1:" + host.lanPort() + " (Auto)", app.getConnectionStatus());
        assertEquals("RCK", host.device(3).get("name").getAsString());

        // a client for another team sends that team's id
        assertNotSame(BeltaZaLANRetrofitClient.getRetrofitInstance(hostRecord(), 12, app.getBugsnagOkHttpPlugin()),
                BeltaZaLANRetrofitClient.getRetrofitInstance(hostRecord(), 13, app.getBugsnagOkHttpPlugin()));
    }

    @Test
    public void signsInAndRegistersTheCamera() throws Exception {
        // A one-element array lets the lambda hand out the host's settings object. The test later
        // edits an account's password in place through it.
        JsonObject[] settings = new JsonObject[1];
        host = TestSupport.startHost(FEATURE_MASK, s -> settings[0] = s);
        // Holds the last callback outcome as "ok <email>" or "error <message>". Null means no
        // answer yet, so it is reset before each login.
        AtomicReference<String> result = new AtomicReference<>();
        AuthenticationService.AuthenticationCallback callback = new AuthenticationService.AuthenticationCallback() {
            @Override
            public void onSuccess(User user) {
                result.set("ok " + user.getEmail());
            }

            @Override
            public void onError(String error) {
                result.set("error " + error);
            }
        };
        AuthenticationService auth = new AuthenticationService(app);

        // A wrong password must come back through onError with the host's message.
        auth.performLogin("coach@example.com", "wrong", callback);
        TestSupport.await(() -> result.get() != null);
        assertEquals("error Invalid email or password", result.get());

        result.set(null);
        auth.performLogin("Coach@Example.com ", "secret", callback);
        TestSupport.await(() -> result.get() != null);
        assertEquals("ok coach@example.com", result.get());
        // A successful login leaves user 7, team 12 with guid "ab-cd" and camera 1000 in the
        // database, and the app's user points at camera 1000.
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(Integer.valueOf(7), realm.where(User.class).findFirst().getUserId());
            assertEquals("ab-cd", realm.where(Team.class).equalTo("id", 12).findFirst().getGuid());
            assertNotNull(realm.where(Camera.class).equalTo("id", 1000).findFirst());
        }
        assertEquals(Integer.valueOf(1000), app.getRckUser().getCameraId());

        // the password changed on the server: the stored one no longer signs in
        settings[0].getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("password", "changed");
        // Once the account's password is changed in the host's settings, the old password is
        // refused. Each login is therefore decided by the host, not by what was stored earlier.
        result.set(null);
        auth.performLogin("coach@example.com", "secret", callback);
        TestSupport.await(() -> result.get() != null);
        assertEquals("error Invalid email or password", result.get());
    }

    @Test
    public void relaysSocketMessagesToEverySocketOfTheEvent() throws Exception {
        startHost(true);
        TestSupport.await(() -> hostRecord() != null);
        // Socket callbacks arrive on other threads while the test thread reads, so copy-on-write
        // lists are used.
        List<String> heardByApp = new CopyOnWriteArrayList<>();
        List<String> heardByPeer = new CopyOnWriteArrayList<>();
        // Counts onConnected calls; the test later expects exactly one.
        AtomicInteger appConnected = new AtomicInteger();
        app.getWebSocketService().addWebSocketAdapter(new WebSocketAdapter() {
            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                heardByApp.add(text);
            }

            @Override
            public void onConnected(WebSocket websocket, java.util.Map<String, List<String>> headers) {
                appConnected.incrementAndGet();
            }
        });
        // The peer joins with this event's guid, the same as the app's current event, so the host
        // treats both as sockets of one event.
        FootballEvent event = TestSupport.storeEvent("00000000-0000-4000-8000-000000000001", "Home game", 1_000L);
        EventTracker.getInstance().setCurrentEvent(event);

        okhttp3.WebSocket peer = TestSupport.peerSocket(host, event.getGuid(), heardByPeer);
        // Sending only after the app's socket reports connected means the message is not sent
        // before the socket exists.
        TestSupport.await(() -> appConnected.get() > 0);

        app.getWebSocketService().sendMessage("{\"type\":\"PING\"}");
        TestSupport.await(() -> !heardByApp.isEmpty() && !heardByPeer.isEmpty());
        // The sender hears its own message as well: the host relays to every socket of the event,
        // including the one that sent it.
        assertEquals(List.of("{\"type\":\"PING\"}"), heardByApp);
        assertEquals(List.of("{\"type\":\"PING\"}"), heardByPeer);
        // Exactly one connection shows the app did not reconnect while the peer joined or the
        // message passed.
        assertEquals(1, appConnected.get());
        // 1000 is the WebSocket code for a normal closure.
        peer.close(1000, null);
    }
}
