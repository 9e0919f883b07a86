package MelriRex.ImageFilter.Textures;

/**
 * Generates Textile textures.
 * 
 */
public class TextileTexture implements ITextureGenerator {
	 
    private PerlinNoise noise = new PerlinNoise( 1.0 / 8, 1.0, 0.65, 3 );
    
    private int r;
    
    /**
     * Initializes a new instance of the <see cref="TextileTexture"/> class.
     */
    public TextileTexture( ) {
        Reset( );
    }

    /**
     * Generates texture of the specified size.
     * 
     * @param width Texture's width.
     * @param height Texture's height.
     * 
     * @return Returns a array with generated texture data, indexed as [y][x].
     */
    public float[][] Generate( int width, int height ) {
    	float[][] texture = new float[height][width];
        // draw the texture
    	
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
                   // Two sines sum to within [-2,2]; times 0.25 plus 0.5 maps them onto [0,1].
                   // E.g. sines 1 and 0 give 0.75.
                   texture[y][x] = Math.max( 0, Math.min( 1,	
                		   			( (float) Math.sin( (float) x + noise.Function2D( r + x, r + y ) ) + (float) Math.sin( (float) y + noise.Function2D( r + x, r + y ) ) ) * 0.25f + 0.5f ));                
            }
        }
        
        return texture;
    }
    /**
     * Reset generator to generate new texture.
     */
    public void Reset( ) {
        // Always 2500, so every Generate samples the same noise offset.
        r = 2500;
    }
}
