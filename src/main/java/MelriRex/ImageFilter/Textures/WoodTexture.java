package MelriRex.ImageFilter.Textures;

/**
 * Generates wood textures.
 * 
 */
public class WoodTexture implements ITextureGenerator {
	 
    private PerlinNoise noise = new PerlinNoise( 1.0 / 32, 0.05, 0.5, 8 );
    
    private int r;
    
    private double rings = 12.0; 
    
    /**
     * Initializes a new instance of the <see cref="WoodTexture"/> class.
     */
    public WoodTexture( ) {
    	this.rings = 12.0;
        Reset( );
    }
    
    public WoodTexture( double ringsCount ) {
    	// Ring counts below 3 are raised to 3.
    	this.rings = Math.max( 3.0, ringsCount );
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
    	
    	// coordinates of the center of the image
    	int cx = width / 2;
    	int cy = height / 2;
    	double dx, dy;
    	
        for ( int y = 0; y < height; y++ ) {
            for ( int x = 0; x < width; x++ ) {
            	// Offsets are scaled by image size, so both run from about -0.5 to 0.5; e.g. width
            	// 100, x 75 gives 0.25.
            	dx = (double) ( x - cx ) / width;
            	dy = (double) ( y - cy ) / height;
            	
                // Distance from centre plus noise drives a sine at 2π·rings, so larger ring counts
                // pack the bands tighter; its magnitude lies in [0,1].
                texture[y][x]  = Math.min( 1, (float) Math.abs( Math.sin( ( Math.sqrt( dx * dx + dy * dy ) + noise.Function2D( r + x, r + y ) ) * Math.PI * 2.0 * rings ) ) );
            }
        }
        return texture;
    }

    /**
     * Reset generator to generate new texture.
     */
    public void Reset( ) {
        r = 2500;
    }
}
