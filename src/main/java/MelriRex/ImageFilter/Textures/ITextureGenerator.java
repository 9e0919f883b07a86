package MelriRex.ImageFilter.Textures;

/**
 * Public interface ITextureGenerator
 * 
 */
public interface ITextureGenerator {
	/**
	 * Generates texture of the specified size.
	 * 
	 * @param width Texture's width.
	 * @param height Texture's height.
	 * 
	 * @return Returns array with generated texture data.
	 */
	float[][] Generate( int width, int height );
	
	/**
	 * Reset generator to generate new texture.
	 */
	void Reset( );
}
