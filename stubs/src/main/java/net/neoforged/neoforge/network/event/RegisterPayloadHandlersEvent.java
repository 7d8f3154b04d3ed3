// Stand-in for NeoForge's RegisterPayloadHandlersEvent (mod bus): only the members BrilaLio calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** The version is not checked here: client and server are one process. */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
