/*
 * Holds the single, eagerly built chain of interceptors and runs a request through it in order.
 * Each interceptor either handles the request and returns false to stop the chain, or returns true
 * to pass it on. Interceptors can be added or removed at runtime, matched by class name.
 */
package uap.bs.fs.interceptor;

import java.util.LinkedList;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

/**
 * 拦截器配置，采用单例模式
 * 
 * @See IServiceInterceptor
 * 
 */
public final class InterceptorConfig {

	private LinkedList<IServiceInterceptor> interceptorList;

	private Object outputStream;

	/**
	 * Order matters: the 404 check and access control run before the method handlers, and each
	 * handler passes on any method it does not own.
	 */
	private static final String[] clzNames = { ErrorRespInterceptor.class.getName(), AccessControlInterceptor.class.getName(), PostInterceptor.class.getName(), GetInterceptor.class.getName(),
			DeleteInterceptor.class.getName(), HeadInterceptor.class.getName(), PutInterceptor.class.getName() };

	private static final InterceptorConfig config = new InterceptorConfig();

	private InterceptorConfig() {
		interceptorList = new LinkedList<IServiceInterceptor>();
		for (String clz : clzNames) {
			try {
				interceptorList.add((IServiceInterceptor) Class.forName(clz).newInstance());
			} catch (Exception e) {
				// A class that fails to instantiate is logged and left out, so the chain runs
				// without it.
				FsLogger.error(e.getMessage(), e);
			}
		}
	}

	public static InterceptorConfig getConfig() {
		return config;
	}

	/**
	 * 依次执行拦截器中的execute方法，直到有拦截器的execute方法返回false
	 * 
	 * @param serviceContext
	 */
	public void execute(ServiceContext serviceContext) {
		try {
			for (IServiceInterceptor i : interceptorList) {
				if (!i.execute(serviceContext)) {
					break;
				}
			}
		} catch (FileStorageException e) {
			// A FileStorageException from any interceptor becomes a 500 whose body is the message
			// bytes in the platform default charset. The exception is then logged and rethrown to
			// the caller.
			ServletOutputStream outputStream = null;
			try {
				serviceContext.getResponse().setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				outputStream = serviceContext.getResponse().getOutputStream();
				outputStream.write(e.getMessage().getBytes());
			} catch (Exception e1) {
				FsLogger.error("send internal server error info.", e1);
			} finally {
				serviceContext.closeOutputStream(outputStream);
			}
			FsLogger.error(e.getMessage(), e);
			throw new FileStorageException(e.getMessage());
		}
	}

	/**
	 * 给拦截器集合添加新的拦截器，如果列表中已经存在该class的拦截器，则不添加
	 * 
	 * @param interceptor
	 */
	public void addInterceptor(IServiceInterceptor interceptor) {
		if (interceptor == null) {
			throw new IllegalArgumentException();
		}
		String clzName = interceptor.getClass().getName();
		for (IServiceInterceptor i : interceptorList) {
			String clzName_in_list = i.getClass().getName();
			if (clzName_in_list.equals(clzName)) {
				return;
			}
		}
		interceptorList.add(interceptor);
	}

	/**
	 * 删除拦截器
	 * 
	 * @param interceptor
	 */
	public void removeInterceptor(IServiceInterceptor interceptor) {
		if (interceptor == null) {
			throw new IllegalArgumentException();
		}
		removeInterceptor(interceptor.getClass().getName());
	}

	/**
	 * 删除拦截器
	 * 
	 * @param clzName
	 *            拦截器的类名
	 */
	public void removeInterceptor(String clzName) {
		if (StringUtils.isEmpty(clzName)) {
			throw new IllegalArgumentException();
		}
		for (IServiceInterceptor i : interceptorList) {
			if (i.getClass().getName().equals(clzName)) {
				// Returning right after the removal keeps the for-each iterator from advancing
				// over a list that has just been modified.
				interceptorList.remove(i);
				return;
			}
		}
	}

	/**
	 * 根据所给的拦截器interceptor获取拦截器集合中该interceptor的下一个拦截器，
	 * 如果interceptor为拦截器集合的最后一个，则返回null
	 * 
	 * @param interceptor
	 * @return
	 */
	public IServiceInterceptor nextInterceptor(IServiceInterceptor interceptor) {
		int index = interceptorList.indexOf(interceptor);
		// indexOf compares with equals. An interceptor not in the list gives -1, so the first
		// element is returned. Index 6 of a 7-element list gives null.
		if (index + 1 >= interceptorList.size()) {
			return null;
		}
		return interceptorList.get(index + 1);
	}
}
