package fendetor.pub.dc.file.upload;

import java.io.Serializable;
import java.util.Map;

/**
 *<li>上传文件之前处理该类的实现
 *<li>被选处理类，若是配置-处理类的权限控制，权限校验等
 *<li>权限校验不通过throws IllegalAccessException 失败后Servlet直接不处理返回
 */
public interface IBeforeFileUpload {
	/**
	 * 
	 * @param filePath 上传文件到远程服务器时候的相对路径，可以有IFilePathConverter 转换为绝对路径上传到远程
	 * @param fileOpr 文件操作类型
	 * @param context 导入类将contextMap传递出来，在{@link IAfterFileUpload#afterFileUpload(String, FileUploadOpr, Map)}处理，
	 * 该参数主要传递权限校验的一些参数
	 * @return  true 表示需要执行上传文件的操作,false 表示不执行上传文件的操作，Servlet将直接返回(不处理)
	 * @throws Exception IllegalAccessException 权限校验失败处理
	 */
	public boolean beforeFileUpload(final String filePath,final FileUploadOpr fileOpr,final Map<String, Serializable> context)throws Exception;
}
