package fendetor.pub.dc.file.upload;

/**
 * <b>文件路径转换-{@link IFilePathConverter}</b>
 * <li>在接受到前端传递的路径是相对路径，需要根据模块/业务来转换保存相对路径。
 * <li>该接口实现是<b>必须的-执行文件上传的必须转换策略</b>，否则不能将文件存当前文件服务器地址
 * <li>该服务器地址可以是公司私有内部存储，亦可以使用公有云类似阿里云、亚马逊等等，可以扩展 IFileStoreView 接口
 * <b>定义新的公有云中的文件传输实现</b>后可以执行新的私有云/公有云存储。
*/
public interface IFilePathConverter {
	/**
    *<li>转换文件路径，可以扩展保存上传文件的地址，认为的按日期存放，可以按业务模块分文件夹存
    *<li>只需要根据不同的业务模块判断转换即可
	 * @param filePath 原始的文件路径，一般是上传组件传递过来的路径
	 * @return 转换之后的文件保存路径
	 */
	public String convertFilePath(final String filePath);
}
