/*
 * Resizes with bilinear interpolation. When the target is less than half the source, it steps down
 * in halves inside a scratch image so that no pass shrinks by more than two.
 */
package uap.bs.fs.thumb;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Map;

public class BilinearImageResizer extends AbstractBufferedImageResizer {

	public BilinearImageResizer() {
		this(DEFAULT_HINTS);
	}

	public BilinearImageResizer(Map<RenderingHints.Key, Object> RENDERING_HINTS) {
		super(RenderingHints.VALUE_INTERPOLATION_BILINEAR, RENDERING_HINTS);
	}

	public BufferedImage resize(BufferedImage srcImage, int targetWidth, int targetHeight) throws Exception {
		super.check(srcImage);
		int srcWidth = srcImage.getWidth();
		int srcHeight = srcImage.getHeight();
		BufferedImage destImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);

		// A single pass is enough when neither dimension shrinks by more than half.
		if (targetWidth * 2 >= srcWidth && targetHeight * 2 >= srcHeight) {
			Graphics2D g = destImage.createGraphics();
			g.setRenderingHints(UNMODIFIED_RENDERING_HINTS);
			g.drawImage(srcImage, 0, 0, targetWidth, targetHeight, null);
			g.dispose();
			return destImage;
		}

		BufferedImage tempImage = new BufferedImage(srcWidth, srcHeight, destImage.getType());
		Graphics2D g = tempImage.createGraphics();
		g.setRenderingHints(UNMODIFIED_RENDERING_HINTS);
		// The Src composite makes each redraw of tempImage onto itself replace pixels instead of
		// blending with the previous pass.
		g.setComposite(AlphaComposite.Src);

		// Example: 1000x800 to 100x100 doubles 100 up to 800, stops because 800 is not below 800,
		// and draws the source at 400x400. It then halves to 200 and then 100, and finally copies
		// that 100x100 corner into destImage.
		int startWidth = targetWidth;
		int startHeight = targetHeight;
		while (startWidth < srcWidth && startHeight < srcHeight) {
			startWidth *= 2;
			startHeight *= 2;
		}
		srcWidth = startWidth / 2;
		srcHeight = startHeight / 2;
		g.drawImage(srcImage, 0, 0, srcWidth, srcHeight, null);

		while (srcWidth >= targetWidth * 2 && srcHeight >= targetHeight * 2) {
			srcWidth /= 2;
			srcHeight /= 2;
			if (srcWidth < targetWidth) {
				srcWidth = targetWidth;
			}
			if (srcHeight < targetHeight) {
				srcHeight = targetHeight;
			}
			g.drawImage(tempImage, 0, 0, srcWidth, srcHeight, 0, 0, srcWidth * 2, srcHeight * 2, null);
		}
		g.dispose();

		Graphics2D destg = destImage.createGraphics();
		destg.setRenderingHints(UNMODIFIED_RENDERING_HINTS);
		destg.drawImage(tempImage, 0, 0, targetWidth, targetHeight, 0, 0, srcWidth, srcHeight, null);
		destg.dispose();

		return destImage;
	}
}
