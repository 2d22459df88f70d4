/*
 * Static helpers for the file storage layer: zip and unzip of files and byte arrays with
 * java.util.zip, plain writes and copies, byte-range reads staged in a temp file, chunked
 * encryption through CryptoUtil, file name checks, module flag lookups in ModuleStorageCache, and
 * reflection over annotated extension classes. Many stream methods close the streams passed to
 * them in finally blocks, so callers must not reuse those streams. I/O failures are logged through
 * FsLogger and rethrown as the unchecked FileStorageException, often with a message looked up by
 * resource id in NCLangRes. encrypt and decrypt form a pair that must share the key and the chunk
 * layout.
 */
package fendetor.pub.fs.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nc.vo.ml.NCLangRes4VoTransl;
import nc.vo.pub.lang.UFDateTime;

import fendetor.pub.fs.domain.basic.IFileStorageConst;
import fendetor.pub.fs.domain.basic.ModuleStorageCache;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.domain.ext.FileStorageExtName;
import fendetor.pub.fs.domain.ext.FileStorageExtProp;
import fendetor.pub.fs.domain.ext.IFileStorageExt;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.storage.policy.FileStorageByDate;
import fendetor.pub.fs.storage.policy.FileStorageByModule;
import fendetor.pub.fs.storage.policy.IFileStoragePolicy;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import uap.ae.pub.crypto.CryptoUtil;
import uap.ae.pub.util.ZipFileUtil;

/**
 * The private constructor keeps this class from being instantiated, and every member is static. In
 * SERIAL_FILTER, patterns are tried left to right and the first match decides; "pkg.*" admits one
 * package, "pkg.**" its subpackages too, and the final "!*" rejects whatever was not matched
 * earlier.
 */
public final class FileStorageUtil implements IFileStorageConst {
	/**
	 * Classes an object stream from a client or a server may hold: the value objects of this
	 * system and the JDK types they use; any other class is rejected.
	 */
	public static final ObjectInputFilter SERIAL_FILTER = ObjectInputFilter.Config.createFilter(
			"java.lang.*;java.util.*;java.math.*;java.io.*;java.sql.*;nc.vo.**;fendetor.**;uap.**;!*");

	private FileStorageUtil() {

	}

