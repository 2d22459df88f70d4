/*
 * Maintains module rows through FileMetaDao and calls FsClusterSync after each change so that
 * cached module data is cleared.
 */
package fendetor.bs.fs.module;

import java.util.List;

import fendetor.bs.fs.framework.service.FsClusterSync;
import fendetor.bs.fs.meta.FileMetaDao;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.module.service.IModuleQueryService;

/**
 * 模块(桶)的维护,数据在 bap_fs_module;每次修改后通知各节点清空模块缓存
 */
public class ModuleQueryServiceImpl implements IModuleQueryService {

	@Override
	public ModuleVO[] getAllModules() {
		// A null where returns every module row.
		List<ModuleVO> modules = FileMetaDao.select(ModuleVO.class, null);
		return modules.toArray(new ModuleVO[0]);
	}

	@Override
	public ModuleVO addModule(ModuleVO module) {
		FileMetaDao.insert(module);
		FsClusterSync.clearModuleCache();
		// Returns the same object that was passed in.
		return module;
	}

	@Override
	public void deleteModule(String pk_module) {
		// The pk_module argument is matched against the code column.
		FileMetaDao.delete(ModuleVO.class, "code=?", pk_module);
		FsClusterSync.clearModuleCache();
	}

	@Override
	public ModuleVO updateModule(ModuleVO module) {
		FileMetaDao.updateVO(module);
		FsClusterSync.clearModuleCache();
		return module;
	}
}
