// Stand-in for NeoForge's mod loading (FML): the loading steps the host's launcher calls, in NeoForge's order.
//   1 scanClasses("com.brilalio")          list the mod's classes (classes folder or jar on the classpath)
//   2 constructMod(classes, dist)          @Mod class built with (IEventBus modBus, ModContainer container)
//   3 registerSubscribers(classes, dist)   @EventBusSubscriber classes on NeoForge.EVENT_BUS or the mod bus
//   4 loadConfigs(dist)                    COMMON (and CLIENT on the client) from <gameDir>/config/<modid>-<type>.toml
//   5 fireRegistration()                   RegisterEvent per registry (blocks, items, then the rest): DeferredRegisters fill
//   6 firePayloadRegistration()            RegisterPayloadHandlersEvent: payload types into NetworkRegistry
//   client only:
//   7 fireClientRegistration()             key mappings, GUI layers, client item extensions, client reload listeners, particles
//   8 fireRegisterShaders(resourceProvider)
//   9 fireClientSetup()                    FMLClientSetupEvent
// loadMod(pkg, dist) runs 1-7 and 9; shaders need the client's resources, so the launcher calls 8 itself.
// Server start: ServerLifecycleHooks.setCurrentServer, fireRegisterCommands, gatherServerReloadListeners.
package net.neoforged.fml.loading;

import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static IEventBus modBus;
    private static ModContainer container;

    /** What the client registration events collected, for the client to use. */
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static final Map<ResourceLocation, RegisterGuiLayersEvent.Layer> GUI_LAYERS = new LinkedHashMap<>();
    public static final Map<ParticleType<?>, RegisterParticleProvidersEvent.SpriteParticleRegistration> PARTICLE_PROVIDERS = new LinkedHashMap<>();
    public static final List<PreparableReloadListener> CLIENT_RELOAD_LISTENERS = new ArrayList<>();
    public static final List<ShaderInstance> SHADERS = new ArrayList<>();

    private ModLoader() {}

    /** Steps 1-7 and 9 (not the shaders). Returns the mod's classes. */
    public static List<Class<?>> loadMod(String modPackage, Dist dist) {
        List<Class<?>> classes = scanClasses(modPackage);
        constructMod(classes, dist);
        registerSubscribers(classes, dist);
        loadConfigs(dist);
        fireRegistration();
        firePayloadRegistration();
        if (dist.isClient()) {
            fireClientRegistration();
            fireClientSetup();
        }
        return classes;
    }

    /** 1: every class under the package, from directories and jars on the classpath, loaded without initialising. */
    public static List<Class<?>> scanClasses(String pkg) {
        String path = pkg.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                                .filter(n -> n.endsWith(".class"))
                                .forEach(n -> names.add(path + "/" + n));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries()))
                        if (e.getName().startsWith(path + "/") && e.getName().endsWith(".class")) names.add(e.getName());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the classes of " + pkg, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith("package-info.class") || n.endsWith("module-info.class")) continue;
            String cls = n.substring(0, n.length() - ".class".length()).replace('/', '.');
            try {
                classes.add(Class.forName(cls, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                System.err.println("[loader] skipping " + cls + ": " + e);
            }
        }
        return classes;
    }

    /** 2: builds the mod bus and container, then the @Mod class with the parameters its constructor asks for. */
    public static void constructMod(List<Class<?>> classes, Dist dist) {
        // Only the first @Mod class in name order is built here, where NeoForge builds a mod for
        // each @Mod class.
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class found"));
        String modId = modClass.getAnnotation(Mod.class).value();
        modBus = BusBuilder.builder().build();
        container = new ModContainer(modId);
        ModList.get().add(container);
        try {
            // Takes the first declared constructor, public or not, where NeoForge requires exactly
            // one public constructor.
            Constructor<?> ctor = modClass.getDeclaredConstructors()[0];
            Object[] args = Arrays.stream(ctor.getParameterTypes()).map(t -> {
                if (t == IEventBus.class) return modBus;
                if (t == ModContainer.class) return container;
                if (t == Dist.class) return dist;
                throw new IllegalStateException("Unsupported @Mod constructor parameter " + t);
            }).toArray();
            ctor.setAccessible(true);
            ctor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e.getCause() != null ? e.getCause() : e);
        }
    }

    /** 3: each @EventBusSubscriber class of this mod and side on the bus its annotation names. */
    public static void registerSubscribers(List<Class<?>> classes, Dist dist) {
        for (Class<?> c : classes) {
            EventBusSubscriber s = c.getAnnotation(EventBusSubscriber.class);
            if (s == null || !Arrays.asList(s.value()).contains(dist)) continue;
            if (!s.modid().isEmpty() && !s.modid().equals(container.getModId())) continue;
            (s.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
    }

    /** 4: COMMON configs, and CLIENT ones on the client. */
    public static void loadConfigs(Dist dist) {
        for (ModConfig c : container.getConfigs()) {
            if (c.getType() == ModConfig.Type.COMMON || (c.getType() == ModConfig.Type.CLIENT && dist.isClient())) c.load();
        }
    }

    /** 5: one RegisterEvent per registry a DeferredRegister was attached for: blocks, items, then the others. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void fireRegistration() {
        BuiltInRegistries.BLOCK.size(); // the built-in registries exist before they are looked up by key
        // Vanilla blocks and entity types register on class init: done here, as the game's Bootstrap does before mods.
        java.util.Objects.requireNonNull(net.minecraft.world.level.block.Blocks.AIR);
        java.util.Objects.requireNonNull(net.minecraft.world.entity.EntityType.PLAYER);
        NeoForgeRegistries.ATTACHMENT_TYPES.size();
        Set<ResourceKey<? extends Registry<?>>> keys = new LinkedHashSet<>();
        if (DeferredRegister.ATTACHED_KEYS.contains(Registries.BLOCK)) keys.add(Registries.BLOCK);
        if (DeferredRegister.ATTACHED_KEYS.contains(Registries.ITEM)) keys.add(Registries.ITEM);
        keys.addAll(DeferredRegister.ATTACHED_KEYS);
        // Only registries that a DeferredRegister was attached to get an event here, where
        // NeoForge posts a RegisterEvent for every registry.
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key, Registry.byKey((ResourceKey) key)));
    }

    /** 6 */
    public static void firePayloadRegistration() { modBus.post(new RegisterPayloadHandlersEvent()); }

    /** 7 */
    public static void fireClientRegistration() {
        modBus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        modBus.post(new RegisterGuiLayersEvent(GUI_LAYERS));
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterClientReloadListenersEvent(CLIENT_RELOAD_LISTENERS));
        modBus.post(new RegisterParticleProvidersEvent(PARTICLE_PROVIDERS));
    }

    /** 8: the shaders are read through the given provider (the client's resources). */
    public static void fireRegisterShaders(ResourceProvider provider) { modBus.post(new RegisterShadersEvent(provider, SHADERS)); }

    /** 9 */
    public static void fireClientSetup() { modBus.post(new FMLClientSetupEvent()); }

    /** Server start: the mod's commands join the server's dispatcher. */
    public static void fireRegisterCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    /** Client start: the client-side commands (typed commands try these first). */
    public static void fireRegisterClientCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    /** Server start: the data reload listeners to run over the server's resources. */
    public static List<PreparableReloadListener> gatherServerReloadListeners() {
        return NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners();
    }
}
