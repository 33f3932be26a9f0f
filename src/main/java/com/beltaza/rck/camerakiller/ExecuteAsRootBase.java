package com.beltaza.rck.camerakiller;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Runs shell commands as root through su.
 */
public class ExecuteAsRootBase {
    private static final String TAG = "ExecuteAsRootBase";

    /** True when su runs and its id is uid 0. */
    public static boolean canRunRootCommands() {
        try {
            return new ExecuteAsRootBase().execute("id").contains("uid=0");
        } catch (Exception e) {
            Log.d(TAG, "Root access rejected: " + e.getMessage());
            return false;
        }
    }

    /** The command's output, or a text starting with "Error" when it could not be run. */
    public String execute(String command) {
        try {
            Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(output);
            }
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            return "Error: " + e.getMessage();
        }
    }
}
