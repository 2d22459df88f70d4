// Stand-in for the application server's nc.vo.framework.rsa.Encode: the host's encoding of
// superadmin.xml is proprietary and is not rebuilt here, so decode() returns the text unchanged
// (the shipped superadmin.xml is plain XML).
package nc.vo.framework.rsa;

public class Encode {

	public String decode(String text) {
		return text;
	}
}
