// Stand-in for the application server's nc.jdbc.framework.generator.SequenceGenerator: makes
// unique 20-character primary keys from the time, a counter and random digits (base 36), without
// the database.
package nc.jdbc.framework.generator;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class SequenceGenerator {

	private static final AtomicLong COUNTER = new AtomicLong();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long COUNTER_SPAN = 36L * 36 * 36 * 36;
	private static final long RANDOM_SPAN = 36L * 36 * 36 * 36 * 36 * 36 * 36;

	public SequenceGenerator(String dataSource) {
	}

	public String generate() {
		long count = COUNTER.getAndIncrement() % COUNTER_SPAN;
		long random = (RANDOM.nextLong() & Long.MAX_VALUE) % RANDOM_SPAN;
		return (pad(System.currentTimeMillis(), 9) + pad(count, 4) + pad(random, 7)).toUpperCase();
	}

	private static String pad(long value, int width) {
		String s = Long.toString(value, 36);
		StringBuilder sb = new StringBuilder();
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		sb.append(s);
		return sb.substring(sb.length() - width);
	}
}
