// Stand-in for Mojang's NativeImage: read() checks that the bytes decode as an image (ImageIO); no pixels are kept (textures are plain).
package com.mojang.blaze3d.platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    public NativeImage(int width, int height, boolean calloc) {}

    public static NativeImage read(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) throw new IOException("Bad image data");
        // The image is 0 by 0 here, unlike Minecraft, which keeps the decoded size.
        return new NativeImage(0, 0, false);
    }

    public void setPixelRGBA(int x, int y, int abgr) {}
    @Override public void close() {}
}
