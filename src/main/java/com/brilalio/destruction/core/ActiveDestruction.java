package com.brilalio.destruction.core;

import com.brilalio.config.CelestialConfig;
import com.brilalio.destruction.api.DestructionEvent;
import com.brilalio.destruction.effects.FractureNetwork;

import net.minecraft.server.level.ServerLevel;

/** Everything derived from one active event: the analytic crater shape and fracture network. */
public final class ActiveDestruction {

    private final DestructionEvent event;
    private CraterShape shape;
    private FractureNetwork network;

    public ActiveDestruction(ServerLevel level, DestructionEvent event) {
        this.event = event;
        rebuildShape(level);
    }

    /** Recompute height-dependent geometry and networks from the server's current dimension. */
    public void rebuildShape(ServerLevel level) {
        // The shape depends on the dimension's build limits and sea level, so it is rebuilt
        // whenever the level changes rather than cached across dimensions.
        shape = new CraterShape(event, level.getMinBuildHeight(), level.getMaxBuildHeight(),
                CelestialConfig.SCORCH_RADIUS_PERCENT.get() / 100.0)
                .withSeaLevel(level.getSeaLevel());
        // Fracture needs the event flag, the config switch and blast class 8 or more; if any one
        // is missing, the network carries no fracture.
        boolean fracture = event.worldFracture()
                && CelestialConfig.WORLD_FRACTURE.get()
                && event.blastClass() >= 8;
        boolean rivers = event.bodyType().isStellar() && event.shape() == DestructionEvent.SHAPE_CRATER;
        this.network = new FractureNetwork(event, fracture, rivers);
    }

    public DestructionEvent event()         { return event; }
    public CraterShape shape()              { return shape; }
    public FractureNetwork network()        { return network; }

    /** Horizontal reach of the event — how far from centre anything can be affected. */
    public double reach() {
        // Takes the farthest of every effect, so callers that cull by reach never skip a column
        // some effect would still touch.
        return Math.max(Math.max(shape.scorchEnd(), shape.fractureEnd()),
                Math.max(event.radius() * CraterShape.RIM_END, network.maxReach()));
    }
}
