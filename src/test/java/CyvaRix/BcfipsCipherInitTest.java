package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;

import org.junit.jupiter.api.Test;

class BcfipsCipherInitTest {
	@Test
	void ciphersOfTheBcfipsProvider() throws Exception {
		URL jar = new File(System.getProperty("bcfips.jar")).toURI().toURL();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar }, ClassLoader.getPlatformClassLoader())) {
			Provider fips = (Provider) loader.loadClass("org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider").getDeclaredConstructor().newInstance();
			Security.addProvider(fips);
			try {
				byte[] key = new byte[16], iv = new byte[12], text = "FIPS text".getBytes(StandardCharsets.UTF_8);
				BcfipsCipherInit sealing = new BcfipsCipherInit();
				sealing.initSymmetric("AES-GCM", key, iv, true, 128, 16, "");
				byte[] sealed = sealing.process(text);
				assertEquals(text.length + 16, sealed.length);

				BcfipsCipherInit opening = new BcfipsCipherInit();
				opening.initSymmetric("aes-gcm", key, iv, false, 128, 16, "");
				assertArrayEquals(text, opening.process(sealed));

				BcfipsCipherInit des = new BcfipsCipherInit();
				des.initSymmetric("3DES", java.util.HexFormat.of().parseHex("0123456789abcdef23456789abcdef01456789abcdef0123"), new byte[8], true, 192, 0, "CBC");
				assertEquals(16, des.process(text).length);

				assertThrows(CryptoException.class, () -> new BcfipsCipherInit().initSymmetric("AES", key, iv, true, 256, 0, "CBC"));
				CryptoException e = assertThrows(CryptoException.class, () -> new BcfipsCipherInit().initSymmetric("RC4", key, iv, true, 0, 0, ""));
				assertEquals("Could not create symmetric algorithm: \"RC4\" not supported.", e.getMessage());
			} finally {
				Security.removeProvider(fips.getName());
			}
		}
	}
}
