// Stand-in for Minecraft's GameTestHelper: one test over an empty 32x32x32 arena in the overworld (its chunks
// forced loaded); relative positions, assertions, succeedWhen retried each tick until the timeout.
// The runner (launcher) calls start(...) then tick() after every server tick until isDone().
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class GameTestHelper {
    public static final int SIZE = 32;

    private final ServerLevel level;
    private final BlockPos origin;
    private final int timeoutTicks;
    private record Delayed(long due, Runnable task) {}
    private final List<Delayed> delayed = new ArrayList<>();
    private final List<Runnable> successChecks = new ArrayList<>();
    private long tick;
    private boolean done, succeeded;
    private Throwable error;

    public GameTestHelper(ServerLevel level, BlockPos origin, int timeoutTicks) {
        this.level = level;
        this.origin = origin.immutable();
        this.timeoutTicks = timeoutTicks;
    }

    /** The arena origin of the n-th test: far from spawn, on the flat ground (y 64). */
    public static BlockPos arenaOrigin(int index) { return new BlockPos(4096 + index * 64, 64, 4096); }

    /** Forces the arena's chunks loaded, clears it to air and runs the test method's body. */
    public static GameTestHelper start(ServerLevel level, BlockPos origin, int timeoutTicks, Consumer<GameTestHelper> test) {
        GameTestHelper h = new GameTestHelper(level, origin, timeoutTicks);
        h.forceArena(true);
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = 0; x < SIZE; x++) for (int y = 0; y < SIZE; y++) for (int z = 0; z < SIZE; z++)
            level.setBlock(origin.offset(x, y, z), air, Block.UPDATE_CLIENTS);
        h.run(() -> test.accept(h));
        return h;
    }

    public ServerLevel getLevel() { return level; }
    /**
     * Only adds the origin here; Minecraft also applies the test's rotation.
     */
    public BlockPos absolutePos(BlockPos rel) { return origin.offset(rel.getX(), rel.getY(), rel.getZ()); }
    public long getTick() { return tick; }

    public void setBlock(int x, int y, int z, Block block) { setBlock(new BlockPos(x, y, z), block.defaultBlockState()); }
    public void setBlock(BlockPos rel, Block block) { setBlock(rel, block.defaultBlockState()); }
    public void setBlock(BlockPos rel, BlockState state) { level.setBlock(absolutePos(rel), state, Block.UPDATE_ALL); }
    public BlockState getBlockState(BlockPos rel) { return level.getBlockState(absolutePos(rel)); }

    public void assertBlockPresent(Block block, BlockPos rel) {
        BlockState s = getBlockState(rel);
        if (!s.is(block)) throw new GameTestAssertException("Expected " + block + ", got " + s.getBlock() + " at " + rel + " (absolute " + absolutePos(rel) + ")");
    }
    public void assertTrue(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); }

    /** Checks the condition each tick; the test passes the first time it holds, fails at the timeout. */
    public void succeedWhen(Runnable check) { successChecks.add(check); }
    public void runAfterDelay(long ticks, Runnable task) { delayed.add(new Delayed(tick + ticks, task)); }
    public void succeed() { if (!done) { done = true; succeeded = true; } }

    /** One tick of the test: due delayed tasks, then the succeedWhen checks; the timeout fails it. */
    public boolean tick() {
        if (done) return true;
        tick++;
        for (Delayed d : new ArrayList<>(delayed)) {
            if (d.due() > tick) continue;
            delayed.remove(d);
            run(d.task());
            if (done) return true;
        }
        if (!successChecks.isEmpty()) {
            try {
                for (Runnable r : new ArrayList<>(successChecks)) r.run();
                succeed();
            } catch (GameTestAssertException e) {
                error = e;
            } catch (Throwable t) {
                error = t;
                done = true;
            }
        }
        if (!done && tick >= timeoutTicks) {
            done = true;
            if (error == null) error = new GameTestAssertException("Timed out after " + timeoutTicks + " ticks");
        }
        return done;
    }

    private void run(Runnable r) {
        try { r.run(); } catch (Throwable t) { error = t; done = true; }
    }

    /** Lets the arena's chunks unload again. */
    public void cleanup() { forceArena(false); }

    private void forceArena(boolean force) {
        for (int cx = origin.getX() >> 4; cx <= (origin.getX() + SIZE - 1) >> 4; cx++)
            for (int cz = origin.getZ() >> 4; cz <= (origin.getZ() + SIZE - 1) >> 4; cz++) level.setChunkForced(cx, cz, force);
    }

    public boolean isDone() { return done; }
    public boolean succeeded() { return done && succeeded; }
    public Throwable getError() { return error; }
}
