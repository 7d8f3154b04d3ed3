// Stand-in for Minecraft's GameTestRunner: runs every @GameTest method of the given @GameTestHolder classes,
// one after the other, each in its own arena, ticking with the given tick until it passes or times out.
package net.minecraft.gametest.framework;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.gametest.GameTestHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.function.Consumer;

public final class GameTestRunner {
    private GameTestRunner() {}

    /** tick: one game tick (server, and client when there is one); report: one line per test. Returns the failures. */
    public static int runAll(MinecraftServer server, Collection<Class<?>> classes, Runnable tick, Consumer<String> report) {
        int index = 0, failed = 0, total = 0;
        for (Class<?> c : classes) {
            if (!c.isAnnotationPresent(GameTestHolder.class)) continue;
            Method[] methods = c.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method m : methods) {
                GameTest gt = m.getAnnotation(GameTest.class);
                if (gt == null || !Modifier.isStatic(m.getModifiers())) continue;
                total++;
                m.setAccessible(true);
                GameTestHelper h = GameTestHelper.start(server.overworld(), GameTestHelper.arenaOrigin(index++), gt.timeoutTicks(), helper -> {
                    try {
                        m.invoke(null, helper);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                });
                while (!h.isDone()) { tick.run(); h.tick(); }
                h.cleanup();
                String name = c.getSimpleName().toLowerCase() + "." + m.getName().toLowerCase();
                if (h.succeeded()) report.accept(name + ": passed (" + h.getTick() + " ticks)");
                else { failed++; report.accept(name + ": FAILED: " + h.getError()); }
            }
        }
        report.accept((total - failed) + " of " + total + " game tests passed");
        return failed;
    }
}
