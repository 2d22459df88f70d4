package fendetor.pub.fs.storage.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import fendetor.pub.fs.domain.basic.FileBody;
import fendetor.pub.fs.domain.basic.FileHeader;
import fendetor.pub.fs.domain.basic.FileHeaderAndBody;
import fendetor.pub.fs.domain.basic.FileHeaderCollection;
import fendetor.pub.fs.domain.basic.FileHeaderExtPackageModel;
import fendetor.pub.fs.domain.basic.FileRelatedInfo;
import fendetor.pub.fs.domain.basic.FileVersion;
import fendetor.pub.fs.domain.basic.QueryParams;
import fendetor.pub.fs.domain.ext.FileStorageExtPackage;

/**
 * Service-side counterpart of IFileStorageHandler with matching signatures, except the trailing
 * ncc methods, whose parameters or return types differ.
 */
public interface IFileStorageService {

	/**
	 * 写入文件
	 * 
	 * @param module
	 * @param fileName
	 * @param fileStream
	 * @param encrypt
	 * @return
	 */
	public FileHeader writeFile(String module, String fileName,
			InputStream fileStream, boolean encrypt, String key,
			FileStorageExtPackage... extPackages);

	/**
	 * 修改文件
	 * 
	 * @param fileHeader
	 * @param fileStream
	 * @return
	 */
	public FileHeader update(FileHeader fileHeader, InputStream fileStream,
			String key, FileStorageExtPackage... extPackages);

	/**
	 * 通过fileheader和filebody更改文件存储信息和头信息
	 * 
	 * @param fileHeader
	 * @param fileBody
	 * @return
	 */
	public FileHeader updateMeta(FileHeader fileHeader, FileBody fileBody,
			String key, FileStorageExtPackage... extPackages);

	/**
	 * 更改文件名称
	 * 
	 * @param module
	 * @param fileName
	 * @param newFileName
	 * @param fileStream
	 * @return
	 */
	public FileHeader updateFile(String module, String fileName,
			String newFileName, InputStream fileStream);

	/**
	 * 更改分区信息
	 * 
	 * @param module
	 * @param fileName
	 * @param partName
	 * @param extPackages
	 * @return
	 */
	public FileHeader updateExtProps(String module, String fileName,
			String partName, FileStorageExtPackage... extPackages);

	/**
	 * 读取文件，写入输出流中
	 * 
	 * @param module
	 * @param fileName
	 * @param outputStream
	 */
	public void readFile(String module, String fileName, int storeType,
			OutputStream outputStream);

	/**
	 * 读取文件，写入输出流中
	 * 
	 * @param fileHeader
	 * @param storeType
	 * @param outputStream
	 */
	public void readFile(FileHeader fileHeader, int storeType,
			OutputStream outputStream);

	/**
	 * Range overload of readFile, mirroring the handler's method with the same parameters.
	 */
	public void readFile(String module, String fileName, int storeType,
			long start, long end, OutputStream outputStream);

	/**
	 * 删除文件
	 * 
	 * @param module
	 * @param fileName
	 * @param storeType
	 */
	public void deleteFile(String module, String fileName, int storeType);

	/**
	 * 重命名文件
	 * 
	 * @param module
	 * @param fileName
	 * @param newModule
	 * @param newFileName
	 */
	public void renameFile(String module, String fileName, String newModule,
			String newFileName);

	/**
	 * 根据模块查询文件信息
	 */
	public FileHeader[] queryHeaders(String module,
			FileStorageExtPackage... extPackages);

	/**
	 * 查询文件信息
	 */
	public FileHeader[] queryHeaders(String module, String... fileNames);

	/**
	 * 查询文件信息
	 */
	public FileHeaderExtPackageModel[] queryHeaderCombModel(String module,
			String... fileNames);

	/**
	 * 查询文件信息
	 */
	public FileHeaderExtPackageModel[] queryHeaderCombModel(String module,
			FileStorageExtPackage... extPackages);

	/**
	 * 查询文件信息
	 */
	public FileHeaderCollection queryHeaders(QueryParams param, int offset,
			int length, String sortField, boolean sortAsc);

	/**
	 * 根据模块和文件名，查询附加属性
	 */
	public FileStorageExtPackage[] queryExtProps(String module,
			String... fileNames);

