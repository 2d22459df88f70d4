/*
 * Serves a file store from the local disk, under a root directory taken from the connection
 * parameters. openConnection must run first: it reads root.dir.path, expands a leading ${nc.home}
 * and a ${currThreadDsname} placeholder, and stores the result in rootDirPath. Every later
 * operation calls ensureOpened and then resolveFile, which maps a relative path onto that root.
 * Reads and writes copy data through 2048-byte buffers between java.io file streams and the
 * caller's streams.
 */
package uap.bs.dc.file.disk;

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

import org.apache.commons.lang3.StringUtils;

import fendetor.bs.dc.file.disk.FileUtil;
import fendetor.pub.dc.file.core.AbstractFileStoreView;
import fendetor.pub.dc.file.core.FileExistOperMode;
import fendetor.pub.dc.file.core.Utils;

public class LocalFileStoreView extends AbstractFileStoreView {

  /**
   * Null until openConnection sets it; every relative path is resolved against it.
   */
  private String rootDirPath = null;

  public LocalFileStoreView(Map<String,String> params) {
    super(params);
  }

  @Override
  public void openConnection(Map<String, String> newParams) throws Exception {
    super.openConnection(newParams);

    this.rootDirPath = this.getParamValue(ILocalFileStoreViewParamKeys.ROOT_DIR_PATH);

    // A blank root closes the connection before throwing, so the view is not left half-open.
    if (this.rootDirPath == null || this.rootDirPath.trim().length() == 0)
    	{
    	this.closeConnection();
      throw new RuntimeException("root dir path can't be null.");
    	}

	String regStr="${nc.home}";
	// Only a leading placeholder is expanded, and one trailing separator is dropped from the home
	// path, e.g. home "/opt/nc/" and "${nc.home}/files" give "/opt/nc/files".
	if(rootDirPath.startsWith(regStr)){
	  String ncHome = RuntimeEnv.getInstance().getNCHome();
	  if(ncHome.endsWith("/") || ncHome.endsWith("\\")){
		ncHome = ncHome.substring(0, ncHome.length()-1);
	  }
	  rootDirPath = ncHome + rootDirPath.substring(regStr.length()) ;

	}
	
    // Runs after the ${nc.home} step; the view's own data source wins, and the thread's invocation
    // context is used only when that is empty.
    if(rootDirPath.contains("${currThreadDsname}")){
    	String dsName = this.getUserDataSource();
    	if(StringUtils.isEmpty(dsName)){
    		dsName = InvocationInfoProxy.getInstance().getUserDataSource();
    	}
    	rootDirPath = Utils.replaceAll(rootDirPath, "${currThreadDsname}", dsName);
    }
  }
  
  /**
   * Path.startsWith compares whole name elements after normalizing, so with root "/data/root" the
   * path "../etc" becomes "/data/etc" and is refused, and "/data/rootx" is not counted as inside.
   * The File handed back is the joined, un-normalized one.
   */
  private File resolveFile(String filePath) throws IOException {
    File file = new File(this.rootDirPath, filePath);
    Path root = new File(this.rootDirPath).toPath().toAbsolutePath().normalize();
    Path target = file.toPath().toAbsolutePath().normalize();
    if (!target.startsWith(root)) {
      throw new IOException("path is outside root dir: " + filePath);
    }
    return file;
  }

  @Override
  public boolean exists(String filePath) throws Exception {
    this.ensureOpened();
    
    File file = resolveFile(filePath);
    
    return file.exists();
  }
  
  @Override
  public boolean isDirectory(String filePath) throws Exception {
    this.ensureOpened();
    
    File file = resolveFile(filePath);
    
    return file.isDirectory();
  }
  
