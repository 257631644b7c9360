package net.minecraftforge.fml;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Stand-in for Forge 1.16.5's mod loading: finds each mod on the class path by its
 * META-INF/mods.toml, reads the annotations of its classes without loading them (a mixin class may
 * not be loaded), constructs its @Mod class, then registers each @Mod.EventBusSubscriber class on
 * the bus it names.
 */
public final class ModLoader {

    private ModLoader() {}

    public static void loadMods() throws Exception {
        for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            List<String> mods = new ArrayList<>();
            List<String> subscribers = new ArrayList<>();
            Path root = modRoot(toml.toURI());
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : classes) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode a : node.visibleAnnotations == null ? Collections.<AnnotationNode>emptyList() : node.visibleAnnotations) {
                    if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;")) mods.add(node.name.replace('/', '.'));
                    if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) subscribers.add(node.name.replace('/', '.'));
                }
            }
            for (String mod : mods) {
                Class.forName(mod).getConstructor().newInstance();
            }
            for (String name : subscribers) {
                Class<?> subscriber = Class.forName(name);
                subscriber.getAnnotation(Mod.EventBusSubscriber.class).bus().bus().register(subscriber);
            }
        }
    }

    /** The folder or jar that holds META-INF/mods.toml. */
    private static Path modRoot(URI toml) throws Exception {
        if (!"jar".equals(toml.getScheme())) return Paths.get(toml).getParent().getParent();
        try {
            return FileSystems.getFileSystem(toml).getPath("/");
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(toml, Collections.<String, Object>emptyMap()).getPath("/");
        }
    }
}
