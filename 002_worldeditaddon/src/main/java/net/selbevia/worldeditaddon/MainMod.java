/*
 * Mod entry point; the constructor registers this instance and CommandManager's static handlers on
 * the Forge event bus, then logs that construction finished.
 */
package net.selbevia.worldeditaddon;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.selbevia.worldeditaddon.commands.CommandManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(MainMod.MODID)
public class MainMod {

    public static final String MODID = "worldeditaddon";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public MainMod() {
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(CommandManager.class);
        LOGGER.info("worldeditaddon constructed");
    }
}
