/*
 * Checks a super-administrator password against ierp/sf/superadmin.xml under NC home.
 * getXMLContentFromFile reads the file, and its text goes through Encode.decode. getSuperPass
 * parses the decoded text as XML, walks the admin elements under admins, and returns the password
 * of the first one whose code matches. checkUserPassword compares that stored value with
 * SHA256PWD_PREFIX followed by the supplied password. Each call rereads and decodes the file;
 * nothing is cached.
 */
package fendetor.pub.fs.console;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

import nc.bs.framework.common.RuntimeEnv;
import nc.pub.iufo.xml.XMLHandler;
import nc.vo.framework.rsa.Encode;

import fendetor.pub.fs.exception.FileStorageException;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SuperUserVerify {

	private final static String MD5PWD_PREFIX = "U_U++--V";
	private final static String SUPERADM_FILE_PATH = "ierp/sf/superadmin.xml";

	// 超级管理员密码前缀
    public final static String SHA256PWD_PREFIX = "S_S++";
	
	/**
	 * @param userCode
	 * @return	stored password of the user, or null if not found
	 */
	private static String getSuperPass(String userCode) {
		try {
			String ncHome = RuntimeEnv.getInstance().getNCHome();
			String xmlContent = getXMLContentFromFile(ncHome);   
			Document doc = XMLHandler.loadXMLString(xmlContent);  
			Node adminsNode = XMLHandler.getSubNode(doc, "admins");
			List<Node> adminNode = XMLHandler.getNextLevelNodes(adminsNode,"admin");
			for (Node node : adminNode) {
				String code = XMLHandler.getTagValue(node, "code");
				// The first matching admin wins; a null userCode throws here and surfaces as
				// FileStorageException through the catch below.
				if(userCode.equals(code)) {
					return XMLHandler.getTagValue(node, "password");
				}
			}
		}catch (Exception e) {
			FsLogger.error("read super user xml config file error.", e);
			throw new FileStorageException(e.getMessage() ,e);
		}
		// No matching admin yields null, which checkUserPassword treats as a failed check.
		return null;
	}
	
	/**
	 * @param userCode
	 * @param expresslyPWD
	 * @return verify result
	 */
	public static boolean checkUserPassword(String userCode, String expresslyPWD) {
		String storedPassword = getSuperPass(userCode);
		// A missing or empty stored password fails without any comparison.
		if(StringUtils.isEmpty(storedPassword)) {
			return false;
		}
		// The stored value must equal the prefix plus the input exactly, e.g. input "abc" matches
		// stored "S_S++abc"; MessageDigest.isEqual compares the two byte arrays in full.
		return MessageDigest.isEqual(storedPassword.getBytes(StandardCharsets.UTF_8),
				(SHA256PWD_PREFIX + expresslyPWD).getBytes(StandardCharsets.UTF_8));
	}
	
	private static String getXMLContentFromFile(String ncHome) throws IOException {
		StringBuffer sb = new StringBuffer();
		File configFile = new File(ncHome,SUPERADM_FILE_PATH);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(configFile);	
			byte[] b = new byte[1024];
			int i = -1;
			// Reads 1024-byte chunks until read returns -1 at end of file.
			while ((i = fis.read(b)) != -1) {
				sb.append(new String(b, 0, i));  
			}	
		} catch (Exception e) {
			// Any open or read failure is wrapped as IOException, which getSuperPass turns into
			// FileStorageException.
			throw new IOException(e);
		}finally {
			if(fis != null) {
				fis.close();
			}
		}
		String content = sb.toString();
		Encode decode = new Encode();
		// The decoded text is what getSuperPass parses as XML.
		return decode.decode(content);
	}
	
}
