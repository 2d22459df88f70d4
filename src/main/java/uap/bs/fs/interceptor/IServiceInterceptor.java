/*
 * Contract for one chain step: true passes the request on, false stops it.
 */
package uap.bs.fs.interceptor;

import fendetor.pub.fs.exception.FileStorageException;

/**
 * 服务拦截器，在文件服务处理请求前进行拦截检查
 * 
 * 
 */
public interface IServiceInterceptor {
	
	public boolean execute(ServiceContext context) throws FileStorageException;
}
