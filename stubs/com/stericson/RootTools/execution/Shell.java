// Stand-in for the RootTools library (not served): a shell started through su on this machine.
package com.stericson.RootTools.execution;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/** A running root shell process. */
public class Shell {

    private final Process process;

    private Shell(Process process) {
        this.process = process;
    }

    /**
     * Never throws the declared TimeoutException, because unlike RootTools this does not wait for
     * the shell to come up.
     */
    public static Shell startRootShell() throws IOException, TimeoutException, RootDeniedException {
        if (!RootTools.isAccessGiven()) {
            throw new RootDeniedException("Root Access Denied");
        }
        return new Shell(new ProcessBuilder("su").redirectErrorStream(true).start());
    }
}
