package fendetor.pub.fs.module.service;

import fendetor.pub.fs.domain.basic.ModuleVO;

/**
 * 类注释:模块维护的接口
 */

public interface IModuleQueryService {
	
	/**
	 * 查询全部的模块
	 * @return 模块VO
	 */
	ModuleVO[] getAllModules();
	
	/**
	 * 添加一个模块
	 * @param module 模块
	 * @return 返回增加好了的ModuleVO
	 */
	ModuleVO addModule(ModuleVO module);
	
	/**
	 * 删除一个模块
	 * @param pk_module
	 */
	void deleteModule(String pk_module);
	
	
	/**
	 * 更新一个模块
	 * @param module
	 */
	ModuleVO updateModule(ModuleVO module);
}
