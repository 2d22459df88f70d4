/*
 * Contract for thumbnail algorithms: resize builds a new image from the source for the requested
 * width and height. The constants alias java.awt.RenderingHints values so implementations can name
 * hints without qualifying them.
 */
package uap.bs.fs.thumb;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public abstract interface IImageResizer {

	/**
	 * This is the one hint AbstractBufferedImageResizer reserves per subclass and refuses to let
	 * caller hints override.
	 */
	static final RenderingHints.Key KEY_INTERPOLATION = RenderingHints.KEY_INTERPOLATION;
	static final Object ALPHA_INTERPOLATION_SPEED = RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED;
	static final Object ALPHA_INTERPOLATION_QUALITY = RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY;
	static final Object ALPHA_INTERPOLATION_DEFAULT = RenderingHints.VALUE_ALPHA_INTERPOLATION_DEFAULT;

	static final Object DITHER_ENABLE = RenderingHints.VALUE_DITHER_ENABLE;
	static final Object DITHER_DISABLE = RenderingHints.VALUE_DITHER_DISABLE;
	static final Object DITHER_DEFAULT = RenderingHints.VALUE_DITHER_DEFAULT;

	static final Object ANTIALIAS_ON = RenderingHints.VALUE_ANTIALIAS_ON;
	static final Object ANTIALIAS_OFF = RenderingHints.VALUE_ANTIALIAS_OFF;
	static final Object ANTIALIAS_DEFAULT = RenderingHints.VALUE_ANTIALIAS_DEFAULT;

	static final Object RENDER_SPEED = RenderingHints.VALUE_RENDER_SPEED;
	static final Object RENDER_QUALITY = RenderingHints.VALUE_RENDER_QUALITY;
	static final Object RENDER_DEFAULT = RenderingHints.VALUE_RENDER_DEFAULT;

	/**
	 * 生成略缩图片。
	 * 
	 * @param srcImage
	 *            源图片。
	 * @param targetWidth
	 *            目标图片的宽度。
	 * @param targetHeight
	 *            目标图片的高度。
	 * @return 目标略缩图片。
	 * @throws Exception
	 *             如果执行过程中发觉任何问题，则抛出该异常。
	 */
	BufferedImage resize(BufferedImage srcImage, int targetWidth, int targetHeight) throws Exception;
}
