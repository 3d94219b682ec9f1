// Stand-in for Minecraft's registry byte buffer (class_9129): the bytes a payload is written to and read from.
package net.minecraft;

import java.io.ByteArrayOutputStream;

public class class_9129 extends ByteArrayOutputStream {
}
