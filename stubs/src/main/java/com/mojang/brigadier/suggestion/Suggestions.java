// Stand-in for brigadier's Suggestions: the suggested texts.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Plain strings here; brigadier's getList gives Suggestion objects.
 */
public record Suggestions(int start, List<String> getList) {}