  @Override
  public List<String> listChildFile(String parentFilePath) throws Exception {
    this.ensureOpened();
    
    // A null parent lists the root itself.
    if(parentFilePath == null)
      parentFilePath = "";
    
    File file = resolveFile(parentFilePath);
    
    List<String> list = new ArrayList<String>();
    // The canonical root's length is cut from each child's canonical path, e.g. root "/data/root"
    // and child "/data/root/a/b.txt" give "/a/b.txt", with a leading slash.
    String rootFilePath = new File(this.rootDirPath).getCanonicalPath();//标准化目录
    int rootFilePathLen = rootFilePath.length();
    File[] childs = file.listFiles();
    // listFiles gives null when the path is not a directory or cannot be read, which yields an
    // empty list.
    int count = childs == null ? 0 : childs.length;
    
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
  public boolean renameFile(String oldFilePath, String newFilePath) throws Exception {
    this.ensureOpened();
    
    File oldFile = resolveFile(oldFilePath);
    
    // A missing source counts as success and leaves the target untouched.
    if(oldFile.exists()){
      File newFile = resolveFile(newFilePath);
      
      File newParentFile = newFile.getParentFile();
      
      // Missing parent folders of the target are created first, because renameTo does not create
      // them.
      if(!newParentFile.exists())
    	  {
        newParentFile.mkdirs();
    	  }
      
      return oldFile.renameTo(newFile);
    }else{
      return true;
    }
  }
  
  @Override
  public void readFile(String srcFilePath, OutputStream destOutput) throws Exception {
    this.ensureOpened();
    
    // Offset 0 means the whole file is copied from its start.
    this.readFile(srcFilePath, destOutput, 0);
  }

  @Override
  public void readFile(String srcFilePath, OutputStream destOutput, long skipByteLength) throws Exception {
    this.ensureOpened();
    File file = resolveFile(srcFilePath);
    
    if(file.exists()){
      InputStream in = null;
      int len = -1;
      byte[] buf = new byte[2048];

      
      try {
        in = new FileInputStream(file);
        // Only a positive offset skips; zero or negative reads from the first byte.
        if(skipByteLength > 0)
          in.skip(skipByteLength);
        
        while ((len = in.read(buf)) != -1) {
          destOutput.write(buf, 0, len);
        }
      } finally {
        // Only the file stream is closed here; destOutput stays open for the caller.
        if(in != null)
          in.close();
      }
    }else{
      throw new Exception("file isn't exists:" + srcFilePath);
    }
  }
  
  @Override
  public void readFile(String srcFilePath, OutputStream destOutput, long skipByteLength, long length) throws Exception {
    this.ensureOpened();
    File file = resolveFile(srcFilePath);
    
    if(file.exists()){
      InputStream in = null;
      int len = -1;
      byte[] buf = new byte[2048];

      
      try {
        in = new FileInputStream(file);
        if(skipByteLength > 0)
          in.skip(skipByteLength);
        
        // For length 5000 this gives times 2 and remainder 904: two 2048-byte reads, then one of
        // at most 904. A short read or end of file makes the output shorter than length, never
        // longer.
        long times=length/buf.length;//读取次数
        long remainder = length % buf.length;//读取完times后，剩余的字节
        
        for(long i=0;i<times;i++){
          
          len = in.read(buf, 0, buf.length);
          if(len == -1)
            break;
          
          destOutput.write(buf, 0, len);
          // Each chunk is flushed as soon as it is written.
          destOutput.flush();
        }
        
        if(remainder > 0){
          len = in.read(buf, 0, (int)remainder);
          if(len != -1){
            destOutput.write(buf, 0, len);
            destOutput.flush();
          }
        }
      } finally {
        if(in != null)
          in.close();
      }
    }else{
      throw new Exception("file isn't exists:" + srcFilePath);
    }
  }
  
  @Override
  public InputStream openInputStream(String srcFilePath) throws Exception{
	 this.ensureOpened();
	 
	 File file = resolveFile(srcFilePath);
	    
	 InputStream in = null;
	 if(file.exists()){
		 in = new FileInputStream(file);
		}
	 else{
		throw new Exception("file isn't exists:" + srcFilePath);
	 }
	 
    // The caller owns the returned stream and must close it.
    return in;
  }
  
  @Override
  public void writeFile(InputStream srcInput, String outFilePath, FileExistOperMode operMode) throws Exception {
    this.ensureOpened();
    File file = resolveFile(outFilePath);

    boolean exist = file.exists();
    
    // With FILE_EXIST_DO_NOTHING and an existing file, srcInput is not read at all.
    if(exist && operMode == FileExistOperMode.FILE_EXIST_DO_NOTHING)
      return;
    
    File parentFile = file.getParentFile();
    if( parentFile != null && !parentFile.exists()){
      parentFile.mkdirs();
    }
    
    OutputStream out = null;

    int len = -1;
    byte[] buf = new byte[2048];

    try {
      // Only FILE_EXIST_APPEND appends; every other mode truncates and rewrites the file.
      if(operMode == FileExistOperMode.FILE_EXIST_APPEND)
        out = new FileOutputStream(file, true);
      else
        out = new FileOutputStream(file, false);
      
      while ((len = srcInput.read(buf)) != -1) {
        out.write(buf, 0, len);
      }

      out.flush();
    } finally {
      // srcInput is left open for the caller.
      if (out != null)
        out.close();
    }
  }

  @Override
  public boolean isSupportFileExistOperMode(FileExistOperMode operMode){
    return true;
  }

}
