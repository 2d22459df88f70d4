/*
 * Scales an image to fit inside the target box while keeping its aspect ratio, so one side of the
 * result may be shorter than requested and no padding is added.
 */
package uap.bs.fs.thumb;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.ImageIcon;

// 等比缩放，不留空白
public class ProportionImageResizer extends AbstractBufferedImageResizer {

	public ProportionImageResizer() {
		this(DEFAULT_HINTS);
	}

	public ProportionImageResizer(Map<RenderingHints.Key, Object> RENDERING_HINTS) {
		super(RenderingHints.VALUE_INTERPOLATION_BILINEAR, RENDERING_HINTS);
	}

	public BufferedImage resize(BufferedImage srcImage, int targetWidth, int targetHeight) throws Exception {
		super.check(srcImage);
		BufferedImage destImage = null;
		if (srcImage != null) {
			ImageIcon icon = new ImageIcon(srcImage);
			// 得到"原始图片的宽度"
			double width = icon.getIconWidth();
			// 得到"原始图片的高度"
			double height = icon.getIconHeight();

			// 使“原始图片的宽度、高度”与“缩略图的宽度、高度”，保持比例： 如果图片过长，则以图片宽度为准；如果图片过宽，则以图片高度为准
			double ratew = width / targetWidth;
			double rateh = height / targetHeight;
			// The larger ratio wins so both sides fit: 1000x500 into 200x200 gives rates 5 and
			// 2.5, so rate 5 and an output of 200x100.
			double rate = rateh > ratew ? rateh : ratew;
			int new_width = (int) (width / rate);
			int new_height = (int) (height / rate);

			destImage = new BufferedImage(new_width, new_height, BufferedImage.TYPE_INT_RGB);
			
			Graphics2D g = destImage.createGraphics();
			g.setRenderingHints(UNMODIFIED_RENDERING_HINTS);
			g.drawImage(srcImage, 0, 0, new_width, new_height, null);
		}
		return destImage;
	}
}
