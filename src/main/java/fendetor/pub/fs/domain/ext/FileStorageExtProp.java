package fendetor.pub.fs.domain.ext;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 扩展信息字段对应DB字段属性
 *
 */
@Documented
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface FileStorageExtProp {
	/**
	 * 表字段映射的属性字段
	 * 
	 * @return
	 */
	String value();
}
