// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers, and sending to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends class_8710> { void receive(T payload, Context context); }

    public record Context() {}

    public static <T extends class_8710> void registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(id, handler);
    }

    /**
     * Here the payload reaches the server receiver synchronously, within this call, after an
     * encode-decode round trip; Fabric sends it over the connection instead.
     */
    public static void send(class_8710 payload) {
        Main game = Main.current();
        ServerPlayNetworking.receive(game.player, game.server, PayloadTypeRegistry.playC2S().carry(payload));
    }

    /** A payload from the server, as it arrives on the client. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) handler.receive(payload, new Context());
    }

    private ClientPlayNetworking() {}
}
