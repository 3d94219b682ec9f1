// Stand-in for Minecraft's particle manager (class_702): shows each client particle.
package net.minecraft;

import net.minecraft.client.main.Main;

public class class_702 {
    public void method_3056(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        Main.show(String.format("client particle: %s at %.2f %.2f %.2f", particle, x, y, z));
    }
}
