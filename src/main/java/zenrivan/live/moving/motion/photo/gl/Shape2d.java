/*
 * Holds a full-screen quad in triangle-strip order: four clip-space corners from -1 to 1, each
 * paired with a texture corner from 0 to 1. Both arrays are kept in direct float buffers built by
 * GlUtils. The getters give the vertex count, the coordinates per vertex and the byte strides that
 * a glVertexAttribPointer and glDrawArrays call needs.
 */
package zenrivan.live.moving.motion.photo.gl;

import java.nio.FloatBuffer;

/**
 * Vertices and texture coordinates of a flat shape, drawn as a triangle strip.
 */
public class Shape2d {
    private static final int SIZEOF_FLOAT = 4;
    private static final int COORDS_PER_VERTEX = 2;

    public enum Type {
        FULL_RECTANGLE
    }

    /**
     * The strip order bottom-left, bottom-right, top-left, top-right gives two triangles that
     * cover the viewport; each texture corner matches the vertex at the same index.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;

    public Shape2d(Type type) {
        // The default case shares the rectangle branch, so every Type value builds the full
        // rectangle.
        switch (type) {
            case FULL_RECTANGLE:
            default:
                vertexArray = GlUtils.createFloatBuffer(FULL_RECTANGLE_COORDS);
                texCoordArray = GlUtils.createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
                // Eight floats at two per vertex give four vertices.
                vertexCount = FULL_RECTANGLE_COORDS.length / COORDS_PER_VERTEX;
                break;
        }
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        // Two floats of 4 bytes each give an 8-byte stride, the same for vertices and texture
        // coordinates.
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }
}
