// Stand-in for the application server's nc.jdbc.framework.SQLParameter: the ordered values bound
// to a statement's "?" placeholders.
package nc.jdbc.framework;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SQLParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Object> params = new ArrayList<Object>();

	public void addParam(Object param) {
		params.add(param);
	}

	public int getCount() {
		return params.size();
	}

	/** The value for placeholder index + 1. */
	public Object get(int index) {
		return params.get(index);
	}
}
