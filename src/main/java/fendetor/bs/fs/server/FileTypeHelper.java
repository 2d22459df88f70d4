/*
 * Maps a file type key to a MIME type through mime.properties, which is read lazily from the
 * working directory as UTF-16 and kept in a static field shared by all callers.
 */
package fendetor.bs.fs.server;

import java.io.File;

import nc.vo.ml.NCLangRes4VoTransl;

import fendetor.pub.fs.exception.FileStorageException;

import org.apache.commons.configuration2.DataConfiguration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.ReloadingFileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.apache.commons.lang3.StringUtils;

public final class FileTypeHelper
{

  private static final String configFileName = "mime.properties";

  /**
   * This stays null while mime.properties is absent, so each lookup checks for the file again
   * until it appears.
   */
  private static DataConfiguration config = null;

  private FileTypeHelper()
  {

  }

  /**
   * The method is synchronized so that concurrent first calls build the configuration only once.
   */
  private synchronized static DataConfiguration getMimeConfig()
  {
    try
    {
      if (config == null)
      {
        Parameters params = new Parameters();
        File propertiesFile = new File(configFileName);
        if (propertiesFile.exists())
        {
          ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration> builder =
              new ReloadingFileBasedConfigurationBuilder<PropertiesConfiguration>(PropertiesConfiguration.class)
                  .configure(params.properties().setFile(propertiesFile).setEncoding("UTF-16"));
          config = new DataConfiguration(builder.getConfiguration());
        }
      }
    }
    catch (Exception e)
    {
      // Any load failure is rethrown as an unchecked FileStorageException, with a localized prefix
      // followed by the cause's message.
      throw new FileStorageException(NCLangRes4VoTransl.getNCLangRes().getStrByID("0302001_0", "00302001-0023")
          + e.getMessage(), e);
    }
    return config;
  }

  public static String getContentType(String filetype)
  {
    // Without mime.properties no type is known.
    DataConfiguration mimeConfig = getMimeConfig();
    // The lookup runs before the empty check, so an empty or null type still returns "", while a
    // missing file or unknown key gives null.
    String mimeType = mimeConfig == null ? null : mimeConfig.getString(filetype);
    if (StringUtils.isEmpty(filetype))
    {
      return "";
    }
    return mimeType;
  }

}
