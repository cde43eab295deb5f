package eu.lanmetix.missionplanner.host;

import java.security.Permission;

/**
 * The app ends its process with System.exit (to restart): here that would end the JVM of the run
 * or the tests, so the app's exit is turned into this exception, thrown where the app exits.
 */
public final class ProcessExit extends SecurityException {
    /** The status the app's process exited with, wherever the exception went; null while it runs. */
    public static volatile Integer exited;
    public final int status;

    private ProcessExit(int status) {
        super("process exit " + status);
        this.status = status;
        exited = status;
    }

    @SuppressWarnings("removal")
    public static void guard() {
        exited = null;
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                        if (frame.getClassName().startsWith("eu.lanmetix.")
                                && !frame.getClassName().startsWith("eu.lanmetix.missionplanner.host.")) {
                            throw new ProcessExit(status);
                        }
                    }
                }

                @Override
                public void checkPermission(Permission permission) {
                }
            });
        }
    }
}
