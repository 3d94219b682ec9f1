// Stand-in for Minecraft's key binding (class_304) and its category (class_11900): presses queue up until read.
package net.minecraft;

public class class_304 {
    public final String translationKey;
    public final int keyCode;
    public final class_11900 category;
    public int presses;

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }
    }

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
        this.category = category;
    }

    /** True once for each press not read yet. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }
}
