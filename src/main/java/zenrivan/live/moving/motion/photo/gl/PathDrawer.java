/*
 * Draws a texture onto one full-rectangle quad through a TextureProgram. The geometry is built
 * once per drawer, GlUtils.IDENTITY_MATRIX goes in the first matrix slot, and the caller's matrix
 * is passed alongside the texture coordinates.
 */
package zenrivan.live.moving.motion.photo.gl;

public class PathDrawer {
    private final Shape2d geometry = new Shape2d(Shape2d.Type.FULL_RECTANGLE);
    private TextureProgram renderer;

    public PathDrawer(TextureProgram renderer) {
        this.renderer = renderer;
    }

    public void draw(int textureId, float[] matrix) {
        this.renderer.draw(GlUtils.IDENTITY_MATRIX, this.geometry.getVertexArray(), 0, this.geometry.getVertexCount(), this.geometry.getCoordsPerVertex(), this.geometry.getVertexStride(), matrix, this.geometry.getTexCoordArray(), textureId, this.geometry.getTexCoordStride());
    }
}
