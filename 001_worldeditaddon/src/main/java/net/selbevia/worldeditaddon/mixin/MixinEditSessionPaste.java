/*
 * Stops WorldEdit's ForwardExtentCopy from doing work while a slow paste is running: the injection
 * runs at the start of resume and, when SlowWorldEditQueue reports a current job, cancels the
 * method body and returns null.
 */
package net.selbevia.worldeditaddon.mixin;

import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.RunContext;

import net.selbevia.worldeditaddon.worldedit.SlowWorldEditQueue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ForwardExtentCopy.class, remap = false)
public abstract class MixinEditSessionPaste {

    @Inject(method = "resume(Lcom/sk89q/worldedit/function/operation/RunContext;)Lcom/sk89q/worldedit/function/operation/Operation;",
            at = @At("HEAD"), cancellable = true)
    private void zazaaddon_block_resume(RunContext context, CallbackInfoReturnable<Operation> cir) {
        // Returning null from resume tells the caller the copy has no further work, so any copy
        // resumed during a job ends without copying.
        if (SlowWorldEditQueue.hasActiveJob()) {
            cir.setReturnValue(null); // не продолжаем операцию синхронно
        }
    }
}
