// Stand-in for the application server's nc.vo.ml.NCLangRes4VoTransl: the host's language packs
// are not here, so getNCLangRes() hands out a resource object that answers with the message id.
package nc.vo.ml;

public class NCLangRes4VoTransl {

	private static final NCLangRes RES = new NCLangRes();

	private NCLangRes4VoTransl() {
	}

	public static NCLangRes getNCLangRes() {
		return RES;
	}
}
