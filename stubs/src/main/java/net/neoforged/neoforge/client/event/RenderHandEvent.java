// Stand-in for NeoForge's RenderHandEvent: the event BrilaLio cancels to hide the first-person hand. The plain
// renderer draws no hand, so the host never posts it.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class RenderHandEvent extends Event implements ICancellableEvent {}
