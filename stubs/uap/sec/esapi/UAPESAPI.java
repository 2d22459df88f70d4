// Stand-in for the application server's uap.sec.esapi.UAPESAPI: SQL encoding of a text for use
// inside a quoted SQL literal (single quotes doubled).
package uap.sec.esapi;

public class UAPESAPI {

	private UAPESAPI() {
	}

	public static String sqlEncode(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}
