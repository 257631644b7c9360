package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;

/**
 * Stand-in for Forge 1.16.5's Mod annotation: marks the class that ModLoader constructs.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {

    String value();

    /**
     * A class whose static @SubscribeEvent methods ModLoader registers on the bus named here.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {

        String modid() default "";

        Bus bus() default Bus.FORGE;

        enum Bus {
            FORGE;

            public EventBus bus() {
                return MinecraftForge.EVENT_BUS;
            }
        }
    }
}
