/*
 * Names the database table for a class; RUNTIME retention lets reflection read it through value().
 */
package fendetor.pub.fs.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBTableName {

	public String value();
}
