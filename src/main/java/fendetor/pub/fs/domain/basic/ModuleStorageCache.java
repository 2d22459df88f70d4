/*
 * Keeps one process-wide map from module code to ModuleVO, filled from the module query service
 * when the single instance is built. getInstance builds that instance under the class lock on
 * first use; clear drops it so the next getInstance reloads every module. Lookups read only the
 * map, so modules added after loading are not seen until clear runs.
 */
package fendetor.pub.fs.domain.basic;

import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.module.service.IModuleQueryService;
import fendetor.pub.fs.util.FsServiceUtil;

public class ModuleStorageCache {
    private static ModuleStorageCache moduleCache = null;

    private Map<String, ModuleVO> moduleMap = new HashMap<String, ModuleVO>();

    private IModuleQueryService moduleQueryService = null;

    private ModuleStorageCache() {

        ModuleVO[] moduleVOs = getModuleQueryService().getAllModules();
        if (moduleVOs != null && moduleVOs.length > 0) {
            for (ModuleVO moduleVO : moduleVOs) {
                // With duplicate codes the later ModuleVO wins; a null or empty result leaves the
                // map empty, so every lookup then gives null.
                moduleMap.put(moduleVO.getCode(), moduleVO);
            }
        }
    }

    public static ModuleStorageCache getInstance() {
        synchronized (ModuleStorageCache.class) {
            if (moduleCache == null) {
                moduleCache = new ModuleStorageCache();
            }
            return moduleCache;
        }
    }

    private IModuleQueryService getModuleQueryService() {
        if (moduleQueryService == null) {
            moduleQueryService = FsServiceUtil.getModuleQueryService();
        }
        return moduleQueryService;
    }

    /**
     * Returns null for a code not loaded.
     */
    public ModuleVO getModuleByCode(String moduleId) {
        return moduleMap.get(moduleId);
    }

    /**
     * Synchronized with getInstance; the next getInstance call rebuilds the cache from the query
     * service.
     */
    public static synchronized void clear() {
        moduleCache = null;
    }

}
