/*
 * Maps file extensions to Content-Type values using mime.properties, a resource resolved relative
 * to this class's package. The configuration is loaded once, lazily and under the class lock, and
 * the same DataConfiguration then serves every getContentType call.
 */
package uap.bs.fs.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import nc.bs.logging.Logger;
import nc.vo.ml.NCLangRes4VoTransl;

import org.apache.commons.configuration2.DataConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.exception.FileStorageException;

/**
 * 类文件扩展名辅助工具
 * 
 */
public final class FileTypeHelper {
	private FileTypeHelper() {
	}

	// 配置文件名
	private final static String configFileName = "mime.properties";

	private static DataConfiguration config = null;

	/**
	 * 获取配置
	 * 
	 * @return
	 */
	private synchronized static DataConfiguration getMimeConfig() {
		if (config == null) {
			try {
				Parameters params = new Parameters();
			
				String resource = "mime.properties";
				
				URL res = FileTypeHelper.class.getResource(resource); 

				File file = null;
				// The file-based builder needs a real File, so a resource inside a jar or wsjar
				// archive is copied in 1024-byte chunks to a temp file that is deleted on JVM
				// exit.
				if (res.getProtocol().equals("jar") || res.getProtocol().equals("wsjar")) {
					InputStream input = null;
					try {
						input = FileTypeHelper.class.getResourceAsStream(resource);
						file = File.createTempFile("mime", ".properties");
						OutputStream out = new FileOutputStream(file);
						byte[] bytes = new byte[1024];
						int read;
						while ((read = input.read(bytes)) != -1) {
							out.write(bytes, 0, read);
						}
						out.close();
						file.deleteOnExit();
					} catch (IOException ex) {
						Logger.error(ex.getMessage());
					} finally {
						input.close();
					}
				} else {
					// 这个URL包含了路径信息
					file = new File(res.toURI()); // URL的路径经过编码(如空格为%20)，需转换为URI再取文件
					
				}
				 if (file.exists()) {
					// The properties are read as UTF-16, so mime.properties must be saved in that
					// encoding.
					ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder = new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
							.configure(
								params.properties().setFile(file)
								.setEncoding("UTF-16")
							);
					
					config = new DataConfiguration(builder.getConfiguration());
				}
				if (file != null && !file.exists()) {
					Logger.error("异常");
				}
				
			} catch (Exception e) {
				// Any load failure surfaces as FileStorageException, with a localized prefix
				// followed by the cause's message.
				throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0",
						"00302001-0023") + e.getMessage(), e);
			}
		}

		return config;
	}

	/**
	 * 根据文件扩展名获取HTTP请求头里的Content-Type内容
	 * 
	 * @param filetype
	 *            文件扩展名
	 * @return
	 */
	public static String getContentType(String filetype) {
		// The lookup runs before the empty check, so the mapping is loaded even for an empty
		// extension, which then yields an empty string instead of the mapped value.
		String mimeType = getMimeConfig().getString(filetype);

		if (StringUtils.isEmpty(filetype)) {
			return "";
		} else {
			return mimeType;
		}
	}
}
