/*
 * Keeps one shared map from module code to ModuleVO, filled once from the module query service
 * when first needed. getInstance uses double-checked locking on a volatile field, so only one
 * thread builds the map. clear drops that instance, and the next getInstance reloads every module.
 */
package uap.pub.fs.domain.basic;

import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.module.service.IModuleQueryService;
import fendetor.pub.fs.util.FsServiceUtil;

/**
 * 模块信息缓存
 *
 */
public class ModuleStorageCache {
    private static volatile ModuleStorageCache moduleCache = null;

    private Map<String, ModuleVO> moduleMap = new HashMap<>();

    private IModuleQueryService moduleQueryService = null;

    private ModuleStorageCache() {

        ModuleVO[] moduleVOs = getModuleQueryService().getAllModules();

        if (moduleVOs != null && moduleVOs.length > 0) {
            for (ModuleVO moduleVO : moduleVOs) {
                // If two modules share a code, the later one replaces the earlier.
                moduleMap.put(moduleVO.getCode(), moduleVO);
            }
        }

    }

    public static ModuleStorageCache getInstance() {
        // Reads the volatile field once, so the common path needs no lock.
        ModuleStorageCache cache = moduleCache;
        if (cache == null) {
            synchronized (ModuleStorageCache.class) {
                if (moduleCache == null) {
                    moduleCache = new ModuleStorageCache();
                }
                cache = moduleCache;
            }
        }

        return cache;
    }

    private IModuleQueryService getModuleQueryService() {
        if (moduleQueryService == null) {
            moduleQueryService = FsServiceUtil.getModuleQueryService();
        }
        return moduleQueryService;
    }


    public ModuleVO getModuleByCode(String moduleId) {
        return moduleMap.get(moduleId);
    }

    public static synchronized void clear() {
        // Callers that already hold the old instance keep using its map.
        moduleCache = null;
    }

}
