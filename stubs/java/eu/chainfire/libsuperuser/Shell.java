/*
 * Stand-in for libsuperuser (eu.chainfire.libsuperuser), which no package registry here serves.
 * Only the two calls the app makes: Shell.SU.available() and Shell.SU.run(String). It does the
 * real work: starts "su", writes the commands and "exit" to it and reads its output lines.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    public static class SU {

        /**
         * Runs the command (several may be separated by newlines) as root and returns the lines
         * it printed, or null when su could not be started or was refused.
         */
        public static List<String> run(String command) {
            try {
                Process process = Runtime.getRuntime().exec("su");
                DataOutputStream stdin = new DataOutputStream(process.getOutputStream());
                try {
                    stdin.writeBytes(command + "\nexit\n");
                    stdin.flush();
                    stdin.close();
                } catch (IOException refused) {
                    // su ended before reading its input; its exit code tells why.
                }
                List<String> lines = new ArrayList<>();
                BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = stdout.readLine()) != null) {
                    lines.add(line);
                }
                return process.waitFor() == 0 ? lines : null;
            } catch (IOException | InterruptedException e) {
                return null;
            }
        }

        /** True only when su runs and "id" reports uid 0. */
        public static boolean available() {
            // Runs only id and needs a uid=0 line. libsuperuser also runs echo -BOC- and counts su
            // as available when that echo comes back, even if no uid line appears.
            List<String> output = run("id");
            if (output == null) {
                return false;
            }
            for (String line : output) {
                if (line.contains("uid=0")) {
                    return true;
                }
            }
            return false;
        }
    }
}
