package uap.bs.fs.framework.service;

import java.util.Map;

import nc.bs.framework.cluster.impl.ClusterMessageFacade;

/**
 * Sync file storage info between cluster
 *
 *
 */
public class FsClusterSync {

    /**
     * sync ufs config change
     * 
     * @param conf_fileName
     * @param paramMap
     */
    public static void syncUfsConf(String conf_fileName, Map<String, String[]> paramMap) {
	// Receiving listeners rewrite the named file under their NC home with these values.
	FsConsoleConfMessage message = new FsConsoleConfMessage(conf_fileName, paramMap);
	ClusterMessageFacade.sendMessage(message);
    }

    /**
     * refresh ModuleStorageCache
     * 
     */
    public static void clearModuleCache() {
	// Receiving listeners clear their ModuleStorageCache.
	FsModuleCacheMessage message = new FsModuleCacheMessage();
	ClusterMessageFacade.sendMessage(message);
    }
}
