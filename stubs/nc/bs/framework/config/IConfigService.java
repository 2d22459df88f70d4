// Stand-in for the application server's nc.bs.framework.config.IConfigService: the code only
// declares a field of this type, so it has no members here.
package nc.bs.framework.config;

public interface IConfigService {
}
