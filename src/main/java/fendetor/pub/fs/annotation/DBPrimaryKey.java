/*
 * Tags the field holding a row's primary key; it carries no value and stays visible to reflection
 * at runtime.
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
public @interface DBPrimaryKey {

}
