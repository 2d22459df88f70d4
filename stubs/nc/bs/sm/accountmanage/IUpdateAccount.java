// Stand-in for the application server's nc.bs.sm.accountmanage.IUpdateAccount: the hooks the
// installer calls around an upgrade.
package nc.bs.sm.accountmanage;

public interface IUpdateAccount {

	void doBeforeUpdateDB(String oldVersion, String newVersion) throws Exception;

	void doBeforeUpdateData(String oldVersion, String newVersion) throws Exception;

	void doAfterUpdateData(String oldVersion, String newVersion) throws Exception;
}
