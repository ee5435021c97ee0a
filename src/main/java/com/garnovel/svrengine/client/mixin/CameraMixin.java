/*
 * Shakes the camera without replacing its normal rotation: after each camera update, it fetches an
 * offset for the current frame and, only when one exists, adds it to the rotation the update just
 * produced.
 */
package com.garnovel.svrengine.client.mixin;

import com.garnovel.svrengine.client.CameraShake;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies {@linkplain CameraShake camera shake} by adding its offset to the camera's yaw
 * and pitch at the end of each camera update.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow protected abstract void method_19325(float yaw, float pitch);

    @Shadow public abstract float method_19330();

    @Shadow public abstract float method_19329();

    /**
     * Injecting at TAIL runs this after the update has set its own rotation, so the offset is
     * applied last within that call.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void svrengine$shake(class_1922 area, class_1297 focusedEntity, boolean thirdPerson,
                              boolean inverseView, float tickDelta, CallbackInfo ci) {
        // Null means no shake to apply, and the rotation is left untouched.
        float[] shake = CameraShake.offset(tickDelta);
        if (shake != null) {
            // The offset is added to the current yaw and pitch rather than replacing them; index 0
            // goes to yaw and index 1 to pitch, so the array needs at least two elements.
            method_19325(method_19330() + shake[0], method_19329() + shake[1]);
        }
    }
}
