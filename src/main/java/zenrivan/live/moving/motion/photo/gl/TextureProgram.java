/*
 * Compiles the vertex and fragment shaders once, in the constructor, through GlUtils.createProgram
 * and caches the two uniform and two attribute locations, so each draw only binds state and issues
 * one draw call. draw binds the texture to unit 0 and uploads both matrices. It points the two
 * attribute arrays at the caller's buffers and draws a triangle strip. Afterwards it disables the
 * arrays and sets the texture binding and current program back to 0. The constructor must run
 * before draw, on a thread with a current GL context, because the locations are read from the
 * linked program.
 */
package zenrivan.live.moving.motion.photo.gl;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES 2.0 program that draws a 2D texture through a vertex matrix and a texture matrix. Create
 * and use it on the GL thread.
 */
public class TextureProgram {
    /**
     * Each position is multiplied by uMVPMatrix and each texture coordinate by uTexMatrix; only
     * the xy of the transformed coordinate reaches the fragment stage.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * draw never sets sTexture, so it keeps its default of 0 after linking, which is the
     * GL_TEXTURE0 unit that draw binds.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final int program;
    /**
     * A name the linker dropped gives location -1, and GL silently ignores uniform uploads to -1.
     */
    private final int mvpMatrixLoc;
    private final int texMatrixLoc;
    private final int positionLoc;
    private final int textureCoordLoc;

    public TextureProgram() {
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
    }

    /**
     * Both strides are in bytes between consecutive vertices. Texture coordinates are always read
     * as 2 floats, while coordsPerVertex sets the position width. For example, firstVertex 0 and
     * vertexCount 4 draw a quad as two strip triangles.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                     int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer,
                     int textureId, int texStride) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        // transpose is false, so each array must hold a column-major 4x4 matrix, as
        // android.opengl.Matrix builds it, starting at index 0.
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);

        // Disabling the arrays after the draw keeps later GL calls from reading through these
        // client-side buffer pointers.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
