/*
 * Maps relative paths onto a directory tree on the local disk. openConnection must run first: it
 * reads root.dir.path, replaces a leading ${nc.home} with the NC home directory and any
 * ${currThreadDsname} with a data source name, and keeps the result in rootDirPath. Each operation
 * then calls ensureOpened and resolveFile, which joins the path to that root and rejects any path
 * whose normalized absolute form falls outside it. Reads and writes copy through 2048-byte buffers
 * and leave the caller's streams open. Listings return paths relative to the root, with forward
 * slashes.
 */
package fendetor.bs.dc.file.disk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nc.bs.framework.common.InvocationInfoProxy;
import nc.bs.framework.common.RuntimeEnv;

import fendetor.pub.dc.file.core.AbstractFileStoreView;
import fendetor.pub.dc.file.core.FileExistOperMode;
import fendetor.pub.dc.file.core.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 文件系存储视图
 */
public class LocalFileStoreView extends AbstractFileStoreView {
	
	/**
	 * Resolved root directory. It stays null until openConnection succeeds, and every path
	 * operation is joined to it.
	 */
	private String  rootDirPath = null;//根目录
	public LocalFileStoreView(Map<String, String> params) {
		super(params);
	}
	@Override
	public void openConnection(Map<String, String> newParams) throws Exception {
		super.openConnection(newParams);
		rootDirPath = getParamValue(ILocalFileStoreViewParamKeys.ROOT_DIR_PATH);
		// A missing or blank root calls closeConnection before throwing, which undoes the
		// super.openConnection call above.
		if(rootDirPath==null||rootDirPath.trim().length()==0)
		{
			closeConnection();
			throw new RuntimeException("root dir path can't be null.");
		}
		
		String regStr="${nc.home}";
		if(rootDirPath.startsWith(regStr))
		{
			String ncHome = RuntimeEnv.getInstance().getNCHome();
			// The trailing separator is dropped because the rest of rootDirPath keeps its own
			// leading one: NC home "/home/nc/" with root "${nc.home}/files" gives
			// "/home/nc/files".
			if(ncHome.endsWith("/")||ncHome.endsWith("\\"))
				ncHome = ncHome.substring(0,ncHome.length()-1);
			rootDirPath = ncHome+rootDirPath.substring(regStr.length());
		}
		if(rootDirPath.contains("${currThreadDsname}"))
		{
			// The view's own data source takes priority. The current thread's invocation info
			// supplies the name only when that one is empty.
			String dsName = this.getUserDataSource();
			if(StringUtils.isEmpty(dsName))
				dsName = InvocationInfoProxy.getInstance().getUserDataSource();
			rootDirPath = Utils.replaceAll(rootDirPath, "${currThreadDsname}", dsName);
		}
		
	}

	/**
	 * Joins filePath to the root and compares normalized absolute paths; Path.startsWith matches
	 * whole name elements. With root "/data", "a/../b.txt" resolves to "/data/b.txt" and is
	 * returned, while "../etc/x" becomes "/etc/x" and throws. The returned File keeps the
	 * unnormalized form.
	 */
	private File resolveFile(String filePath) throws IOException {
		File file = new File(rootDirPath,filePath);
		Path base = new File(rootDirPath).toPath().toAbsolutePath().normalize();
		Path target = file.toPath().toAbsolutePath().normalize();
		if(!target.startsWith(base))
			throw new IOException("path is outside root dir:"+filePath);
		return file;
	}

	@Override
	public boolean exists(String filePath) throws Exception {
		this.ensureOpened();
		File file = resolveFile(filePath);
		return file.exists();
	}

	@Override
	public List<String> listChildFile(String parentFilePath) throws Exception {
		this.ensureOpened();
		// A null parent lists the root directory itself.
		if(parentFilePath==null)
			parentFilePath = "";
		File file = resolveFile(parentFilePath);
		List<String> list = new ArrayList<String>();
		// Both the root and each child use canonical paths, so the root prefix can be cut off by
		// length: root "/data" and child "/data/a/b.txt" give "/a/b.txt", which keeps the leading
		// separator.
		String rootFilePath = new File(rootDirPath).getCanonicalPath();
		int rootFilePathLen = rootFilePath.length();
		File[]childs = file.listFiles();
		// listFiles returns null when the path is not a directory or cannot be read, and that
		// yields an empty list.
		int count = childs==null?0:childs.length;
		for(int i=0;i<count;i++)
		{
			String childFilePath = childs[i].getCanonicalPath();
			String thePath = childFilePath.substring(rootFilePathLen);
			thePath = thePath.replace('\\', '/');
			list.add(thePath);
		}
		return list;
	}

	@Override
	public void readFile(String srcFilePath, OutputStream destOutput)
			throws Exception {
		this.ensureOpened();
		this.readFile(srcFilePath, destOutput,0);
	}

