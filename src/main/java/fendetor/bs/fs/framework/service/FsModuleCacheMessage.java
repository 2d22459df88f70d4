/*
 * Carries no data; receiving this type alone makes the listener clear the module cache.
 */
package fendetor.bs.fs.framework.service;

import nc.bs.framework.cluster.itf.AbstractClusterMessage;

public class FsModuleCacheMessage extends AbstractClusterMessage {

	private static final long serialVersionUID = 1145910524697738962L;

}
