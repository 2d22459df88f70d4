// Stand-in for the application server's nc.vo.pub.lang.UFDate: the date part of a UFDateTime.
package nc.vo.pub.lang;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class UFDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long millis;

	UFDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		this.millis = c.getTimeInMillis();
	}

	/** Midnight (local time) of the day. */
	public Date toDate() {
		return new Date(millis);
	}
}
