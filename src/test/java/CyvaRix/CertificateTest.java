package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Certificates: the JOSE header's x5c chain and JSON, and the certificate stores.
class CertificateTest {
    @TempDir
    static Path dir;
    static Path pfx;

    // A PKCS#12 store with two self-signed EC certificates, "one" and "two", made by the JDK's keytool.
    @BeforeAll
    static void makeStore() throws Exception {
        pfx = dir.resolve("store.pfx");
        for (String alias : new String[] {"one", "two"}) {
            keytool("-genkeypair", "-alias", alias, "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
                    "-dname", "CN=" + alias + ", O=CyvaRix", "-storetype", "PKCS12", "-keystore", pfx.toString(),
                    "-storepass", "secret", "-keypass", "secret");
        }
    }

    static String keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    static String pem(String alias) throws Exception {
        return keytool("-exportcert", "-rfc", "-alias", alias, "-keystore", pfx.toString(), "-storepass", "secret").trim();
    }

    private static String base64Body(String pem) {
        return pem.replaceAll("-----[A-Z ]+-----|\\s", "");
    }

    @Test
    void joseHeaderJsonAndCertChain() throws Exception {
        JoseHeader header = new JoseHeader() {
            @Override
            protected void collectHeaders(Vector headers) {
                addHeaderParam(headers, "alg", "ES256", 2);
            }
        };
        header.setType("JWT");
        header.setCritical("[\"exp\"]");
        header.setKid("key \"1\"");
        header.setIv(new byte[] {1, 2, (byte) 0xfb});
        header.addCustomParam("exp", "1700000000", 3);
        String json = "{\"alg\":\"ES256\",\"typ\":\"JWT\",\"crit\":[\"exp\"],\"kid\":\"key \\\"1\\\"\",\"iv\":\"AQL7\",\"exp\":1700000000}";
        assertEquals(json, header.toString());
        HexBuffer out = new HexBuffer();
        header.writeTo(out);
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8)), out.getString());

        String one = pem("one");
        String two = pem("two");
        JsonDocument doc = new JsonDocument();
        doc.load("{\"alg\":\"ES256\",\"x5c\":[\"" + base64Body(one) + "\",\"" + base64Body(two) + "\"]}");
        doc.setPath("/json/alg");
        header.readCertChain(doc);
        assertEquals("/json/alg", doc.getPath());
        StringList chain = header.getCertificates();
        assertEquals(2, chain.size());
        assertFalse(header.isChainVerified()); // no certificate of the chain read is verified
        ColumnDefinition leaf = new ColumnDefinition(chain.get(0));
        assertEquals("CN=one,O=CyvaRix", leaf.getSubject());
        assertEquals(new ColumnDefinition(one).getSerialNumber(), leaf.getSerialNumber());

        Vector<ColumnDefinition> trusted = new Vector<>();
        trusted.add(new ColumnDefinition(one));
        JoseHeader.verifyChain(leaf, chain, trusted, 0);
        trusted.set(0, new ColumnDefinition(two));
        ServiceException e = assertThrows(ServiceException.class, () -> JoseHeader.verifyChain(leaf, chain, trusted, 0));
        assertEquals(401, e.getErrorCode());
        StringList alone = new StringList();
        alone.add(chain.get(0));
        assertThrows(ServiceException.class, () -> JoseHeader.verifyChain(leaf, alone, new Vector<>(), 0));
        JoseHeader.verifyChain(leaf, alone, new Vector<>(), 0x10); // its own root
    }

    @Test
    void storeWalkedAndWrongPassword() throws Exception {
        java.util.List<String> listed = new java.util.ArrayList<>();
        CertificateStore store = new CertificateStore(new CertificateStoreListener() {
            public void onCertificateInfo(byte[] c, String s, String i, String d, int code, int sub) { }
            public void onCertificateListed(byte[] c, String s, String i, String alias, boolean key) { listed.add(alias + (key ? "+key" : "")); }
            public void onError(int code, String d, String detail) { }
        });
        store.setKeyData(Files.readAllBytes(pfx));
        store.setPassword("secret");
        assertEquals("CN=one,O=CyvaRix", store.readNext());
        assertEquals("one", store.getAlias());
        assertEquals("CN=one,O=CyvaRix", store.getIssuerName());
        assertEquals(new ColumnDefinition(pem("one")).getSerialNumber(), store.getSerialNumber());
        assertTrue(store.getValidFrom().compareTo(store.getValidTo()) < 0);
        assertEquals("CN=two,O=CyvaRix", store.readNext());
        assertNull(store.readNext());
        assertEquals(java.util.List.of("one+key", "two+key"), listed);
        store.reset();
        assertEquals("CN=one,O=CyvaRix", store.readNext());

        CertificateStore wrong = new CertificateStore();
        wrong.config("StorePath=" + pfx); // a setting of the core
        wrong.setPassword("not the password");
        assertThrows(UncheckedServiceException.class, wrong::readNext);
    }

    @Test
    void bcfksStoreAndThumbprints() throws Exception {
        java.security.KeyStore p12 = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = Files.newInputStream(pfx)) {
            p12.load(in, "secret".toCharArray());
        }
        java.security.KeyStore bcfks = java.security.KeyStore.getInstance("BCFKS", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        bcfks.load(null, null);
        java.security.Key key = p12.getKey("two", "secret".toCharArray());
        bcfks.setKeyEntry("two", key, "store pw".toCharArray(), p12.getCertificateChain("two"));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bcfks.store(out, "store pw".toCharArray());

        BcfksKeyStoreLoader loader = new BcfksKeyStoreLoader();
        loader.load(out.toByteArray(), "store pw");
        assertEquals("CN=two,O=CyvaRix", loader.certificate.getSubject());
        assertArrayEquals(key.getEncoded(), loader.privateKey.getKey().getEncoded());
        assertThrows(ServiceException.class, () -> new BcfksKeyStoreLoader().load(out.toByteArray(), "wrong"));

        HashedCredential thumbprints = new HashedCredential();
        thumbprints.source = loader.certificate;
        byte[] der = p12.getCertificate("two").getEncoded();
        java.util.HexFormat hex = java.util.HexFormat.of().withUpperCase();
        assertEquals(hex.formatHex(java.security.MessageDigest.getInstance("MD5").digest(der)), thumbprints.getMd5());
        assertEquals(hex.formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(der)), thumbprints.getSha1());
        assertEquals(hex.formatHex(java.security.MessageDigest.getInstance("SHA-256").digest(der)), thumbprints.getSha256());
    }
}
