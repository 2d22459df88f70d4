/*
 * Marks a field with the database column name it maps to; RUNTIME retention keeps it readable by
 * reflection.
 */
package fendetor.pub.fs.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBColumnName {

	public String value();

}
