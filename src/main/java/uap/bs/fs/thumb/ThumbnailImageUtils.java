/*
 * Static helpers for thumbnails. isSupportedType checks whether an extension is an ImageType, and
 * getThumbnailName builds the thumbnail file name. getImageResizerAlogrithm hands out one lazily
 * created, shared ProportionImageResizer.
 */
package uap.bs.fs.thumb;

import org.apache.commons.lang3.StringUtils;

public class ThumbnailImageUtils {

	public static final String IMAGEQUALITY = "ImageResizer";

	private static IImageResizer imageResizeAlgorithm = null;

	/**
	 * 判断是否为可生成缩略图的图片
	 * @param imageType 图片后缀名
	 * @return
	 */
	public static boolean isSupportedType(String imageType){
		if (StringUtils.isEmpty(imageType))
			return false;
		ImageType[] values = ImageType.values();
		for(ImageType currType : values){
			if(currType.toString().equalsIgnoreCase(imageType))
				return true;
		}
		return false;
	}
	
	/**
	 * 获取缩略图的文件名称
	 * @param fullPathFileName  真实文件名称
	 * @param fileType          文件后缀名
	 * @param width             图片宽度
	 * @param height            图片高度
	 * @return
	 */
	public static String getThumbnailName(String fullPathFileName, String fileType, int width, int height){
		if (StringUtils.isEmpty(fullPathFileName) || StringUtils.isEmpty(fileType))
			return null;
		String imageName = null;
		// The part after the last dot is replaced: pic.png, jpg, 100 and 80 give
		// pic_thumb_100_80.jpg, while a name without a dot just gets the suffix appended.
		if (fullPathFileName.lastIndexOf('.') == -1)
			imageName = fullPathFileName + "_thumb_" + width + "_" + height + "." + fileType;
		else{
		    String filePrefix = fullPathFileName.substring(0, fullPathFileName.lastIndexOf('.'));
		    imageName = filePrefix + "_thumb_" + width + "_" + height + "." + fileType;
		}
		return imageName;
	}
	
	/**
	 * 初始化略缩图生成算法
	 * @return
	 * @throws ClassNotFoundException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static synchronized IImageResizer getImageResizerAlogrithm() 
			throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		// The method is synchronized so concurrent first calls create one instance, which every
		// caller then shares.
		if (imageResizeAlgorithm == null){
			imageResizeAlgorithm = new ProportionImageResizer();
		}
		return imageResizeAlgorithm;
	}
}