	/**
	 * 查询多个文件的附属信息
	 * 
	 * @param fileHeaders
	 * @return
	 */
	public FileStorageExtPackage[] queryExtProps(FileHeader... fileHeaders);

	/**
	 * 复制文件
	 * 
	 * @param module
	 * @param fileName
	 * @param newModule
	 * @param newfileName
	 * @param extPackages
	 * @return
	 */
	public FileHeader copy(String module, String fileName, String newModule,
			String newfileName, FileStorageExtPackage... extPackages);

	/**
	 * 复制文件
	 * 
	 * @param module
	 * @param fileName
	 * @param targetModule
	 * @param targetPath
	 * @param targetFileName
	 * @param extPackages
	 * @return FileHeader
	 */
	public FileHeader copy(String module, String fileName,
			String targetModule, String targetPath, String targetFileName,
			FileStorageExtPackage... extPackages);

	/**
	 * 判断某个文件是否存在
	 * @param module
	 * @param fileName
	 * @return
	 */
	public boolean isExist(String module,String fileName);
	
	/**
	 * 根据文件路径和模块获取文件校验md5和大小
	 * @param module
	 * @param fileName
	 * @param storeType
	 * @return
	 */
	public FileBody queryStoreInfo(String module, String fileName,
			int storeType);
	
	/**
	 * 上传文件元数据
	 * @param module
	 * @param fileName
	 * @param isCompress
	 * @param md5
	 * @param contentType
	 * @param size
	 * @param fileHeader
	 * @param packages
	 * @return
	 */
	public FileHeader uploadMeta(String module, String fileName,
			boolean isCompress, String md5, String contentType, long size,
			FileHeader fileHeader,
			FileStorageExtPackage[] packages);

	/**
	 * 写入一个新版文件，会自动生成一个FileHeader，并把新文件存入磁盘,返回新版本的header
	 * 
	 * @param module 模块
	 * @param fileName 文件名
	 * @param remark 备注，用来说明本次版本增量的信息
	 * @param inputStream 输入流
	 * @return 返回新版本的fileHeader
	 */
	public FileHeader uploadNewVersionFile(String module, String fileName,
			String remark, InputStream inputStream);
	/**
	 * 写入一个新版文件，会自动生成一个FileHeader，并把新文件存入磁盘,返回新版本的header
	 * @param oldFileHeader 已存在的Header
	 * @param newFileBody  新版文件信息
	 * @param inputStream  输入流
	 * @return  返回新版本的header
	 */
	public FileHeader uploadNewVersionFile(FileHeader oldFileHeader,
			FileBody newFileBody, InputStream inputStream) throws IOException;
	
	/**
	 * Same signature as the handler's queryFileHeaderAndBody.
	 */
	public FileHeaderAndBody[] queryFileHeaderAndBody(QueryParams query);
	
	 /**
	  * The first parameter is called module here and sourceModule in the handler. In both it names
	  * the module being copied from.
	  */
	 public FileHeader copyWithPath(String module, String fileName,
	 String targetModule, String targetPath, String targetFileName,
	 String remark, FileStorageExtPackage[] extPackages);
	
	 /**
		 * 根据文件头和版本根据模块查询相关文件信息列表（相关文件应包含所有的版本信息）
		 * @param module
		 * @param filename
		 * @param version
		 * @return
		 */
		public FileRelatedInfo queryRelatedInfo(String module,String filename,int version);
		
		/**
		 * 根据模块查询文件头的所有版本信息,包含FileBody
		 */
		public FileVersion[] queryVersions(String module, String... fileNames);

		/**
		 * Writes to targetPath and targetFileName rather than to a policy-generated path. The
		 * parameters mirror the handler's nccwriteFile.
		 */
		public FileHeader nccwriteFile(String sourceModule, String sourceFileName,
				InputStream fileStream, boolean encrypt, String key,
				String targetPath, String targetFileName);

		/**
		 * Takes a store path and a target file name, whereas the handler's nccreadFile takes a
		 * FileProcessModel and a store path.
		 */
		public void nccreadFile(String fileStorePath, String targetFileName,
				OutputStream outputStream);

		/**
		 * Returns nothing, so callers get no outcome; the handler's nccdeleteFile returns a
		 * boolean.
		 */
		public void nccdeleteFile(String targetPath, String targetFileName);
}
