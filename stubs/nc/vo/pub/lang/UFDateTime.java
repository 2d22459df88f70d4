// Stand-in for the application server's nc.vo.pub.lang.UFDateTime: a point in time, written as
// "yyyy-MM-dd HH:mm:ss" in the local time zone.
package nc.vo.pub.lang;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class UFDateTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long millis;

	/** Now. */
	public UFDateTime() {
		this(System.currentTimeMillis());
	}

	public UFDateTime(Date date) {
		this(date.getTime());
	}

	private UFDateTime(long millis) {
		this.millis = millis - Math.floorMod(millis, 1000L);
	}

	public int getYear() {
		return calendar().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public int getMonth() {
		return calendar().get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar().get(Calendar.DAY_OF_MONTH);
	}

	public String toLocalString() {
		return toString();
	}

	@Override
	public String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	private Calendar calendar() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}
}
