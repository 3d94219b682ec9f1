// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, one registry each direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B extends class_9129> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>(), S2C = new PayloadTypeRegistry<>();
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();

    public static PayloadTypeRegistry<class_9129> playC2S() { return C2S; }
    public static PayloadTypeRegistry<class_9129> playS2C() { return S2C; }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) { codecs.put(id, codec); }

    /** The payload as the other side reads it: written with its registered codec and read back. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> T carry(T payload) {
        B buf = (B) new class_9129();
        var codec = (class_9139<B, T>) codecs.get(payload.method_56479());
        if (codec == null) throw new IllegalStateException("Payload type not registered: " + payload.method_56479().id());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
