package MelriRex.ImageFilter.Textures;

/**
 * Generates Labyrinth textures.
 * 
 */
public class LabyrinthTexture implements ITextureGenerator {
	
    private PerlinNoise noise = new PerlinNoise( 1.0 / 16, 1.0, 0.65, 1 );
    private int r;

    /**
     *  Initializes a new instance of the <see cref="LabyrinthTexture"/> class.
     */
    public LabyrinthTexture( ) {
        Reset( );
    }

    /**
     * Generates texture of the specified size.
     * 
     * @param width Texture's width.
     * @param height Texture's height.
     * 
     * @return Returns array with generated texture data, indexed as [y][x].
     */
    public  float[][] Generate( int width, int height ) {
    	float[][] texture = new float[height][width];
        // draw the texture
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                // Negative noise folds to its magnitude, e.g. -0.3 gives 0.3; only the upper clamp
                // is needed.
                texture[y][x]  = Math.min( 1, (float) Math.abs( noise.Function2D( r + x, r + y ) ) );
            }
        }

    	return texture;
    }

    /**
     * Reset generator to generate new texture.
     */
    public void Reset(  ) {
        // Always 2500, so every Generate samples the same noise offset.
        r = 2500;
    }
}
