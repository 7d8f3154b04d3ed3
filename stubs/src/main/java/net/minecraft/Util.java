// Stand-in for Minecraft's Util: only the members BrilaLio calls.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Util {
    private Util() {}
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IO-Worker"); t.setDaemon(true); return t;
    });

    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static ExecutorService ioPool() { return IO_POOL; }
}
