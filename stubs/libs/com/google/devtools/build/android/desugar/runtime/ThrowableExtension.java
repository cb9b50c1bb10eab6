// Stand-in for the desugar runtime's ThrowableExtension, written for this project.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    /** Prints the throwable with its causes and suppressed exceptions to standard error. */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
