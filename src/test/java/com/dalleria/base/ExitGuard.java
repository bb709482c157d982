package com.dalleria.base;

import java.security.Permission;

/**
 * Keeps System.exit of the app (restarts, crash handler) from ending the test JVM: the exit is
 * refused with a SecurityException and its status recorded. Everything else is allowed.
 * Needs -Djava.security.manager=allow on Java 18+ (Java 17 allows it by default).
 */
public class ExitGuard extends SecurityManager {
    public static volatile Integer lastExit;

    public static void install() {
        if (!(System.getSecurityManager() instanceof ExitGuard)) {
            System.setSecurityManager(new ExitGuard());
        }
        lastExit = null;
    }

    public static void uninstall() {
        if (System.getSecurityManager() instanceof ExitGuard) {
            System.setSecurityManager(null);
        }
    }

    @Override
    public void checkExit(int status) {
        lastExit = status;
        throw new SecurityException("System.exit(" + status + ") refused by the test harness");
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }
}
