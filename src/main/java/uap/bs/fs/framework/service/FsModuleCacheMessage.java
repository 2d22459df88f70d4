/*
 * Carries no data; FsClusterMessageListener clears ModuleStorageCache when it receives one.
 */
package uap.bs.fs.framework.service;

import nc.bs.framework.cluster.itf.AbstractClusterMessage;

/**
 * FileStorage ModuleStorageCache message
 *
 *
 */
public class FsModuleCacheMessage extends AbstractClusterMessage {

	private static final long serialVersionUID = 1145910524697738962L;
}
