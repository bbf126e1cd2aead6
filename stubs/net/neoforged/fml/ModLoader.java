// Stand-in for NeoForge (FML): only what the mod calls.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Host: loads the mod found on the classpath, once per JVM. Finds each META-INF/neoforge.mods.toml,
 * scans the classes beside it for {@code @Mod} and {@code @EventBusSubscriber}, builds the mod and
 * posts the loading events on its bus.
 */
public final class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static ModContainer loaded;
    private static Dist dist;
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new HashMap<>();

    /** Loads the mod (the first time) and gives its container. */
    public static synchronized ModContainer load(Path gameDir, Dist runningDist) {
        // Unlike FML, which loads mods once at game start, this loader can be called again: a
        // later call returns the same container and throws if the side differs.
        if (loaded != null) {
            if (runningDist != dist) throw new IllegalStateException("Already loaded for " + dist);
            return loaded;
        }
        dist = runningDist;
        FMLPaths.loadAbsolutePaths(gameDir);
        try {
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            List<ModContainer> mods = new ArrayList<>();
            for (Enumeration<URL> it = loader.getResources(TOML); it.hasMoreElements(); ) {
                URL toml = it.nextElement();
                List<String> classes = classNames(toml);
                for (String modId : modIds(toml)) mods.add(construct(modId, classes, loader));
            }
            if (mods.isEmpty()) throw new IllegalStateException("No " + TOML + " on the classpath");
            for (ModContainer mod : mods) postLoadingEvents(mod.getEventBus());
            // Only the first mod's container is kept and returned by container(), whereas FML's
            // ModList keeps every loaded mod.
            loaded = mods.get(0);
            return loaded;
        } catch (IOException e) {
            throw new UncheckedIOException("Mod loading failed", e);
        }
    }

    /** The container of the loaded mod, or null before loading. */
    public static ModContainer container() {
        return loaded;
    }

    /** The side the game was loaded as, or null before loading. */
    public static Dist dist() {
        return dist;
    }

    private static ModContainer construct(String modId, List<String> classes, ClassLoader loader) {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        try {
            List<Class<?>> subscribers = new ArrayList<>();
            for (String name : new LinkedHashSet<>(classes)) {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    container.instance = newInstance(type, modBus, container);
                }
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                        && Arrays.asList(sub.value()).contains(dist)) {
                    subscribers.add(type);
                }
            }
            if (container.instance == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");
            for (Class<?> type : subscribers) {
                EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        return container;
    }

    /** What the mods put in that creative tab at loading. */
    public static List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return List.copyOf(TABS.getOrDefault(tab, List.of()));
    }

    /** Builds the @Mod class with a constructor taking any of IEventBus, ModContainer, Dist. */
    private static Object newInstance(Class<?> type, IEventBus bus, ModContainer container) throws ReflectiveOperationException {
        for (Constructor<?> c : type.getConstructors()) {
            Object[] args = new Object[c.getParameterCount()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> p = c.getParameterTypes()[i];
                if (p == IEventBus.class) args[i] = bus;
                else if (p == ModContainer.class) args[i] = container;
                else if (p == Dist.class) args[i] = dist;
                else fits = false;
            }
            if (fits) {
                try {
                    return c.newInstance(args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw new IllegalStateException("The constructor of " + type.getName() + " failed", e.getCause());
                }
            }
        }
        throw new IllegalStateException(type.getName() + " has no public constructor FML can call");
    }

    private static void postLoadingEvents(IEventBus modBus) {
        // Only these four registries get a RegisterEvent, and no FMLCommonSetupEvent is posted,
        // whereas NeoForge posts RegisterEvent for every registry and common setup on both sides.
        modBus.post(new RegisterEvent(Registries.BLOCK));
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.MENU));
        modBus.post(new RegisterTicketControllersEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceKey<CreativeModeTab> tab : tabKeys()) {
            TABS.computeIfAbsent(tab, k -> new ArrayList<>()).addAll(modBus.post(new BuildCreativeModeTabContentsEvent(tab)).accepted);
        }
        if (dist == Dist.CLIENT) {
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new ModelEvent.RegisterAdditional());
        }
    }

    /** Every tab key CreativeModeTabs names. */
    @SuppressWarnings("unchecked")
    private static List<ResourceKey<CreativeModeTab>> tabKeys() {
        List<ResourceKey<CreativeModeTab>> keys = new ArrayList<>();
        for (Field f : CreativeModeTabs.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == ResourceKey.class) {
                try {
                    keys.add((ResourceKey<CreativeModeTab>) f.get(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return keys;
    }

    /** The modId values of the [[mods]] sections. */
    private static List<String> modIds(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String section = "";
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) section = trimmed;
                Matcher m = MOD_ID.matcher(line);
                // This reads modId with a regex rather than a TOML parser, so only a double-quoted
                // value on the same line is found.
                if (section.equals("[[mods]]") && m.find()) ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** Classes of the toml's classpath folder carrying @Mod or @EventBusSubscriber. */
    private static List<String> classNames(URL toml) throws IOException {
        try {
            // Path.of needs a file URI here, so only folder classpath entries are scanned, whereas
            // FML also loads mod jars.
            return classNames(Path.of(toml.toURI()).getParent().getParent());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static List<String> classNames(Path root) throws IOException {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (file.toString().endsWith(".class") && annotated(Files.readAllBytes(file))) {
                    String name = root.relativize(file).toString().replace('\\', '/');
                    found.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
        return found;
    }

    /** Whether the class file names one of the two annotations (as FML's scan does, without loading it). */
    private static boolean annotated(byte[] classFile) {
        String text = new String(classFile, StandardCharsets.ISO_8859_1);
        // A plain byte search of the class file takes the place of FML's annotation scan, so any
        // class whose bytes contain one of the descriptors matches.
        return text.contains(MOD_DESC) || text.contains(SUBSCRIBER_DESC);
    }

    private ModLoader() {
    }
}