	@Override
	public void writeFile(InputStream srcInput, String outFilePath,
			FileExistOperMode operMode) throws Exception {
		this.ensureOpened();
		File file = resolveFile(outFilePath);
		// Only FILE_EXIST_DO_NOTHING leaves an existing file untouched; every other mode goes on
		// to write.
		if(file.exists()&&operMode==FileExistOperMode.FILE_EXIST_DO_NOTHING)
			return;
		File parentFile = file.getParentFile();
		// Missing parent directories are created first. The mkdirs result is not checked, so a
		// failure only shows up when the file is opened.
		if(parentFile!=null&&(!parentFile.exists()))
			parentFile.mkdirs();
		OutputStream out = null;
		int len = -1;
		byte[]buf = new byte[2048];
		try{	
			// FILE_EXIST_APPEND adds to the end of the file; every other mode truncates it.
			if(operMode==FileExistOperMode.FILE_EXIST_APPEND)
					out = new FileOutputStream(file,true);
			else
					out = new FileOutputStream(file,false);
			
			while((len = srcInput.read(buf))!=-1)
			{
				out.write(buf, 0, len);
			}
			
			// Only the output file is closed here; srcInput stays open for the caller.
			out.flush();
		}finally{
			if(out!=null)
				out.close();
		}
	}

	@Override
	public boolean isSupportFileExistOperMode(FileExistOperMode operMode) {
		return true;
	}

	@Override
	public boolean isDirectory(String filePath) throws Exception {
		this.ensureOpened();
		File file = resolveFile(filePath);
		return file.isDirectory();
	}

	@Override
	public boolean mkDirs(String dirPath) throws Exception {
		this.ensureOpened();
		File file = resolveFile(dirPath);
		return file.mkdirs();
	}

	@Override
	public boolean deleteFile(String filePath) throws Exception {
		this.ensureOpened();
		File file = resolveFile(filePath);
		return FileUtil.deleteFile(file);
	}

	@Override
	public boolean renameFile(String oldFilePath, String newFilePath)
			throws Exception {
		this.ensureOpened();
		File oldFile = resolveFile(oldFilePath);
		File newFile = resolveFile(newFilePath);
		// A missing source returns true without renaming anything. Otherwise the destination's
		// parent is created and the result is that of File.renameTo.
		if(oldFile.exists())
		{
			File newParentFile = newFile.getParentFile();
			if(!newParentFile.exists())
				newParentFile.mkdirs();
			return oldFile.renameTo(newFile);
		}
		return true;
	}
	@Override
	public void readFile(String srcFilePath, OutputStream destOutput,
			long skipByteLength) throws Exception {
		this.ensureOpened();
		File file = resolveFile(srcFilePath);
		if(file.exists())
		{
			InputStream in = null;
			int len = -1;
			byte[]buf = new byte[2048];
			try{
				in = new FileInputStream(file);
				// The skip happens once, before copying, and a zero or negative skipByteLength
				// reads from the start. destOutput is written to but never closed here.
				if(skipByteLength>0)
					in.skip(skipByteLength);
				while((len =in.read(buf))!=-1)
				{
					destOutput.write(buf, 0, len);
				}
			}finally{
				if(in!=null)
					in.close();
			}	
		}
		else
		{
			// The message carries the caller's relative path, not the resolved one.
			throw new Exception("file isn't exists:"+srcFilePath);
		}
		
	}
	@Override
	public InputStream openInputStream(String srcFilePath) throws Exception {
		this.ensureOpened();
		File file = resolveFile(srcFilePath);
		InputStream in = null;
		if(file.exists())
		{				
				in = new FileInputStream(file);
				
				// The caller owns the returned stream and must close it.
				return in;
		}
		else
		{
			throw new Exception("file isn't exists:"+srcFilePath);
		}
		
	}
	@Override
	public void readFile(String srcFilePath, OutputStream destOutput,
			long skipByteLength, long length) throws Exception {
		this.ensureOpened();
		File file = resolveFile(srcFilePath);
		if(file.exists())
		{
			InputStream in = null;
			int len = -1;
			byte[]buf = new byte[2048];
			try{
				in = new FileInputStream(file);
				if(skipByteLength>0)
					in.skip(skipByteLength);
				// 按缓冲区大小分块读取，最后读取剩余部分
				long times = length/buf.length;
				// For length 5000, times is 2 and remainder is 904, so reads of up to 2048, 2048
				// and 904 bytes follow. A short read still uses up one of the chunks, end of file
				// stops the loop early, and each chunk is flushed.
				long remainder = length%buf.length;
				for(long i=0;i<times;i++)
				{
					len =in.read(buf,0,buf.length);
					if(len==-1)
						break;
					destOutput.write(buf, 0, len);
					destOutput.flush();
				}
				if(remainder>0)
				{
					len =in.read(buf,0,(int)remainder );
					if(len!=-1)
					{
					destOutput.write(buf, 0, len);
					destOutput.flush();
					}
				}
			}finally{
				if(in!=null)
					in.close();
			}	
		}
		else
		{
			throw new Exception("file isn't exists:"+srcFilePath);
		}
	}
	
}
