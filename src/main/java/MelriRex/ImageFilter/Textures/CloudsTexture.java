package MelriRex.ImageFilter.Textures;

/**
 * Generates clouds textures.
 * 
 */
public class CloudsTexture implements ITextureGenerator {
	
    private PerlinNoise noise = new PerlinNoise( 1.0 / 32, 1.0, 0.5, 8 );
    
    private int r;
    
    /**
     * Initializes a new instance of the <see cref="CloudsTexture"/> class.
     */
    public CloudsTexture( ) {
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
    public float[][] Generate( int width, int height ) {
    	float[][] texture = new float[height][width];
        // draw the texture
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                // Scales noise by 0.5, shifts by 0.5 and clamps to [0,1]; e.g. noise -0.4 gives
                // 0.3.
                texture[y][x]  = Math.max( 0, Math.min( 1, (float) noise.Function2D( r + x, r + y ) * 0.5f + 0.5f ) );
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
