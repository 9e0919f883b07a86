package MelriRex.ImageFilter.Textures;

/**
 * Perlin noise: the sum of octaves of smoothed value noise, each octave at twice the frequency
 * of the one before and persistence times its amplitude.
 */
public class PerlinNoise {
	private final double initFrequency;
	private final double initAmplitude;
	private final double persistence;
	private final int octaves;

	public PerlinNoise(double initFrequency, double initAmplitude, double persistence, int octaves) {
		this.initFrequency = initFrequency;
		this.initAmplitude = initAmplitude;
		this.persistence = persistence;
		this.octaves = octaves;
	}

	/** 2D noise at (x, y), roughly within -initAmplitude*2 .. initAmplitude*2 */
	public double Function2D(double x, double y) {
		double frequency = initFrequency;
		double amplitude = initAmplitude;
		double sum = 0;
		for (int i = 0; i < octaves; i++) {
			sum += smoothedNoise(x * frequency, y * frequency) * amplitude;
			// Octave i samples at initFrequency*2^i with weight initAmplitude*persistence^i.
			frequency *= 2;
			amplitude *= persistence;
		}
		return sum;
	}

	/** pseudo-random value in -1..1 for an integer point */
	private static double noise(int x, int y) {
		int n = x + y * 57;
		n = (n << 13) ^ n;
		// Arithmetic wraps in 32-bit int. The mask keeps it non-negative, so the result is 1 minus
		// a value in [0, 2).
		return 1.0 - ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 1073741824.0;
	}

	/** noise of the four surrounding integer points, cosine-interpolated */
	private static double smoothedNoise(double x, double y) {
		// floor rather than a cast, so -0.5 goes to cell -1, not 0.
		int xi = (int) Math.floor(x);
		int yi = (int) Math.floor(y);
		double fx = x - xi, fy = y - yi;
		double top = cosine(noise(xi, yi), noise(xi + 1, yi), fx);
		double bottom = cosine(noise(xi, yi + 1), noise(xi + 1, yi + 1), fx);
		return cosine(top, bottom, fy);
	}

	private static double cosine(double a, double b, double t) {
		// f eases from 0 to 1 as t goes from 0 to 1, with flat slopes at both ends.
		double f = (1 - Math.cos(t * Math.PI)) * 0.5;
		return a * (1 - f) + b * f;
	}
}
