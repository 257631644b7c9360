package net.minecraftforge.fml.loading;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for Forge's mod launcher and its Mixin launch plug-in: a Java agent that boots the real
 * Mixin with MixinAgentService, adds every config that a MixinConfigs manifest attribute on the
 * class path names, and passes each class that loads through the mixin transformer.
 */
public final class MixinAgent {

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/MANIFEST.MF"))) {
            try (InputStream in = url.openStream()) {
                String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (configs == null) continue;
                for (String config : configs.split(",")) {
                    Mixins.addConfiguration(config.trim());
                }
            }
        }
        MixinAgentService.phases.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinAgentService.transformerFactory.createTransformer();
        ThreadLocal<Boolean> busy = new ThreadLocal<>();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Classes that Mixin loads while it transforms another pass unchanged.
                if (loader == null || name == null || Boolean.TRUE.equals(busy.get())) return null;
                busy.set(true);
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // The JVM drops what a transformer throws, and the class would load unchanged unseen.
                    t.printStackTrace();
                    return null;
                } finally {
                    busy.set(false);
                }
            }
        });
    }
}
