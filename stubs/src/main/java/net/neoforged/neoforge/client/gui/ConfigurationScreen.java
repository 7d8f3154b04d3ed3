// Stand-in for NeoForge's ConfigurationScreen: the generic config screen of a mod. It shows each config file's
// values (read-only here: values are changed in the TOML files); Esc goes back to the parent screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId() + " configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, title.getString(), 8, 8, 0xFFFFFF);
        int y = 24;
        for (ModConfig config : mod.getConfigs()) {
            g.drawString(font, config.getFileName(), 8, y, 0xFFFF55);
            y += 10;
            for (ModConfigSpec.ConfigValue<?> v : config.getSpec().getValues()) {
                g.drawString(font, String.join(".", v.getPath()) + " = " + v.get(), 16, y, 0xE0E0E0);
                y += 10;
            }
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
