/*
 * Servlet entry point for the file-storage service. Every request is wrapped in a ServiceContext,
 * and its RequestInfo gets the start time, client address, URI and method before the configured
 * interceptor chain handles it. Whether the chain returns or throws, a visit-log switch read from
 * FileStorageConfig then decides whether a background Executor writes that record, so the log
 * write runs apart from the response. init reads buffer sizes and a file encoding from servlet
 * init parameters.
 */
package uap.bs.fs.server;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.framework.execute.Executor;
import nc.bs.logging.Logger;
import nc.vo.pub.lang.UFDateTime;

import uap.bs.fs.interceptor.InterceptorConfig;
import uap.bs.fs.interceptor.ServiceContext;
import fendetor.pub.fs.console.FileStorageConfig;
import fendetor.pub.fs.domain.basic.RequestInfo;
import fendetor.pub.fs.util.FsLogger;
import fendetor.pub.fs.util.FsServiceUtil;

/**
 * 文件存储系统入口服务
 *
 */
public class FileStorageService extends HttpServlet {

	private static final String LOG_MODULE = "uapfs";

	private static final String CONFIG_BUFFERSIZE_INPUT = "input";
	private static final String CONFIG_BUFFERSIZE_OUTPUT = "output";
	private static final String CONFIG_FILEENCODING = "fileEncoding";

	protected static final String ATTRIBUTE_USER = "user";

	private int inputBufferSize;

	private int outputBufferSize;

	private String fileEncoding;

	@Override
	public void init() throws ServletException {
		super.init();
		ServletConfig servletConfig = getServletConfig();
		if (servletConfig == null) {
			return;
		}
		// A missing parameter leaves the size at 0, a non-numeric value makes init throw
		// NumberFormatException, and any value below 256 is raised to 256.
		String inputSizeStr = servletConfig.getInitParameter(CONFIG_BUFFERSIZE_INPUT);
		if (inputSizeStr != null) {
			inputBufferSize = Integer.parseInt(inputSizeStr);
			if (inputBufferSize < 256) {
				inputBufferSize = 256;
			}
		}
		String outSizeStr = servletConfig.getInitParameter(CONFIG_BUFFERSIZE_OUTPUT);
		if (outSizeStr != null) {
			outputBufferSize = Integer.parseInt(outSizeStr);
			if (outputBufferSize < 256) {
				outputBufferSize = 256;
			}
		}
		fileEncoding = servletConfig.getInitParameter(CONFIG_FILEENCODING);
		FsLogger.debug("input buffer size = " + inputBufferSize + "; output buffer size = " + outputBufferSize
				+ "; file encoding is " + fileEncoding);
	}

	/**
	 * 对请求进行响应。这是所有请求的入口
	 *
	 */
	@Override
	public void service(HttpServletRequest req, HttpServletResponse resp) {
		Logger.init(LOG_MODULE);
		ServiceContext context = new ServiceContext(getServletContext(), req, resp);

		context.getRequestInfo().setStartTime(new UFDateTime());
		context.getRequestInfo().setClient(this.getIpAddr(req));
		context.getRequestInfo().setRequestURL(req.getRequestURI());
		context.getRequestInfo().setOperType(req.getMethod());
		try {
			InterceptorConfig.getConfig().execute(context);
		} finally {
			// Runs in finally so failed requests are logged too; Boolean.valueOf treats anything
			// but a case-insensitive true, including null, as disabled.
			String logEnabled = FileStorageConfig.initConfigByChanged().getString("ufs.config.log.visit");
			if (Boolean.valueOf(logEnabled)) {
				// The RequestInfo is fetched here on the request thread, because the ThreadLocal
				// in ServiceContext holds no value inside the new Executor thread.
				final RequestInfo logInfo = context.getRequestInfo().refresh();
				new Executor() {
					@Override
					public void run() {
						FsServiceUtil.getLogQueryService().addLog(logInfo);
					}
				}.start();
			}
		}
	}
	
	 /**
	  * Tries x-forwarded-for, then Proxy-Client-IP, then WL-Proxy-Client-IP, skipping null, empty
	  * or unknown values, and falls back to the socket address; a header value is returned whole.
	  */
	 private String getIpAddr(HttpServletRequest request) {   
	        String ip = request.getHeader("x-forwarded-for");   
	        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
	            ip = request.getHeader("Proxy-Client-IP");   
	        }   
	        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
	            ip = request.getHeader("WL-Proxy-Client-IP");   
	        }   
	        if(ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {   
	            ip = request.getRemoteAddr();   
	        }   
	        return ip;   
	    }
}
