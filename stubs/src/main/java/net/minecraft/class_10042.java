// Stand-in for Minecraft's living entity render state (class_10042): where the entity is and how it is seen.
package net.minecraft;

public class class_10042 {
    public double field_53325, field_53326, field_53327; // x, y, z
    public float field_53331;                           // eye height
    public double field_53332;                          // squared distance to the camera
    public boolean field_53457;                         // baby
}
