package com.talmenix.cowtoots.client;

import com.talmenix.cowtoots.net.StartDanceS2CPayload;
import com.talmenix.cowtoots.net.StopDanceS2CPayload;
import com.talmenix.cowtoots.net.ToggleC2SPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class CowTootsClient implements ClientModInitializer {
    private static class_304 toggleKey;

    // Keyboard category for keybinds under Controls
    private static final class_304.class_11900 CATEGORY =
        class_304.class_11900.method_74698(class_2960.method_60655("cowtoots", "main"));

    // True while the server reports dancing as on.
    private static boolean dancing = false;
    // Client ticks count (for shared timing)
    private static float clientTicks = 0;

    // Getters for the client-side dance state.
    public static boolean isDancing() {
        return dancing;
    }
    public static boolean isTooting() {
        return false; // Individual toots are not tracked; always return false
    }

    public static float getClientTicks() { return clientTicks; }

    @Override
    public void onInitializeClient() {
        // Handle server → client state changes and show messages.
        ClientPlayNetworking.registerGlobalReceiver(StartDanceS2CPayload.ID, (payload, ctx) -> {
            class_310 mc = class_310.method_1551();
            // The flag and the message are both applied inside execute, on the client thread,
            // where the tick handler and the renderer read dancing.
            mc.execute(() -> {
                dancing = true;
                // With no player loaded the message is skipped, but the flag still changes.
                if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("🐄🎸"), true);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(StopDanceS2CPayload.ID, (payload, ctx) -> {
            class_310 mc = class_310.method_1551();
            mc.execute(() -> {
                dancing = false;
                if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("🐮💤"), true);
            });
        });

        // B key under Controls to toggle dancing.
        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.cowtoots.toggle",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_B,
            CATEGORY
        ));

        // Handle Key presses and send toggle packet to server.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // This counter advances every client tick and is the clock that CowDanceRegistry
            // stamps and expires states against.
            clientTicks++;  // Update client-side timing counter
            // The loop drains every press queued since the last tick, so two quick presses send
            // two toggles, not one.
            while (toggleKey.method_1436()) {
                // The client never flips dancing itself; it only asks, and the flag changes when
                // the server answers with a start or stop payload.
                ClientPlayNetworking.send(new ToggleC2SPayload());
                if (client.field_1724 != null) client.field_1724.method_7353(class_2561.method_43470("💨"), true);
            }
        });
    }
}
