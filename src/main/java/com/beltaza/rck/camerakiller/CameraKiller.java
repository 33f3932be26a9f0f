/*
 * Gets root access, lists running processes with ps and kills each one whose ps line mentions
 * camera, except lines naming com.example.cameraplayground. Each kill is logged with its PID.
 * Output from ExecuteAsRootBase.execute that begins with Error is treated as a failed command.
 */
package com.beltaza.rck.camerakiller;

import android.util.Log;

import java.util.StringTokenizer;

public class CameraKiller {

   private static final String TAG = "CameraKiller";

   public static void kill(){
      ExecuteAsRootBase rootCmd = new ExecuteAsRootBase();
      // The root check runs before any command, so a device without root only gets a log line and
      // no process list.
      if (!ExecuteAsRootBase.canRunRootCommands()) {
         Log.d(TAG, "I cannot get root access. Are you sure this device is rooted?");
         return;
      }

      String result = rootCmd.execute("ps");

      if (result.startsWith("Error")) {
         Log.d(TAG, result);
         return;
      }

      // Tokenize by new line
      StringTokenizer tokenizer = new StringTokenizer(result, System.getProperty("line.separator"));

      while (tokenizer.hasMoreTokens()) {
         String line = tokenizer.nextToken();
         // This is a plain substring test on the whole line, so a match in any column counts; the
         // excluded package name contains camera itself and would otherwise be killed too.
         if (line.contains("camera") && !line.contains("com.example.cameraplayground")) {

            // These lines are formatted |user|PID|ppid|...other fields| so we tokenize by white space
            String[] fields = line.split("\\s+");
            if (fields.length >= 2) {
               // Column 1 of a ps line is taken as the PID, and the last column as the process
               // name for the log.
               String culpritPID = fields[1];
               rootCmd.execute("kill " + culpritPID);
               Log.d(TAG, "Killed " + fields[fields.length - 1] + " PID: " + culpritPID);
            }
         }
      }
   }

}