	/**
	 * Writes in as the single entry entryName of a new archive at zipFile, replacing any existing
	 * file, at the highest deflate level, and returns the count of uncompressed bytes copied (a
	 * 5000-byte input returns 5000). out and in are closed in finally on every path.
	 */
	public static long zipFile(String entryName, InputStream in, File zipFile) {
		OutputStream out = null;
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
					zipFile, false));
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_COMPRESSION);
			zos.putNextEntry(new ZipEntry(entryName));
			// out wraps zos, so closing it in finally also closes zos, which ends the entry and
			// writes the central directory; the file is a complete zip only after that close.
			out = new BufferedOutputStream(zos);
			// A null input returns 0; finally still closes out, leaving an archive with one empty
			// entry.
			if (in == null) {
				zipFile.createNewFile();
				return 0;
			}
			long count = 0;
			int len = -1;
			final byte[] buf = new byte[2048];
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				count += len;
			}
			out.flush();
			return count;
		} catch (IOException e) {
			FsLogger.error("zip file error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0024"), e);
		} finally {
			closeOutputStream(out);
			closeInputStream(in);
		}
	}

	/**
	 * 
	 * @param entryName 压缩实体名，压缩后文件内有相对于压缩文件的明细文件，entryName即表述该名称，可以为null,默认为时间戳
	 * @param bytes 待压缩的字节流
	 * @return 压缩后的字节流
	 */
	public static byte[] zipBytes(String entryName, byte[] bytes) {
		ByteArrayOutputStream byteOutputStream = null;
		BufferedOutputStream out = null;
		ZipOutputStream zos = null;
		try {
			// bytes must not be null; its length only sets the buffer's starting capacity.
			byteOutputStream = new ByteArrayOutputStream(bytes.length);
			zos = new ZipOutputStream(byteOutputStream);
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_COMPRESSION);
			
			if (entryName != null) {
				zos.putNextEntry(new ZipEntry(entryName));
			} else {
				zos.putNextEntry(new ZipEntry(getCurrTime()));
			}
			out = new BufferedOutputStream(zos);
			int len = 2048;
			int off = 0;
			int length = bytes.length;
			// Writes full 2048-byte slices while one more would stay short of the end, then the
			// rest: for 5000 bytes, slices at 0 and 2048, then 904 from 4096; for 4096 bytes, one
			// slice then the last 2048; an empty array writes nothing.
			while ((off + len) < length) {
				out.write(bytes, off, len);
				off = off + len;
			}
			if (off <= length) {
				len = length - off;
				out.write(bytes, off, len);
			}
			out.flush();
		} catch (IOException e) {
			FsLogger.error("zip outputstream error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0024"), e);
		} finally {
			// Closing out closes zos and finishes the archive, which is why toByteArray runs after
			// the finally block.
			closeOutputStream(out);
		}			
		return byteOutputStream.toByteArray();
	}

	/**
	 * 向file中写入文件
	 * 
	 * @param in
	 * @param file
	 * @throws FileStorageException
	 */
	public static void writeFileWithoutZip(InputStream in, File file){
		// Writes in to file uncompressed, creating missing parent directories and replacing
		// existing content; a null in leaves an empty file, and in is closed in finally.
		BufferedOutputStream out = null;
		try {
			File parentFile = file.getParentFile();
			if (parentFile != null && !parentFile.exists()) {
				parentFile.mkdirs();
			}
			out = new BufferedOutputStream(new FileOutputStream(file, false));
			if (in == null) {
				file.createNewFile();
				return;
			}
			int len = -1;
			final byte[] buf = new byte[2048];
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0025"), e);
		} finally {
			closeOutputStream(out);
			closeInputStream(in);
		}
	}

	/**
	 * 解压缩文件
	 * 
	 * @param zipPath
	 *            zip文件路径
	 * @return 解压缩后输入流
	 */
	public static InputStream unZipFile(String entryName, String zipPath) {
		// Finding and opening the named entry is left to ZipFileUtil; its IOException is logged
		// only at debug level before being rethrown.
		try {
			return ZipFileUtil.getInputStream(new File(zipPath), entryName);
		} catch (IOException e) {
			String msg = "Unzip File error:";
			FsLogger.debug(msg, e);
			throw new FileStorageException(msg, e);
		}
	}

	/**
	 * The stream is returned open for the caller to read and close, hence the suppressed warning;
	 * reads give only the first entry's bytes, since ZipInputStream reports end of stream at each
	 * entry's end and nothing here moves on.
	 */
	@SuppressWarnings("resource")
	public static InputStream unZipFile(File zipFile) {
		ZipInputStream zs = null;
		try {
			zs = new ZipInputStream(new FileInputStream(zipFile));
			// Positions the stream on the first entry; with no entry it stays at its end.
			zs.getNextEntry();
		} catch (IOException e) {
			String msg = "Unzip File error:";
			FsLogger.debug(msg, e);
			throw new FileStorageException(msg, e);
		}
		return zs;
	}
	
	/**
	 * Joins the content of every entry, in order, into one array: entries of 3 and 4 bytes give 7
	 * bytes. Data that does not start with a zip entry header gives an empty array rather than an
	 * error.
	 */
	public static byte[] unzipBytes(byte[] bytes){
		OutputStream out = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			out = new BufferedOutputStream(bos);
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ZipInputStream zs = new ZipInputStream(bis);
			BufferedInputStream bfis = new BufferedInputStream(zs);
			// bfis reads through zs, which ends at each entry's end; getNextEntry then moves zs on
			// so the inner loop can read again.
			while (zs.getNextEntry() != null) {
				byte[] buf2 = new byte[2048];
				int len1 = -1;
				while ((len1 = bfis.read(buf2)) != -1) 
				{
					byte[] source1 = ArrayUtils.subarray(buf2, 0, len1);
					out.write(source1);
				}				
			}			
			out.flush();
			data = bos.toByteArray();
		} catch (IOException e) {
			FsLogger.error("unzip byte array error." + e.getMessage(), e);
			throw new FileStorageException("unzip byte array error.", e);
		} finally {
			closeOutputStream(out);
		}
		return data;						
	}

	/**
	 * 版本号大于0即为特殊版本
	 * 
	 * @param version
	 * @return
	 */
	public static boolean isSpecialVersion(final int version) {
		return (version > 0);
	}

	/**
	 * 拷贝文件
	 * 
	 * @param sourceFileName
	 *            待拷贝的文件名
	 * @param targetFileName
	 *            目标文件名
	 * @param needCompress
	 *            是否需要压缩, true 写入压缩文件 false不需要压缩直接写入
	 */
	public static void copyFile(String sourceFileName, String targetFileName,
			String entryName, boolean needCompress) {
		// Prepares paths and hands existing files to the File overload; only this overload creates
		// the target's parent directories.
		if (StringUtils.isEmpty(targetFileName)) {
			throw new FileStorageException("The name of file cannot be null!");
		}
		File targetFile = new File(targetFileName);
		File parentFile = targetFile.getParentFile();
		if (parentFile != null && !parentFile.exists()) {
			parentFile.mkdirs();
		}
		// An empty source name only creates an empty target and returns, even with needCompress;
		// an existing target stays as it is, as createNewFile does nothing then.
		if(StringUtils.isEmpty(sourceFileName)) {
			try {
				targetFile.createNewFile();
				return;
			} catch (IOException e) {
				FsLogger.error("copy file error.", e);
				throw new FileStorageException("Copy file error:", e);
			}
		}
		
		File sourceFile = new File(sourceFileName);
		if (!sourceFile.exists()) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0006",null,new String[]{sourceFileName}));
		}		
		//sourceFile只有存在 才可以进行copy
		copyFile(sourceFile, targetFile, entryName,needCompress);		
	}
	
	/**
	 * The plain copy needs the target's directory to exist and overwrites the target.
	 */
	public static void copyFile(File sourceFile, File targetFile, String entryName,
			boolean needCompress) {
		if (!sourceFile.exists()) {
			throw new FileStorageException("The file must be exist!");
		}
		if (needCompress) {
			// With needCompress the source is read as a zip archive and only its first entry's
			// content is written into target as entryName; zipFile closes the stream unZipFile
			// opened.
			zipFile(entryName, unZipFile(sourceFile),targetFile);
		} else {
			InputStream input = null;
			BufferedInputStream inBuff = null;
			OutputStream output = null;
			BufferedOutputStream outBuff = null;
			try {
				input = new FileInputStream(sourceFile);
				inBuff = new BufferedInputStream(input);
				output = new FileOutputStream(targetFile);
				outBuff = new BufferedOutputStream(output);
				byte[] b = new byte[2048];
				int len = -1;
				while ((len = inBuff.read(b)) != -1) {
					outBuff.write(b, 0, len);
				}
				outBuff.flush();
			} catch (FileNotFoundException e) {
				FsLogger.error("Copy file error, the file does not exist.", e);
				throw new FileStorageException("Copy file error!", e);
			} catch (IOException e) {
				FsLogger.error("Copy file error.", e);
				throw new FileStorageException("Copy file error!", e);
			} finally {
				closeInputStream(inBuff);
				closeOutputStream(outBuff);
				closeOutputStream(output);
				closeInputStream(input);
			}
		}
	}

	/**
	 * 读取文件 有缓冲
	 * 
	 * @param filePath
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static InputStream readFileWithoutZip(String filePath)
			throws FileNotFoundException, IOException {
		return new BufferedInputStream(new FileInputStream(new File(filePath)));
	}

	/**
	 * 根据起始位置和截止位置读取
	 * 
	 * @param beginPos
	 *            起始位置
	 * @param endPos
	 *            截止位置
	 * @param inputStream
	 *            文件流
	 * @return
	 */
	public static InputStream skipInputStream(long beginPos, long endPos,
			InputStream inputStream) {
		// Both positions are inclusive: begin 100 and end 5099 skip 100 bytes and give length
		// 5000. A non-positive endPos bypasses the order check, so begin 5 with end 0 gives length
		// -4 and an empty result, while begin 0 with end 0 gives one byte.
		if (beginPos > endPos && endPos > 0) {
			throw new FileStorageException(
					"Read File error! EndPos must be bigger than beginPos!");
		}
		long length = endPos - beginPos + 1;
		try {
			if(beginPos > 0){
				inputStream.skip(beginPos);
			}
		} catch (IOException e) {
			FsLogger.error("read file error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0026"), e);
		}
		return skipInputStream(length, inputStream);
	}

	/**
	 * Copies up to length bytes into a temp file and returns a buffered stream over it, so the
	 * range stays readable after the source is closed in finally; the temp file's deletion is
	 * attempted after that stream has opened it.
	 */
	private static InputStream skipInputStream(long length,
			InputStream inputStream) {
		BufferedOutputStream tmpOut = null;
		InputStream skipInputStream = null;
		File tmpFile = null;
		try {
			int len = -1;
			final byte[] buf = new byte[2048];
			tmpFile = File.createTempFile("tmp", null);
			tmpOut = new BufferedOutputStream(new FileOutputStream(tmpFile));
			// For 5000 bytes: two full 2048-byte reads, then one read of 904; readNBytes reads on
			// until the count or the end of the stream, and the end stops the loop early.
			long times = length / (buf.length);
			long remainder = length % (buf.length);
			for (long i = 0; i < times; i++) {
				len = inputStream.readNBytes(buf, 0, buf.length);
				if (len == 0)
					break;
				tmpOut.write(buf, 0, len);
				tmpOut.flush();
			}
			if (remainder > 0) {
				len = inputStream.readNBytes(buf, 0, (int) remainder);
				if (len > 0) {
					tmpOut.write(buf, 0, len);
					tmpOut.flush();
				}
			}
			skipInputStream = new BufferedInputStream(new FileInputStream(
					tmpFile));
		} catch (IOException e) {
			FsLogger.error("read file error.", e);
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0026"), e);
		} finally {
			closeInputStream(inputStream);
			closeOutputStream(tmpOut);
			if (tmpFile != null && tmpFile.exists()) {
				tmpFile.delete();
			}
		}
		return skipInputStream;
	}

	/**
	 * 递归删除文件
	 * 
	 * @param file
	 * @return 是否删除成功
	 */
	public static boolean deleteFile(File file) {
		// Returns false for null or a missing path; a directory's children go first, and the
		// result is true only when every delete succeeded.
		if (file == null)
			return false;
		if (!file.exists())
			return false;

		if (file.isFile()) {
            return file.delete();
		}
		boolean success = true;
		File[] childs = file.listFiles();
		int count = childs == null ? 0 : childs.length;
		for (int i = 0; i < count; i++) {
			// &= still calls deleteFile for each child, so one failure does not stop the others
			// being tried; it only makes the result false.
			success &= deleteFile(childs[i]);
		}
		success &= file.delete();
		return success;
	}

	/**
	 * 获取文件类型
	 * 
	 * @param fileName
	 * @return 文件类型，转换为大写
	 */
	public static String getFileType(String fileName) {
		// 文件名为空，返回null
		if (StringUtils.isEmpty(fileName))
			return null;
		// Uses the last dot, so "a.tar.gz" gives "GZ"; a name ending in a dot gives an empty
		// string.
		int index = fileName.lastIndexOf(".");
		// 不含有.的，返回null
		if (index == -1)
			return null;
		return fileName.substring(index + 1, fileName.length())
				.toUpperCase();
	}

	/**
	 * 创建临时文件
	 * 
	 * @param prefix
	 * @return
	 * @throws IOException
	 */
	public static File createTmpFile(String prefix, String suffix)
			throws IOException {
		// createTempFile appends its own unique part after this prefix, and a null suffix makes it
		// use ".tmp".
		StringBuilder sb = new StringBuilder();
		sb.append(prefix).append("_").append(getCurrTime()).append("_");
		return File.createTempFile(sb.toString(), suffix);
	}

	/**
	 * 关闭输入流
	 * 
	 * @param in
	 */
	public static void closeInputStream(InputStream in) {
		// Close failures are only logged, never rethrown, so these helpers can run in finally
		// blocks without replacing an exception already in flight.
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			FsLogger.error(e.getMessage(), e);
		}
	}

	/**
	 * 关闭输出流
	 * 
	 * @param out
	 */
	public static void closeOutputStream(OutputStream out) {
		try {
			if (out != null)
				out.close();
		} catch (IOException e) {
			FsLogger.error(e.getMessage(), e);
		}
	}

	/**
	 * 判断输入流是否为空
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static boolean isEmptyInputStream(InputStream in)
			throws IOException {
		if (in == null)
			return true;
		// Needs a stream that supports mark, such as BufferedInputStream or ByteArrayInputStream;
		// on others reset throws IOException.
		in.mark(1);
		int count = in.read();
		in.reset();
		return count == -1;
	}

	public synchronized static String getCurrTime() {
		// Calls within the same millisecond return equal text.
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 验证文件名是否合法，不合法抛出异常
	 * 
	 * @param fileName
	 * @return
	 */
	public static String validateFileName(String fileName) {
		// Both checks apply to the whole string, before any directory part is removed.
		if (StringUtils.isEmpty(fileName)) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0017"));
		}
		if (fileName.length() > 300) {
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0018"));
		}
		String name = null;
		// The name is the part after the last platform separator, else after the last '/':
		// "docs/a.txt" gives "a.txt". Where the separator is '/', a backslash is not split on and
		// the pattern then rejects it.
		int index = fileName.lastIndexOf(File.separator);
		if (index == -1) {
			int index2 = fileName.lastIndexOf("/");
			if (index2 == -1) {
				name = fileName;
			} else {
				name = fileName.substring(index2 + 1, fileName.length());
			}
		} else {
			name = fileName.substring(index + 1, fileName.length());
		}
		// 文件合法性规则，首尾不能有空格，尾部不能有'.' 禁用字符 \/:*?"<>|
		if (!name.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$")) {
			// Whitespace other than a plain space is refused anywhere, so a tab fails; the first
			// and last characters are matched separately, so a one-character name such as "a"
			// fails too, while "my report.txt" passes.
			throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes()
					.getStrByID("0302001_0", "00302001-0016",null,new String[]{name}));
		}
		return name;
	}

	/**
	 * 模块是否支持加密，不存在则按照默认
	 * 
	 * @param moduleId
	 * @return
	 */
	public static int isCrypted(String moduleId) {
		// An unknown moduleId falls back to the module coded "default", so that module must be in
		// the cache; isCompressed does the same.
		ModuleVO module = ModuleStorageCache.getInstance().getModuleByCode(
				moduleId);
		if(module == null) {			
			module = ModuleStorageCache.getInstance().getModuleByCode("default");
		}
		return module.getCryptoFlag();		
	}

	/**
	 * 是否支持压缩，不存则按照默认
	 * 
	 * @param moduleId
	 * @return
	 */
	public static int isCompressed(String moduleId) {
		ModuleVO module = ModuleStorageCache.getInstance().getModuleByCode(
				moduleId);
		if(module == null) {			
			module = ModuleStorageCache.getInstance().getModuleByCode("default");
		}
		return  module.getCompressFlag();
	}
	
	/**
	 * 日期转换 
	 * @param strDate
	 * @return
	 */
	public static UFDateTime modifyDate(String strDate) {
		// Returns null for empty text and whenever parsing throws; every such exception is
		// swallowed.
		if(StringUtils.isEmpty(strDate)) {
			return null;
		}
		try{				
			Date date = FsDateUtilities.getInstance().parse(strDate);
			return new UFDateTime(date);
		} catch (Exception e) {
			return null;
		}			
	}
	
	public static String getExtTable(IFileStorageExt ext) {
		// The table name comes from FileStorageExtName on the runtime class; a class without it is
		// rejected.
		Class< ? extends IFileStorageExt> clz = ext.getClass();
		FileStorageExtName name = clz.getAnnotation(FileStorageExtName.class);
		if (name == null) {
			throw new FileStorageException(ext.getClass().getName() + " is not supported!");
		}
		return name.value();
	}
	
	public static String[] getExtAttr(IFileStorageExt ext) {
		Class< ? extends IFileStorageExt> clz = ext.getClass();
		List<String> attributes = new ArrayList<String>();
		// getDeclaredFields covers only fields declared in this class, of any visibility, not
		// inherited ones.
		Field[] flds = clz.getDeclaredFields();
		for (Field fld : flds) {
			FileStorageExtProp attr = fld.getAnnotation(FileStorageExtProp.class);
			if (attr != null) {
				attributes.add(attr.value());
			}
		}
		return attributes.toArray(new String[0]);
	}
	public static String[] getExtAttrType(IFileStorageExt ext) {
		Class< ? extends IFileStorageExt> clz = ext.getClass();
		List<String> types = new ArrayList<String>();
		Field[] flds = clz.getDeclaredFields();
		for (Field fld : flds) {
			FileStorageExtProp attr = fld.getAnnotation(FileStorageExtProp.class);
			if (attr != null) {
				// toString gives "class java.lang.String" for a class type and "int" for a
				// primitive. Only String, Character and integer kinds get a type, so this array
				// lines up with getExtAttr only when every annotated field has one of those types.
				String type = fld.getGenericType().toString();
				if(type.equals("class java.lang.String")){
					types.add("VARCHAR(100)");
					continue;
				} else if(type.equals("class java.lang.Character") || type.equals("char")) {
					types.add("VARCHAR(10)");
					continue;
				} else if (type.equals("class java.lang.Integer") || type.equals("int") || type.equals("class java.lang.Short") || type.equals("short") || type.equals("class java.lang.Long") || type.equals("long")) {
					types.add("numeric(30,0)");
					continue;
				} 
			}

		}
		return types.toArray(new String[0]);
	}
	
	/**
	 * 获取存储策略
	 * @param storeStrategy
	 * @return
	 */
	public static IFileStoragePolicy getStoragePolicy(String storeStrategy) {
		String strategyClassName = "";
		// Any value but "bydate" selects FileStorageByModule; a null value makes the switch throw
		// NullPointerException outside the try.
		switch(storeStrategy) {
			case "bydate" :
				strategyClassName = FileStorageByDate.class.getName();
				break;
			case "bymodule":
				strategyClassName = FileStorageByModule.class.getName();
				break;
			default:
				strategyClassName = FileStorageByModule.class.getName();
				break;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<IFileStoragePolicy> clz = (Class<IFileStoragePolicy>) Class
					.forName(strategyClassName);
			// Each call builds a new instance through the no-argument constructor; any reflection
			// failure becomes a FileStorageException.
			return clz.newInstance();
		} catch (Exception e) {
			throw new FileStorageException("instantiation storage strategy error.", e);
		}
	}
	
	/**
	 * 输入流带入字节流
	 * @param in
	 * @return
	 */
	public static byte[] stream2Bytes(InputStream in) {
		
		// Reads in until it ends and closes it; a null in gives an empty array.
		if (in == null){
			return new byte[0];
		}
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int len = -1;
		try {
			while ((len = in.read(buf)) != -1) {
				byte[] source = ArrayUtils.subarray(buf, 0, len);
				byteStream.write(source);
			}
		} catch(Exception e) {
			FsLogger.error("file input stream transform to byte array error!", e);
			throw new FileStorageException(e.getMessage(), e);
		} finally {
			closeOutputStream(byteStream);
			closeInputStream(in);
		}
		
		return byteStream.toByteArray();
	}
	
	/**
	 * 加密文件
	 * @param in
	 * @param secretKey
	 * @return
	 */
	public static InputStream encrypt(InputStream in, Key secretKey) {				
		OutputStream out = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new BufferedOutputStream(bos);			
			byte[] inBytes = FileStorageUtil.stream2Bytes(in);
			int perLength = 2048;
			// Chunk count rounds up: 5000 bytes make 3 chunks, 4096 make 2, and empty input makes
			// none and an empty result.
			int arrayNum = (inBytes.length % perLength == 0) ? (inBytes.length / perLength) : (inBytes.length / perLength + 1);
			int start = 0;
			int end = perLength;			
			for(int i = 0; i < arrayNum; i++) {
				if(i == (arrayNum - 1)) {
					// Only the last chunk changes size: for 5000 bytes it is 5000 - 2 * 2048 =
					// 904.
					perLength = inBytes.length - (arrayNum - 1) * perLength;
				}
				end = start + perLength;
				byte[] source = ArrayUtils.subarray(inBytes, start, end);
				// Chunks are encrypted one by one and joined with no length markers, so decrypt
				// finds the borders by block size alone.
				byte[] cryptedBytes = CryptoUtil.encrypt(source, secretKey);
				out.write(cryptedBytes);
				start = end;
			}
			out.flush();	
			return new ByteArrayInputStream(bos.toByteArray());
		} catch(Exception e) {
			FsLogger.error("encrypt file error." + e.getMessage(), e);
			throw new FileStorageException("encrypt file error.", e);
		} finally {
			closeInputStream(in);
			closeOutputStream(out);
			closeOutputStream(bos);
		}		
	}
	
	/**
	 * 必须加密的文件才能调用次方法
	 * @param in
	 * @param secretKey
	 * @return
	 * @throws FileStorageException
	 */
	public static InputStream decrypt(InputStream in, Key secretKey) {		
		OutputStream out = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new BufferedOutputStream(bos);
			// The 2064-byte read buffer lines up with one encrypted 2048-byte chunk; readNBytes fills
			// it with one whole ciphertext block (the last one may be shorter).
			final byte[] buf = new byte[2064];
			int len = -1;				
			// readNBytes returns 0 only once the stream is exhausted, ending the loop; all
			// plaintext is gathered in memory before it is returned.
			while((len = in.readNBytes(buf, 0, buf.length)) > 0) {
				byte[] source = ArrayUtils.subarray(buf, 0, len);
				byte[] target = CryptoUtil.decrypt(source,secretKey);					
				out.write(target);
			}
			out.flush();
			return new ByteArrayInputStream(bos.toByteArray());
		} catch(Exception e) {
			FsLogger.error("decrypt file error." + e.getMessage(), e);
			throw new FileStorageException("decrypt file error.", e);
		} finally {
			closeInputStream(in);
			closeOutputStream(out);
			closeOutputStream(bos);
		}				
	}

}
