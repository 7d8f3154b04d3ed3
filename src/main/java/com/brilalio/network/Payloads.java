/*
 * Declares the custom network payloads as records, each pairing an id from typeOf with a
 * StreamCodec whose writer and reader must handle the same fields in the same order, or every
 * later field is misread. writeVec and readVec are shared by every record that carries a position,
 * and each one is sent as three doubles. Lingering is not a payload itself; it is written only
 * inside a SkyState as a count followed by that many entries. Strings are capped at 64 characters
 * on both ends, small integers go as VarInts and seeds go as fixed-width longs.
 */
package com.brilalio.network;

import com.brilalio.BrilaLio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Custom payloads exchanged between server and client. Each record carries its own
 * {@link StreamCodec} built with {@link StreamCodec#ofMember}.
 */
public final class Payloads {
    /**
     * The private constructor blocks instantiation, so the class only holds the nested records and
     * static helpers.
     */
    private Payloads() {}

    /**
     * Each payload type gets an id namespaced through BrilaLio.id, so names only need to be
     * unique within this class.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> typeOf(String name) {
        // T is inferred from the field the result is assigned to, so each record's TYPE constant
        // gets its own record type without a cast.
        return new CustomPacketPayload.Type<>(BrilaLio.id(name));
    }

    /**
     * Writes x, y, z as three 8-byte doubles, 24 bytes in all. The order must match readVec.
     */
    static void writeVec(FriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x); buf.writeDouble(v.y); buf.writeDouble(v.z);
    }

    static Vec3 readVec(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the three reads come back as x,
        // y, z in the order writeVec wrote them.
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** Player picked a body and a yield. */
    public record SelectBody(String bodyId, float yield) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SelectBody> TYPE = typeOf("select_body");
        /**
         * The 64 limit applies on both the write and the read. A bodyId longer than 64 characters
         * fails encoding rather than being truncated, and the reader rejects longer input.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SelectBody> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeUtf(p.bodyId, 64); b.writeFloat(p.yield); },
                b -> new SelectBody(b.readUtf(64), b.readFloat()));

        /**
         * Returns the static TYPE, so every instance of the record reports the same id.
         */
        @Override public Type<SelectBody> type() { return TYPE; }
    }

    /** Player accepted or refused the warning. */
    public record ConfirmWarning(boolean accepted) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ConfirmWarning> TYPE = typeOf("confirm_warning");
        /**
         * The boolean is written as a single byte, so this payload's body is one byte long.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmWarning> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeBoolean(p.accepted), b -> new ConfirmWarning(b.readBoolean()));

        @Override public Type<ConfirmWarning> type() { return TYPE; }
    }

    /** Player skipped the cutscene; carries the strike context. */
    public record SkipCutscene(int strikeId, boolean impactNow) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SkipCutscene> TYPE = typeOf("skip_cutscene");
        /**
         * strikeId is a VarInt, so small ids cost less. For example, 5 fits in one byte, and 300
         * needs 9 bits and so takes two.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, SkipCutscene> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarInt(p.strikeId); b.writeBoolean(p.impactNow); },
                b -> new SkipCutscene(b.readVarInt(), b.readBoolean()));

        @Override public Type<SkipCutscene> type() { return TYPE; }
    }

    /** Targeting state for a strike: position, radius and duration. */
    public record Targeting(int strikeId, Vec3 pos, float radius, int durationTicks) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Targeting> TYPE = typeOf("targeting");
        public static final StreamCodec<RegistryFriendlyByteBuf, Targeting> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarInt(p.strikeId); writeVec(b, p.pos);
                    // The reader below consumes strikeId, pos, radius and durationTicks in exactly
                    // this order. Adding a field means appending it in the same position on both
                    // sides.
                    b.writeFloat(p.radius); b.writeVarInt(p.durationTicks); },
                b -> new Targeting(b.readVarInt(), readVec(b), b.readFloat(), b.readVarInt()));

        @Override public Type<Targeting> type() { return TYPE; }
    }

    /** Starts the cutscene for a strike. */
    public record StartCutscene(int strikeId, String bodyId, Vec3 target, int impactDelayTicks, float craterRadius) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StartCutscene> TYPE = typeOf("start_cutscene");
        /**
         * Layout: strikeId (VarInt), bodyId (at most 64 characters), target (24 bytes),
         * impactDelayTicks (VarInt), craterRadius (float).
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, StartCutscene> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarInt(p.strikeId); b.writeUtf(p.bodyId, 64); writeVec(b, p.target);
                    b.writeVarInt(p.impactDelayTicks); b.writeFloat(p.craterRadius); },
                b -> new StartCutscene(b.readVarInt(), b.readUtf(64), readVec(b), b.readVarInt(), b.readFloat()));

        @Override public Type<StartCutscene> type() { return TYPE; }
    }

    /** Incoming strike alert. */
    public record IncomingStrike(int strikeId, String bodyId, Vec3 target, int ticksUntilImpact,
                                 int flightTicks, float craterRadius, float shockwaveRadius,
                                 boolean warn, String shooter) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<IncomingStrike> TYPE = typeOf("incoming_strike");
        /**
         * This codec carries nine fields. The reader's constructor arguments line up with the
         * write order one for one, and shooter is held to the same 64-character cap as bodyId.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, IncomingStrike> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarInt(p.strikeId); b.writeUtf(p.bodyId, 64); writeVec(b, p.target);
                    b.writeVarInt(p.ticksUntilImpact); b.writeVarInt(p.flightTicks);
                    b.writeFloat(p.craterRadius); b.writeFloat(p.shockwaveRadius);
                    b.writeBoolean(p.warn); b.writeUtf(p.shooter, 64); },
                b -> new IncomingStrike(b.readVarInt(), b.readUtf(64), readVec(b), b.readVarInt(),
                        b.readVarInt(), b.readFloat(), b.readFloat(), b.readBoolean(), b.readUtf(64)));

        @Override public Type<IncomingStrike> type() { return TYPE; }
    }

    /**
     * One lingering effect (gas storm or heat haze), carried in a {@link SkyState}.
     */
    public record Lingering(int kind, Vec3 pos, float radius, long endGameTime, long seed, int color) {
        /**
         * These are the values kind is meant to hold. The codec writes kind as any int and does
         * not check it against these constants.
         */
        public static final int GAS_STORM = 0, HEAT_HAZE = 1;
        static void write(FriendlyByteBuf b, Lingering l) {
            b.writeVarInt(l.kind); writeVec(b, l.pos); b.writeFloat(l.radius);
            // endGameTime uses a VarLong, while seed uses a fixed 8-byte long. A seed's high bits
            // are usually set, and a VarLong for such a value, or for any negative value, takes 10
            // bytes instead of 8.
            b.writeVarLong(l.endGameTime); b.writeLong(l.seed); b.writeInt(l.color);
        }
        static Lingering read(FriendlyByteBuf b) {
            // Mirrors write field for field; a change to one method must be made in the other.
            return new Lingering(b.readVarInt(), readVec(b), b.readFloat(), b.readVarLong(), b.readLong(), b.readInt());
        }
    }

    /**
     * Chunk-keyed batch of damaged block positions, each with a destruction stage ({@code stages[i]}).
     */
    public record BlockDamage(long chunkPos, boolean replace,
                              long[] positions, byte[] stages)
            implements CustomPacketPayload {
        public static final Type<BlockDamage> TYPE = typeOf("block_damage");
        public static final StreamCodec<RegistryFriendlyByteBuf, BlockDamage> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeLong(p.chunkPos); b.writeBoolean(p.replace);
                    // Each array is written with its own length prefix. Pairing stages[i] with
                    // positions[i] therefore relies on the sender building both arrays at the same
                    // length.
                    b.writeLongArray(p.positions); b.writeByteArray(p.stages); },
                b -> new BlockDamage(b.readLong(), b.readBoolean(), b.readLongArray(), b.readByteArray()));
        @Override public Type<BlockDamage> type() { return TYPE; }
    }

    /** One impact: center, blast and shockwave radii, body type, seed and flag bits. */
    public record Impact(long eventId, Vec3 center, float radius, float shockwaveRadius,
                         int blastClass, int bodyType, long seed, long startGameTime, String visualId,
                         int flags, float waveSpeed, int realMeteors) implements CustomPacketPayload {
        /**
         * Each flag is a distinct power of two, so flags can be combined with OR. For example,
         * FLAG_MAJOR | FLAG_METEORS = 1 + 8 = 9.
         */
        public static final int FLAG_MAJOR = 1, FLAG_BLACK_HOLE_FINAL = 2, FLAG_VISUAL_ONLY = 4, FLAG_METEORS = 8, FLAG_SPHERE = 16, FLAG_OCEAN = 32;
        /**
         * Tests one bit. With flags = 9, has(FLAG_METEORS) gives 9 & 8 = 8, which is true, and
         * has(FLAG_BLACK_HOLE_FINAL) gives 9 & 2 = 0, which is false.
         */
        public boolean has(int flag) { return (flags & flag) != 0; }
        public static final Type<Impact> TYPE = typeOf("impact");
        public static final StreamCodec<RegistryFriendlyByteBuf, Impact> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeLong(p.eventId); writeVec(b, p.center); b.writeFloat(p.radius);
                    b.writeFloat(p.shockwaveRadius); b.writeVarInt(p.blastClass); b.writeVarInt(p.bodyType);
                    // seed is a fixed long for the same size reason as in Lingering. startGameTime
                    // is a VarLong because it is a non-negative tick count.
                    b.writeLong(p.seed); b.writeVarLong(p.startGameTime); b.writeUtf(p.visualId, 64);
                    // Every flag combination up to 63 fits in a single VarInt byte.
                    b.writeVarInt(p.flags); b.writeFloat(p.waveSpeed); b.writeVarInt(p.realMeteors); },
                b -> new Impact(b.readLong(), readVec(b), b.readFloat(), b.readFloat(), b.readVarInt(),
                        b.readVarInt(), b.readLong(), b.readVarLong(), b.readUtf(64), b.readVarInt(),
                        b.readFloat(), b.readVarInt()));
        @Override public Type<Impact> type() { return TYPE; }
    }

    /** One black-hole phase: center, pull radius, start time and duration. */
    public record BlackHole(long eventId, Vec3 center, float pullRadius, long startGameTime,
                            int durationTicks, int phase) implements CustomPacketPayload {
        public static final Type<BlackHole> TYPE = typeOf("black_hole");
        public static final StreamCodec<RegistryFriendlyByteBuf, BlackHole> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeLong(p.eventId); writeVec(b, p.center); b.writeFloat(p.pullRadius);
                    // phase is a plain VarInt with no constants defined here, so its meaning is
                    // set by whatever code sends and reads this payload.
                    b.writeVarLong(p.startGameTime); b.writeVarInt(p.durationTicks); b.writeVarInt(p.phase); },
                b -> new BlackHole(b.readLong(), readVec(b), b.readFloat(), b.readVarLong(),
                        b.readVarInt(), b.readVarInt()));
        @Override public Type<BlackHole> type() { return TYPE; }
    }

    /** Red-sky and winter timings plus the current lingering effects. */
    public record SkyState(long redSkyStart, long redSkyEnd, long winterEnd,
                           List<Lingering> lingering) implements CustomPacketPayload {
        public static final Type<SkyState> TYPE = typeOf("sky_state");
        public static final StreamCodec<RegistryFriendlyByteBuf, SkyState> CODEC = StreamCodec.ofMember(
                (p, b) -> { b.writeVarLong(p.redSkyStart); b.writeVarLong(p.redSkyEnd); b.writeVarLong(p.winterEnd);
                    // The count is written first because the reader has no other way to know how
                    // many Lingering entries follow. An empty list costs one byte and reads back
                    // as an empty list.
                    b.writeVarInt(p.lingering.size());
                    for (var l : p.lingering) Lingering.write(b, l); },
                b -> { long start = b.readVarLong(), end = b.readVarLong(), winter = b.readVarLong();
                    // The list is presized to the count n read from the buffer. The reader then
                    // calls Lingering.read exactly n times.
                    int n = b.readVarInt(); var list = new ArrayList<Lingering>(n);
                    for (int i = 0; i < n; i++) list.add(Lingering.read(b));
                    return new SkyState(start, end, winter, list); });
        @Override public Type<SkyState> type() { return TYPE; }
    }

    /**
     * Burst of debris blocks around an origin: block state ids, packed positions and a style byte per block.
     */
    public record DebrisBurst(Vec3 origin, float intensity, int kind,
                              int[] stateIds, long[] positions, byte[] styles) implements CustomPacketPayload {
        public static final int KIND_SHATTER = 0, KIND_COLLAPSE = 1, KIND_RIP = 2, KIND_FRACTURE = 3;
        public static final Type<DebrisBurst> TYPE = typeOf("debris_burst");
        /**
         * stateIds, positions and styles are parallel arrays, each with its own length prefix.
         * stateIds uses a VarInt array, so small state ids take fewer bytes per entry.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DebrisBurst> CODEC = StreamCodec.ofMember(
                (p, b) -> { writeVec(b, p.origin); b.writeFloat(p.intensity); b.writeVarInt(p.kind);
                    b.writeVarIntArray(p.stateIds); b.writeLongArray(p.positions); b.writeByteArray(p.styles); },
                b -> new DebrisBurst(readVec(b), b.readFloat(), b.readVarInt(),
                        b.readVarIntArray(), b.readLongArray(), b.readByteArray()));
        @Override public Type<DebrisBurst> type() { return TYPE; }
    }

    /**
     * Carries only the id of the body that the warning is about, capped at 64 characters like the
     * other body ids.
     */
    public record ShowWarning(String bodyId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ShowWarning> TYPE = typeOf("show_warning");
        public static final StreamCodec<RegistryFriendlyByteBuf, ShowWarning> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeUtf(p.bodyId, 64), b -> new ShowWarning(b.readUtf(64)));

        @Override public Type<ShowWarning> type() { return TYPE; }
    }

    /** Ends the cutscene for a strike. */
    public record EndCutscene(int strikeId) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EndCutscene> TYPE = typeOf("end_cutscene");
        /**
         * The strikeId is written as a single VarInt; this is the smallest payload that still
         * names a strike.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, EndCutscene> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeVarInt(p.strikeId), b -> new EndCutscene(b.readVarInt()));

        @Override public Type<EndCutscene> type() { return TYPE; }
    }
}
