// Stand-in for Minecraft's Font: fixed-width text metrics (6 px a character) and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public int width(String text) { return text == null ? 0 : text.length() * 6; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.getString()); }

    /** Greedy word wrap of the text's string to lines at most maxWidth wide. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                // A word wider than maxWidth is never broken here, unlike Minecraft, so its line
                // exceeds maxWidth.
                if (line.length() > 0 && width(line + " " + word) > maxWidth) { out.add(FormattedCharSequence.forward(line.toString())); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(FormattedCharSequence.forward(line.toString()));
        }
        return out;
    }
}
