/*
 * Checks, under Robolectric, that TemperatureService reads the CPU temperature from a thermal-zone
 * file and that a "Used Memory:" line is logged. The test writes a raw value into a relative sys/
 * tree, waits until the service reports it, shuts the service down and deletes the tree, then
 * searches the captured logs.
 */
package com.beltaza.rck.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** J18: the temperature and RAM watch. */
@RunWith(RobolectricTestRunner.class)
public class MachineWatchTest {
    @Test
    public void readsTheCpuTemperatureAndLogsTheRamUse() throws Exception {
        RCKApplication app = (RCKApplication) RuntimeEnvironment.getApplication();
        // the service reads this path from the working directory, which is "/" on the device
        File sys = new File("sys");
        File zone = new File(sys, "class/thermal/thermal_zone0/temp");
        zone.getParentFile().mkdirs();
        // The test expects 47500 to be read as 47.5, which is the value divided by 1000 with the
        // trailing newline ignored.
        Files.writeString(zone.toPath(), "47500\n");
        try {
            TemperatureService service = new TemperatureService(app);
            // Polling on exact float equality works here because 47.5 can be represented exactly
            // as a float.
            TestSupport.await(() -> service.getLastTemp() == 47.5f);
            assertEquals(47.5f, service.getLastTemp(), 0.001f);
            service.shutDown();
        } finally {
            // Reverse order puts children before their parents, so each file is deleted before its
            // directory. This runs even if the service fails.
            Files.walk(sys.toPath()).sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        // The log check sits outside the try, so a missing memory line fails the test only after
        // the files are gone.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Used Memory:")));
        TestSupport.stopServices(app);
    }
}
