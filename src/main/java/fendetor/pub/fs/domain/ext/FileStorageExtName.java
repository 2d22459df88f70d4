package fendetor.pub.fs.domain.ext;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扩展信息字段对应DB表名称
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface FileStorageExtName {
	/**
	 * 获取扩展信息表名称
	 * 
	 * @return
	 */
	String value();
}
