package fendetor.pub.fs.meta.service;

import fendetor.pub.fs.domain.basic.RequestInfo;

/**
 * 类注释:查询日志的借口
 */

public interface ILogQueryService {
	
	/**
	 * 根据查询条件得到日志记录
	 * @param field 日志字段
	 * @param value 字段值
	 * @return 日志Vo
	 */
	RequestInfo[] getLog(String field,String value);
	
	
	/**
	 * 查询全部的日志记录
	 * @return 日志Vo
	 */
	RequestInfo[] getAllLogs();
	
	
	
	/**
	 * 向数据库添加一条请求日志记录
	 * @param info
	 */
	void addLog(RequestInfo info);
	
	
	/**
	 * 删除全部的日志记录
	 */
	void deleteAllLogs();
}
