// Stand-in for the application server's language resource object: without the host's language
// packs it returns the message id, with the message arguments appended.
package nc.vo.ml;

import java.util.Arrays;

public class NCLangRes {

	public String getStrByID(String resDir, String id) {
		return id;
	}

	public String getStrByID(String resDir, String id, String defaultValue, String[] params) {
		if (params == null || params.length == 0) {
			return id;
		}
		return id + " " + Arrays.toString(params);
	}
}
