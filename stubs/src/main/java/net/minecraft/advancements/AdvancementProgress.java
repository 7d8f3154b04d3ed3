// Stand-in for Minecraft's AdvancementProgress: only the members BrilaLio calls.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final AdvancementHolder holder;
    final Set<String> done = new HashSet<>();

    public AdvancementProgress(AdvancementHolder holder) { this.holder = holder; }

    /**
     * Every criterion is needed; Minecraft needs one per requirement group.
     */
    public boolean isDone() { return done.containsAll(holder.criteria()); }

    /** A copy, so criteria can be granted while it is looped over. */
    public Iterable<String> getRemainingCriteria() {
        List<String> out = new ArrayList<>(holder.criteria());
        out.removeAll(done);
        return out;
    }

    /** Completes one criterion; false when it is unknown or already done. */
    public boolean grantProgress(String criterion) {
        return holder.criteria().contains(criterion) && done.add(criterion);
    }
}
