package eu.lanmetix.missionplanner.host;

import java.security.Permission;

/**
 * The app ends its process with System.exit (to restart): here that would end the JVM of the run
 * or the tests, so the app's exit is turned into this exception, thrown where the app exits.
 */
public final class ProcessExit extends SecurityException {
    public final int status;

    private ProcessExit(int status) {
        super("process exit " + status);
        this.status = status;
    }

    @SuppressWarnings("removal")
    public static void guard() {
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
