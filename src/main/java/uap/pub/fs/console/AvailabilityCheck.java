/*
 * Checks that UFS works by uploading a small text file to the "UTEST" bucket, downloading it and
 * deleting it. Each method returns a JSON string built by hand, with "status" and "info" fields.
 * The uploadTest result carries "filePath", which the caller passes on to downloadTest and then
 * deleteTest, so the calls must run in that order. Every exception is caught and turned into an
 * ERROR status instead of being thrown.
 */
package uap.pub.fs.console;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.StringUtils;

import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.domain.basic.FileHeader;

/**
 * UFS可用性检测：上传、下载、删除测试文件
 */
public class AvailabilityCheck
{
	public String uploadTest()
	{
		String message = "upload test word; upload test word; upload test word;";
		InputStream in = new ByteArrayInputStream(message.getBytes());
		try
		{
			FileStorageClient client = FileStorageClient.getInstance();
			FileHeader uploadHeader = client.uploadFile("UTEST", "upload4Test.txt", in, true, null);
			String appProtocol = client.getUploadURL("test").split(":\\/\\/")[0];
			// initConfig returns null when ufs.properties is absent, and the resulting exception
			// ends up as an ERROR response.
			String storeType = FileStorageConfig.initConfig().getString(IConfiguration.KEY_STORETYPE);
			StringBuffer info = new StringBuffer();
			info.append("OK: store in ").append(storeType)
					.append(" with ").append(appProtocol).append(", filePath=")
					.append(uploadHeader.getPath()).append(", fileSize=")
					.append(uploadHeader.getFileSize());
			return "{\"status\":\"OK\",\"info\":\"" + info.toString() 
					+ "\",\"filePath\":\"" + uploadHeader.getPath() + "\"}";
		}
		catch (Exception e)
		{
			// If the exception has no message, the info reads "ERROR: null".
			return "{\"status\":\"ERROR\",\"info\":\"ERROR: " + e.getMessage() + "\"}";
		}
		finally
		{
			closeInputStream(in);
		}
	}
	
	public String downloadTest(String filePath)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			FileStorageClient client = FileStorageClient.getInstance();
			client.getFileTransfer("UTEST").download(filePath, out);
			// Both toString and getBytes use the platform default charset, so the reported size is
			// the length of the re-encoded text.
			String message = out.toString();
			
			StringBuffer info = new StringBuffer();
			info.append("OK: fileSize=").append(message.getBytes().length)
					.append(", fileContent=").append(message);
			
			String msg;
			// An empty download means the file was not read back, so it does not get the OK
			// status.
			if(StringUtils.isEmpty(message)){
				msg = "{\"status\":\"ERROE\",\"info\":\"" + info.toString() 
						+ "\"}";
			}else{
				msg = "{\"status\":\"OK\",\"info\":\"" + info.toString() 
						+ "\"}";
			}			
			return msg;
		}
		catch (Exception e)
		{
			return "{\"status\":\"ERROR\",\"info\":\"ERROR: " + e.getMessage() + "\"}";
		}
		finally
		{
			closeOutputStream(out);
		}
	}
	
	public String deleteTest(String filePath)
	{
		try
		{
			FileStorageClient client = FileStorageClient.getInstance();
			client.getFileTransfer("UTEST").remove(filePath);
			
			StringBuffer info = new StringBuffer();
			info.append("OK: delete file sucess. filePath=")
					.append(filePath);
			
			return "{\"status\":\"OK\",\"info\":\"" + info.toString() 
					+ "\"}";
		}
		catch (Exception e)
		{
			return "{\"status\":\"ERROR\",\"info\":\"ERROR: " + e.getMessage() + "\"}";
		}
	}
	/**
	 * Close failures are swallowed so that they cannot replace the JSON result already being
	 * returned.
	 */
	private void closeInputStream(InputStream in)
	{
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	private void closeOutputStream(OutputStream out)
	{
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
			}
		}
	}
}
