// Stand-in for the application server's uap.ae.pub.crypto.CryptoUtil: AES/ECB/PKCS5Padding with
// no IV or header, so 2048 plaintext bytes become exactly 2064.
package uap.ae.pub.crypto;

import java.security.Key;

import javax.crypto.Cipher;

public class CryptoUtil {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private CryptoUtil() {
	}

	public static byte[] encrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] decrypt(byte[] data, Key key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
