/*
 * Base for the thumbnail resizers. Each subclass fixes one interpolation hint, which is merged
 * with caller hints into an immutable map. The default resize draws the source once, scaled onto a
 * new RGB image, and subclasses reuse check and the merged hints.
 */
package uap.bs.fs.thumb;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractBufferedImageResizer implements IImageResizer {

	/**
	 * Defaults used by the no-argument subclass constructors; it is a single static HashMap shared
	 * by all of them.
	 */
	static final Map<RenderingHints.Key, Object> DEFAULT_HINTS;
	static {
		DEFAULT_HINTS = new HashMap<RenderingHints.Key, Object>();
		DEFAULT_HINTS.put(RenderingHints.KEY_ALPHA_INTERPOLATION, ALPHA_INTERPOLATION_DEFAULT);
		DEFAULT_HINTS.put(RenderingHints.KEY_DITHERING, DITHER_DEFAULT);
		DEFAULT_HINTS.put(RenderingHints.KEY_ANTIALIASING, ANTIALIAS_ON);
		DEFAULT_HINTS.put(RenderingHints.KEY_RENDERING, RENDER_DEFAULT);
	}

	protected final Map<RenderingHints.Key, Object> UNMODIFIED_RENDERING_HINTS;

	protected AbstractBufferedImageResizer(Object interpolationValue, Map<RenderingHints.Key, Object> hints) {
		Map<RenderingHints.Key, Object> RENDERING_HINTS = new HashMap<RenderingHints.Key, Object>();
		RENDERING_HINTS.put(KEY_INTERPOLATION, interpolationValue);
		// A caller may repeat the subclass's interpolation value but not replace it; the check
		// runs before putAll so a conflicting hint is rejected rather than merged.
		if (hints.containsKey(KEY_INTERPOLATION) && !interpolationValue.equals(hints.get(KEY_INTERPOLATION))) {
			throw new IllegalArgumentException("Can't update RenderingHints.KEY_INTERPOLATION value!");
		}
		RENDERING_HINTS.putAll(hints);
		UNMODIFIED_RENDERING_HINTS = Collections.unmodifiableMap(RENDERING_HINTS);
	}

	@Override
	public BufferedImage resize(BufferedImage srcImage, int targetWidth, int targetHeight) throws Exception {
		check(srcImage);
		// TYPE_INT_RGB has no alpha channel, so transparency is not kept, and the source is
		// stretched to exactly the target size regardless of aspect ratio.
		BufferedImage destImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = destImage.createGraphics();
		g.setRenderingHints(UNMODIFIED_RENDERING_HINTS);
		g.drawImage(srcImage, 0, 0, targetWidth, targetHeight, null);
		g.dispose();
		return destImage;
	}

	protected void check(BufferedImage srcImage) {
		if (srcImage == null) {
			throw new NullPointerException("The source image is null.");
		}
	}
}
