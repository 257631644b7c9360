/*
 * Intercepts WorldEdit's clipboard paste at its start and turns it into a queued job. It resolves
 * the owning player, the target position and the Minecraft world, then hands the clipboard and its
 * transform to SlowWorldEditQueue for placement over many ticks. Every path except a select-only
 * paste cancels the original method, so a failed lookup aborts the paste silently and WorldEdit's
 * own paste is not used as a fallback.
 */
package net.selbevia.worldeditaddon.mixin;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.command.ClipboardCommands;
import com.sk89q.worldedit.extension.platform.Actor;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.World;

import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.server.ServerLifecycleHooks;
import net.selbevia.worldeditaddon.worldedit.SlowWorldEditQueue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClipboardCommands.class, remap = false)
public abstract class MixinOperations {

    // Replaces WorldEdit's immediate paste with a queued paste spread over server ticks
    @Inject(
            method = "paste(Lcom/sk89q/worldedit/extension/platform/Actor;Lcom/sk89q/worldedit/world/World;Lcom/sk89q/worldedit/LocalSession;Lcom/sk89q/worldedit/EditSession;ZZZZZZLcom/sk89q/worldedit/function/mask/Mask;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void zazaaddon_slowwe_paste(
            Actor actor,
            World weWorld,
            LocalSession session,
            EditSession editSession,
            boolean ignoreAirBlocks,
            boolean atOrigin,
            boolean selectPasted,
            boolean onlySelect,
            boolean pasteEntities,
            boolean pasteBiomes,
            Mask sourceMask,
            CallbackInfo ci
    ) {
        // Select-only pastes return without cancelling, so WorldEdit's own method handles them
        // unchanged.
        if (onlySelect) return;

        final Clipboard clipboard;
        final ClipboardHolder holder;

        try {
            // The new holder keeps the transform set at this moment even if the session's holder
            // is later given another one. Any exception, such as an empty clipboard, aborts the
            // paste.
            ClipboardHolder original = session.getClipboard();
            holder = new ClipboardHolder(original.getClipboard());
            holder.setTransform(original.getTransform());
            clipboard = holder.getClipboard();
        } catch (Throwable t) {
            ci.cancel();
            return;
        }

        UUID owner = SlowWorldEditQueue.resolveActorUUID(actor);
        if (owner == null) {
            ci.cancel();
            return;
        }

        // The owner must be online now; a UUID with no matching player aborts the paste.
        ServerPlayerEntity player = ServerLifecycleHooks.getCurrentServer()
                .func_184103_al()
                .func_177451_a(owner);
        if (player == null) {
            ci.cancel();
            return;
        }

        BlockVector3 to;
        try {
            // With atOrigin the clipboard's own origin is the target, otherwise the session's
            // placement position for the actor. If that lookup throws, the player's current block
            // position is used instead.
            to = atOrigin ? clipboard.getOrigin() : session.getPlacementPosition(actor);
        } catch (Throwable t) {
            // Fall back to the player's own position
            BlockPos p = player.func_233580_cy_();
            to = BlockVector3.at(p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
        }

        ServerWorld mcWorld = SlowWorldEditQueue.resolveServerWorld(weWorld);
        if (mcWorld == null) {
            ci.cancel();
            return;
        }

        SlowWorldEditQueue.enqueuePaste(owner, mcWorld, clipboard, holder.getTransform(), to, ignoreAirBlocks);

        // Cancelling here stops WorldEdit's immediate paste now that the job is queued.
        ci.cancel();
    }
}
