// Stand-in for Minecraft's packet codec (class_9139): writes a value to a buffer and reads it back.
package net.minecraft;

public interface class_9139<B, V> {
    void encode(B buf, V value);
    V decode(B buf);

    /** A codec that writes nothing and always yields that value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            public void encode(B buf, V v) {}
            public V decode(B buf) { return value; }
        };
    }
}
