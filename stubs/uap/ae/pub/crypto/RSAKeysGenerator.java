// Stand-in for the application server's uap.ae.pub.crypto.RSAKeysGenerator: a fresh 1024-bit RSA
// key pair, both keys as Base64 text without line breaks.
package uap.ae.pub.crypto;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

public class RSAKeysGenerator {

	private final KeyPair keyPair;

	public RSAKeysGenerator() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		this.keyPair = generator.generateKeyPair();
	}

	public String getPublicKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
	}

	public String getPrivateKey() {
		return Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded());
	}
}
