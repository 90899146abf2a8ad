/*
 * Part of the OA server stand-in (see OaServer): its self-signed certificate, made at run time
 * with the JDK's keytool (never committed). The key store holds the server key; the trust store
 * (PKCS12, password "changeit") holds only the certificate, for a client's
 * -Djavax.net.ssl.trustStore; the PEM copy is for curl --cacert.
 */
package oaserver;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

public final class Tls {
    public static final String PASSWORD = "changeit";
    private static final String ALIAS = "oa-server";

    private Tls() {
    }

    public static File keyStore(File dir) {
        return new File(dir, "oa-server-keystore.p12");
    }

    public static File trustStore(File dir) {
        return new File(dir, "oa-server-truststore.p12");
    }

    public static File certPem(File dir) {
        return new File(dir, "oa-server-cert.pem");
    }

    /**
     * Makes the key store, the PEM certificate and the trust store in dir. Kept when they already
     * exist for the same host list, so a trust store a client already uses stays valid.
     */
    public static synchronized void makeStores(File dir) throws IOException {
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String h : Hosts.APP_HOSTS) san.append(",dns:").append(h);
        san.append(",ip:127.0.0.1");

        File ks = keyStore(dir), ts = trustStore(dir), pem = certPem(dir);
        File stamp = new File(dir, "oa-server-san.txt");
        if (ks.isFile() && ts.isFile() && pem.isFile() && stamp.isFile()
                && Files.readString(stamp.toPath(), StandardCharsets.UTF_8).equals(san.toString())) {
            return;
        }
        dir.mkdirs();
        for (File f : new File[]{ks, ts, pem, stamp}) Files.deleteIfExists(f.toPath());

        keytool("-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.company-oa.example, OU=OA server stand-in, O=quaneno",
                "-ext", san.toString(),
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-rfc", "-alias", ALIAS,
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-file", pem.getPath());
        keytool("-importcert", "-noprompt", "-alias", ALIAS, "-file", pem.getPath(),
                "-keystore", ts.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        Files.writeString(stamp.toPath(), san.toString(), StandardCharsets.UTF_8);
    }

    /**
     * The server side TLS context. Default providers only: naming SunJSSE breaks the client under
     * Robolectric.
     */
    static SSLContext serverContext(File dir) throws IOException {
        try (InputStream in = new FileInputStream(keyStore(dir))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load " + keyStore(dir), e);
        }
    }

    private static void keytool(String... args) throws IOException {
        File bin = new File(System.getProperty("java.home"), "bin");
        File exe = new File(bin, "keytool");
        if (!exe.isFile()) exe = new File(bin, "keytool.exe");
        List<String> cmd = new ArrayList<>();
        cmd.add(exe.getPath());
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0) throw new IOException("keytool " + args[0] + " failed:\n" + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while running keytool", e);
        }
    }
}
