/*
 * Storage backend contract: write a described file to an output stream, and hold the name of a
 * metadata data source.
 */
package fendetor.pub.dc.fileSystem;

import java.io.OutputStream;
import java.io.Serializable;

public interface IPersistence {

	public Object download(Serializable fileVO, OutputStream out)
			throws Exception;

	public void setMetaDsName(String metaDsName);

	public String getMetaDsName();
}
