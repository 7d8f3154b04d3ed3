/*
 * Registers twenty-six sound events under the "brilalio" namespace, all made by one helper. Blank
 * lines sort the declarations into groups but do not change how they register. Each event's id is
 * brilalio: followed by the same string passed to the helper. That id has to match an entry in the
 * mod's sounds.json, or the event plays no audio.
 */
package com.brilalio.registry;

import com.brilalio.BrilaLio;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private ModSounds() {}

    /**
     * Holders declared below resolve only after SOUNDS is registered on the mod event bus. Calling
     * get() on one before that throws.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "brilalio");

    /**
     * Adds one entry to SOUNDS, and builds the SoundEvent from the same name string that is used
     * as the registry path.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // A variable-range event has no fixed audible distance. Its reach scales with the volume
        // it is played at, so volume 1 is heard for about 16 blocks and volume 4 for about 64.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(BrilaLio.id(name)));
    }

    public static final DeferredHolder<SoundEvent, SoundEvent> SELECT_WHOOM = register("select_whoom");
    public static final DeferredHolder<SoundEvent, SoundEvent> TAB_CLICK = register("tab_click");
    public static final DeferredHolder<SoundEvent, SoundEvent> TARGET_CHARGE = register("target_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> FIRE_LAUNCH = register("fire_launch");

    public static final DeferredHolder<SoundEvent, SoundEvent> CUTSCENE_LIFTOFF = register("cutscene_liftoff");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPACE_SWISH = register("space_swish");

    public static final DeferredHolder<SoundEvent, SoundEvent> HAND_REACH = register("hand_reach");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAB_CRUNCH = register("grab_crunch");
    public static final DeferredHolder<SoundEvent, SoundEvent> WINDUP_TENSION = register("windup_tension");
    public static final DeferredHolder<SoundEvent, SoundEvent> THROW_RELEASE = register("throw_release");

    /**
     * The eight events from here through SHOCKWAVE_PASS are the largest group. Like the rest, how
     * far each one carries depends only on the volume the caller plays it at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENTRY_ROAR = register("entry_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_BOOM = register("impact_boom");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_CRACK = register("impact_crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISTANT_RUMBLE = register("distant_rumble");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEBRIS_RAIN = register("debris_rain");
    public static final DeferredHolder<SoundEvent, SoundEvent> COLLAPSE_CRUNCH = register("collapse_crunch");
    public static final DeferredHolder<SoundEvent, SoundEvent> DISTANT_ECHO = register("distant_echo");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHOCKWAVE_PASS = register("shockwave_pass");

    public static final DeferredHolder<SoundEvent, SoundEvent> BLACK_HOLE_HUM = register("black_hole_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> BLACK_HOLE_COLLAPSE = register("black_hole_collapse");

    public static final DeferredHolder<SoundEvent, SoundEvent> FLASH_WHINE = register("flash_whine");
    public static final DeferredHolder<SoundEvent, SoundEvent> IMPACT_SIREN = register("impact_siren");

    public static final DeferredHolder<SoundEvent, SoundEvent> TSUNAMI_ROAR = register("tsunami_roar");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEAM_HISS = register("steam_hiss");

    /**
     * The string is both the registry path and the key looked up in sounds.json, so renaming it
     * changes the id and detaches the sound from its audio entry.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> UNDO_REWIND = register("undo_rewind");
    public static final DeferredHolder<SoundEvent, SoundEvent> ADVANCEMENT_COSMIC = register("advancement_cosmic");
}
