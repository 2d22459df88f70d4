package fendetor.pub.dc.file.upload;

import java.io.Serializable;
import java.util.Map;

/**
 *<li>上传文件之后处理业务
 *<li>一般用于记录文档中心文档信息
 */
public interface IAfterFileUpload {
  
	/**
	 * <li>文件上传之后业务。当文件操作完毕后，将updateFile的返回值（一般可以是存储的路径）返回作为Servlet的响应结果
	 * @param filePath 上传文件到远程的相对路径信息，通常是 IFilePathConvert 转换之后的相对路径
	 * @param fileOpr   文件所操作类类型
	 * @param context 导入类将contextMap传递出来，在{@link IAfterFileUpload#afterFileUpload(String, FileUploadOpr, Map)}处理，
	 * 该参数用于传递上传过程的一些重要参数 比如业务主键信息
	 * @return 将返回值作为Servlet的响应结果输出
	 */
	public Serializable afterFileUpload(final String filePath,final FileUploadOpr fileOpr,final Map<String, Serializable> context) throws Exception;
}
