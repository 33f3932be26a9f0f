/*
 * Feeds UDP announcements to a HostListenerService built for team 12. It checks which hosts are
 * kept, how often listeners are told, and that a hard-coded host record overrides announcements.
 * closeUdp closes the service's UDP socket after each test.
 */
package com.beltaza.rck.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.robolectric.RuntimeEnvironment;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.HostRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HostListenerServiceTest {
    private HostListenerService service;

    @After
    public void closeUdp() throws Exception {
        TestSupport.closeUdp(service);
    }

    private static String announcement(String guid, int team) {
        return "{\"ip_address\":\"127.0.0.1\",\"port\":1306,\"host_name\":\"host\",\"host_guid\":\"" + guid + "\",\"team_id\":" + team + "}";
    }

    @Test
    public void keepsOwnTeamsHostsAndTellsListenersOncePerHost() throws Exception {
        RCKApplication app = (RCKApplication) RuntimeEnvironment.getApplication();
        // A null third argument means no hard-coded host, so announcements decide the host.
        service = new HostListenerService(app, 12, null);
        List<HostRecord> heard = new CopyOnWriteArrayList<>();
        service.addHostChangeListener(heard::add);

        // An empty string, non-JSON text and another team's host are all dropped without stopping
        // the listener. The repeated "a" is reported once.
        TestSupport.announce("");
        TestSupport.announce("not a host");
        TestSupport.announce(announcement("other-team", 99));
        TestSupport.announce(announcement("a", 12));
        TestSupport.announce(announcement("a", 12));
        TestSupport.announce(announcement("b", 12));
        TestSupport.await(() -> heard.size() >= 2);
        // The extra 200 ms leaves time for any wrong third notice to arrive before the count is
        // checked.
        Thread.sleep(200);

        assertEquals(2, heard.size());
        assertEquals("a", heard.get(0).getHostGuid());
        assertEquals("b", heard.get(1).getHostGuid());
        // The first host heard stays the record. A second guid from the same team sets
        // multipleHostsDetected.
        assertEquals("a", service.getHostRecord().getHostGuid());
        assertEquals(Integer.valueOf(12), service.getHostRecord().getTeamId());
        assertEquals(true, service.multipleHostsDetected());
    }

    @Test
    public void hardCodedHostWinsAndAnnouncementsAreIgnored() throws Exception {
        RCKApplication app = (RCKApplication) RuntimeEnvironment.getApplication();
        HostRecord manual = new HostRecord();
        manual.setIpAddress("127.0.0.1");
        manual.setPort(1306);
        manual.setHostName("");
        manual.setHostGuid("");
        // A hard-coded record with an empty name and guid is given, so the service uses it rather
        // than listening for hosts.
        service = new HostListenerService(app, 12, manual);

        TestSupport.announce(announcement("a", 12));
        // The 300 ms sleep gives the announcement time to be handled. Afterwards the record is
        // still the manual one, and no second host is reported.
        Thread.sleep(300);

        assertEquals(manual, service.getHostRecord());
        assertFalse(service.multipleHostsDetected());
    }
}
