// Stand-in for Flutter's TextureRegistry: hands out SurfaceTextures under ids, as the engine does
// for the textures that Dart shows.
package io.flutter.view;

import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

public class TextureRegistry {
    private final AtomicLong nextId = new AtomicLong();

    public SurfaceTextureEntry createSurfaceTexture() {
        return new SurfaceTextureEntry(nextId.getAndIncrement(), new SurfaceTexture(0));
    }

    public static final class SurfaceTextureEntry {
        private final long id;
        private final SurfaceTexture surfaceTexture;

        SurfaceTextureEntry(long id, SurfaceTexture surfaceTexture) {
            this.id = id;
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture surfaceTexture() {
            return surfaceTexture;
        }

        public long id() {
            return id;
        }

        public void release() {
            surfaceTexture.release();
        }
    }
}
