// Stand-in for the application server's nc.bs.sm.accountmanage.INewInstallAdjust: the hook the
// installer calls after a new install.
package nc.bs.sm.accountmanage;

public interface INewInstallAdjust {

	void adjust(String version) throws Exception;
}
