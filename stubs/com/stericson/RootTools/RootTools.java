// Stand-in for the RootTools library (not served): answers from this machine's su binary.
package com.stericson.RootTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Root checks: looks for su, asks su for uid 0, kills processes by name. */
public final class RootTools {

    private static final String SU_DIRS = "/sbin:/system/bin:/system/xbin:/system/sd/xbin:/system/bin/failsafe"
            + ":/data/local/xbin:/data/local/bin:/data/local:/su/bin";

    private RootTools() {
    }

    public static boolean isRootAvailable() {
        for (String dir : (SU_DIRS + ":" + System.getenv("PATH")).split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessGiven() {
        return isRootAvailable() && runAsRoot("id").contains("uid=0");
    }

    /** Kills, with root, every process whose name (argv[0]) is processName. */
    public static boolean killProcess(String processName) {
        File[] procs = new File("/proc").listFiles();
        if (procs == null || !isAccessGiven()) {
            return false;
        }
        boolean killed = false;
        for (int i = 0; i < procs.length; i++) {
            try {
                String cmdline = new String(Files.readAllBytes(new File(procs[i], "cmdline").toPath()), StandardCharsets.UTF_8);
                if (procs[i].getName().matches("\\d+") && (cmdline + "\0").startsWith(processName + "\0")) {
                    runAsRoot("kill -9 " + procs[i].getName());
                    killed = true;
                }
            } catch (Exception e) {
                // not a process directory, or the process is gone
            }
        }
        return killed;
    }

    /** Runs a command through su and returns its output, or "" when su fails. */
    private static String runAsRoot(String command) {
        try {
            Process p = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            p.getOutputStream().close();
            if (!p.waitFor(10, TimeUnit.SECONDS)) {
                p.destroy();
                return "";
            }
            return p.exitValue() == 0 ? new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
