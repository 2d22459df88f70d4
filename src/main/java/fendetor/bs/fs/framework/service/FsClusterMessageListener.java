/*
 * Handles the two cluster messages this package sends: a module cache message clears
 * ModuleStorageCache, and a console config message rewrites the named file under the directory
 * from FileStorageConfig.getNcHome, once for each non-null key of its parameter map.
 */
package fendetor.bs.fs.framework.service;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nc.bs.framework.cluster.itf.AbstractClusterListener;
import nc.bs.framework.cluster.itf.ClusterMessage;

import fendetor.pub.fs.domain.basic.ModuleStorageCache;
import fendetor.pub.fs.util.FsLogger;

import fendetor.pub.fs.console.FileStorageConfig;

public class FsClusterMessageListener extends AbstractClusterListener {

	@Override
	public void onMessage(ClusterMessage message) {
		if(message instanceof FsModuleCacheMessage){
			ModuleStorageCache.clear();
			FsLogger.debug("clear module cache.");
		}
		if(message instanceof FsConsoleConfMessage){
			FsConsoleConfMessage consoleMsg = (FsConsoleConfMessage) message;
			// One writer serves all keys, so the duplicate-key counts are loaded once from the
			// file before any update runs.
			ConfFileWriter writer = new ConfFileWriter(FileStorageConfig.getNcHome() + File.separator +consoleMsg.getConfFileName());
			Map<String, String[]> paramMap = consoleMsg.getParamMap();
			Set<String> keySet = paramMap.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext()) {
				String param = iterator.next();
				if (param == null){
					continue;
				}
				String[] value = paramMap.get(param);
				writer.updateConFile(param, value);
			}
			FsLogger.debug("sync ufs config.");
		}
	}

}
