// Stand-in for NeoForge's FMLClientSetupEvent (mod bus): only the members BrilaLio calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    /** Work is run at once: the host is single-threaded. */
    public void enqueueWork(Runnable work) { work.run(); }
}
