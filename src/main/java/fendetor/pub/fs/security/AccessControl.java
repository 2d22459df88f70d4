/*
 * Decides whether a servlet request may reach a file. It rebuilds a fixed text from five request
 * parameters and puts the bucket's private key in front of it. It then hashes that with SHA-1 and
 * accepts the request only when the hex digest matches the signature parameter. Any failure to
 * find a key denies access.
 */
package fendetor.pub.fs.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;

import nc.bs.framework.config.IConfigService;

import fendetor.pub.fs.domain.basic.ModuleStorageCache;
import fendetor.pub.fs.domain.basic.ModuleVO;
import fendetor.pub.fs.util.FsLogger;

import org.apache.commons.codec.digest.DigestUtils;

/**
 *文件访问校验工具类
 */
public class AccessControl {

	
	private static IConfigService moduleQueryService;

	public static boolean isAllowed(HttpServletRequest req) {
		String signature = req.getParameter("signature");
		String content = genContentByReq(req);
		String bucket = req.getParameter("bucket");
		
		// An unknown bucket falls back to the "default" module's key; a lookup exception yields
		// null.
		String key = getSKByModule(bucket);
		// 未取到密钥时不允许访问
		if (key == null) {
			return false;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(key).append(content);
		// The signer must build exactly key plus content, in this order, for the digests to match.
		String newSignature = DigestUtils.shaHex(sb.toString());
		// A missing signature is rejected. Bytes are compared exactly, so the hex case must match
		// what shaHex produces.
		if(signature != null && MessageDigest.isEqual(
				signature.getBytes(StandardCharsets.UTF_8),
				newSignature.getBytes(StandardCharsets.UTF_8))){
			return true;
		}
		return false;
	}
	
	private static String genContentByReq(HttpServletRequest req){
		String flag = req.getParameter("flag");
		String method = req.getParameter("method");
		String bucket = req.getParameter("bucket");
		String object = req.getParameter("object");
		String ip = req.getParameter("ip");
		
		StringBuffer sb = new StringBuffer();

		// Fields always appear in this order, each on its own line. Absent parameters become the
		// text null, e.g. flag:'null'.
		sb.append("flag:'").append(flag).append("'\n").append("method:'")
				.append(method).append("'\n").append("bucket:'").append(bucket)
				.append("'\n").append("object:'").append(object).append("'\n")
				.append("ip:'").append(ip).append("'\n");
		return sb.toString();
	}
	
	//获取sk
	private static String getSKByModule(String bucket) {
		ModuleVO moduleVO = null;
		try {
			// Exceptions are logged and turned into null, which isAllowed treats as deny.
			moduleVO = ModuleStorageCache.getInstance().getModuleByCode(bucket);
			if(moduleVO == null){
				moduleVO = ModuleStorageCache.getInstance().getModuleByCode("default");
			}
		} catch (Exception e) {
			FsLogger.error(e.getMessage());
			return null;
		}
		return moduleVO.getPrivateKey();
	}

}
