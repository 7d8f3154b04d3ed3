// Stand-in for NeoForge's FMLClientSetupEvent (mod bus): only the members BrilaLio calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {}
