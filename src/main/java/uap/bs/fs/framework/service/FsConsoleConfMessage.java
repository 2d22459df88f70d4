/*
 * Cluster message carrying a configuration file name, which the listener resolves against the home
 * directory, and a map from each key to the values that replace its lines. Both are set once, and
 * the map is kept as given.
 */
package uap.bs.fs.framework.service;

import java.util.Map;

import nc.bs.framework.cluster.itf.AbstractClusterMessage;

/**
 * FileStorage console config message
 *
 *
 */
public class FsConsoleConfMessage extends AbstractClusterMessage {

    private static final long serialVersionUID = 4190835919243083240L;
    private final String confFileName;
    private final Map<String, String[]> paramMap;

    public FsConsoleConfMessage(String confFileName, Map<String, String[]> paramMap) {
	this.confFileName = confFileName;
	this.paramMap = paramMap;
    }

    public String getConfFileName() {
	return confFileName;
    }

    public Map<String, String[]> getParamMap() {
	return paramMap;
    }
}
