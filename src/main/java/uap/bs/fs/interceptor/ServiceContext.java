/*
 * Wraps one servlet request and response for the file-storage interceptors. The constructor
 * attaches a fresh RequestInfo to the current thread and sets a cross-origin header. The URI
 * helpers all start from getRelativePath, which strips the context and servlet paths.
 * getStartPath, getModuleId and getFileIdByURI then cut pieces from that relative path, so they
 * expect shapes like /module/files/fileId. release drops the request, response and servlet context
 * references once handling ends, while the thread-local RequestInfo stays set.
 */
package uap.bs.fs.interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.domain.basic.RequestInfo;
import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

public class ServiceContext {
	
	protected static final String PATH_FILES = "/files";
	
	public static final String URL_FILES = "/ufiles";
	
	protected enum Method {
		GET, POST, DELETE, HEAD, PUT, NOTFOUND
	}
	
	private HttpServletRequest request;
	
	private HttpServletResponse response;
	
	private ServletContext context;

	/**
	 * Holds the per-request log record; because it is a ThreadLocal, getRequestInfo only sees the
	 * value when called on the thread that ran the constructor.
	 */
	private ThreadLocal<RequestInfo> reqInfo = new ThreadLocal<RequestInfo>();
	
	public ServiceContext(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		this.reqInfo.set(new RequestInfo());
		this.context = context;
		this.request = request;
		this.response = response;
	    // Every response handled through this context allows cross-origin access from any origin.
	    this.response.setHeader("Access-Control-Allow-Origin","*");
	}
	
	public RequestInfo getRequestInfo(){
		return  this.reqInfo.get();
	}
	
	protected boolean isLegalMethod() {
		return Method.NOTFOUND != this.getRequestMethod();
	}
	
	/**
     * 对请求路径进行初步验证,确保此服务可以处理
     *
     * @return 是否合法
     */
    protected boolean isLegalPath() {
        return (getStartPath().startsWith(PATH_FILES) || getStartPath().startsWith(URL_FILES));
    }
    
	/**
	 * Matches the HTTP verb case-insensitively against the enum constants; any verb not listed,
	 * such as OPTIONS, yields NOTFOUND, which isLegalMethod rejects.
	 */
	protected Method getRequestMethod(){
		String methodStr = this.request.getMethod();
		for(Method m : Method.values()){
			if(m.name().equalsIgnoreCase(methodStr))
				return m;
		}
		return Method.NOTFOUND;
	}
	
	/**
	 * Drops the first path segment: for /mod/files/a, the inner indexOf finds the slash at 3 of
	 * mod/files/a, and substring(4) gives /files/a. Paths shorter than two characters or with a
	 * single segment come back unchanged.
	 */
	protected String getStartPath() {
        String path = this.getRelativePath();
        if (path.length() < 2) {
            return path; // nothing or root
        }
        int slash = path.substring(1).indexOf('/');
        if (slash == -1) {
            return path;
        } else {
            return path.substring(slash + 1);
        }
    }
	
	protected String getRelativePath() {
        String uri = request.getRequestURI();
        String servletPath = request.getContextPath()
                + request.getServletPath();
        // Cuts the context and servlet prefix off the raw, still URL-encoded URI; an exact match
        // leaves an empty string, which becomes the root path.
        String path = uri.substring(servletPath.length());
        if (StringUtils.isEmpty(path)) {
            path = "/";
        }
        return path;
    }

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}
	
	public Object getParam(Object key){
		if(key == null)
			throw new IllegalArgumentException();
		return request.getParameter(key.toString());
	}
	
	public void release(){
		this.context = null;
		this.request = null;
		this.response = null;
	}
	
	/**
	 * 获取此次请求的操作模块ID
	 * @param urlpath 
	 * @return
	 */
	protected String getModuleId(String urlpath){
		String path = this.getRelativePath();
		int index = path.indexOf(urlpath);
		if(index == -1){
			FsLogger.error("the moduleID is null in url.");
			throw new FileStorageException("the moduleID is null in url.");
		}
		// Takes everything between the leading slash and the first occurrence of urlpath, so
		// /mod/files/a with /files gives mod, then URL-decodes it as UTF-8; an empty result falls
		// back to default.
		String module = path.substring(1, index);
		try{
			module = URLDecoder.decode(module, "utf-8");
		}catch(Exception e){
			FsLogger.error("decode url error.", e);
			throw new FileStorageException(e.getMessage());
		}
		
		if(StringUtils.isEmpty(module))
			module = "default";
		return module;
	}
	
	protected String getFileIdByURI(String pathFile){
	    String path = this.getRelativePath();
        int index = path.indexOf(pathFile);
        // For /mod/files/abc/def and /files, noModelPath is /files/abc/def, the next slash sits at
        // 5 of the trimmed string, and substring(7) yields abc/def; with no slash after the
        // segment the result stays null.
        String noModelPath = path.substring(index);
        String fileId = null;
        int filePos = noModelPath.substring(1).indexOf("/");
        if(filePos != -1)
        	fileId = noModelPath.substring(filePos + 2);
        return fileId;
	}
	
	/**
	 * 获取本次请求的URI
	 * @return
	 */
	protected String getRequestURI(){
	    return this.request.getRequestURI();
	}

	/**
	 * Null streams are ignored; an IOException on close is logged and rethrown unchecked as
	 * FileStorageException.
	 */
	protected void closeInputStream(InputStream is){
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				FsLogger.error("close inputStream error.");
				throw new FileStorageException(e.getMessage());
			}
		}
	}
	
	protected void closeOutputStream(OutputStream os){
		if(os != null){
			try {
				os.close();
			} catch (IOException e) {
				FsLogger.error("close outputStream error.");
				throw new FileStorageException(e.getMessage());
			}
		}
	}
}
