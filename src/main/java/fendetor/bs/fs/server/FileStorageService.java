/*
 * A servlet that hands each HTTP request to the interceptor chain from InterceptorConfig. init
 * reads optional input and output buffer sizes and a file encoding from the servlet init
 * parameters, and logs them. service builds a ServiceContext for the request and records the start
 * time, client address, request URI and HTTP method on its request info. All further handling is
 * left to the interceptor configuration.
 */
package fendetor.bs.fs.server;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nc.bs.logging.Logger;
import nc.vo.pub.lang.UFDateTime;

import uap.bs.fs.interceptor.InterceptorConfig;
import uap.bs.fs.interceptor.ServiceContext;
import fendetor.pub.fs.util.FsLogger;

/**
 * This is a FileService using HTTP Protocols
 * 
 */
public class FileStorageService extends HttpServlet
{
  private static final String LOG_MODULE = "nccfs";

  private static final String CONFIG_BUFFERSIZE_INPUT = "input";

  private static final String CONFIG_BUFFERSIZE_OUTPUT = "output";

  private static final String CONFIG_FILEENCODING = "fileEncoding";

  protected static final String ATTRIBUTE_USER = "user";

  private int inputBufferSize;

  private int outputBufferSize;

  private String fileEncoding;

  @Override
  public void init() throws ServletException
  {
    super.init();
    ServletConfig servletConfig = this.getServletConfig();
    // Without a servlet config the buffer sizes stay 0, the encoding stays null and nothing is
    // logged.
    if (servletConfig == null)
    {
      return;
    }

    //Parse inputBufferSize and outputBufferSize
    String inputSizeStr = servletConfig.getInitParameter(CONFIG_BUFFERSIZE_INPUT);
    if (inputSizeStr != null)
    {
      // A non-numeric value makes parseInt throw NumberFormatException, so init fails; a value
      // such as "100" is raised to the floor of 256, and an absent parameter leaves 0.
      this.inputBufferSize = Integer.parseInt(inputSizeStr);
      if (this.inputBufferSize < 256)
      {
        this.inputBufferSize = 256;
      }

    }

    String outSizeStr = servletConfig.getInitParameter(CONFIG_BUFFERSIZE_OUTPUT);
    if (outSizeStr != null)
    {
      this.outputBufferSize = Integer.parseInt(outSizeStr);
      if (this.outputBufferSize < 256)
      {
        this.outputBufferSize = 256;
      }
    }

    this.fileEncoding = servletConfig.getInitParameter(CONFIG_FILEENCODING);

    FsLogger.debug("input buffer size = " + this.inputBufferSize + "; output buffer size = " + this.outputBufferSize
        + "; file encoding is " + this.fileEncoding);
  }

  @Override
  public void service(HttpServletRequest req, HttpServletResponse resp)
  {

    // The logging module is set on every request, before the context is built and before any
    // interceptor runs.
    Logger.init(LOG_MODULE);
    ServiceContext context = new ServiceContext(this.getServletContext(), req, resp);
    context.getRequestInfo().setStartTime(new UFDateTime());
    context.getRequestInfo().setClient(getIpAddr(req));
    context.getRequestInfo().setRequestURL(req.getRequestURI());
    context.getRequestInfo().setOperType(req.getMethod());
    // The interceptors receive the populated context.
    InterceptorConfig.getConfig().execute(context);

  }

  /** 
   * 获取客户端请求ip 
   * @return IP Address 
   */
  private String getIpAddr(HttpServletRequest request) {
      // Headers are tried in order, and the first one that is non-empty and not "unknown" wins,
      // falling back to the socket's remote address; a forwarded header holding several
      // comma-separated addresses is returned whole.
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
