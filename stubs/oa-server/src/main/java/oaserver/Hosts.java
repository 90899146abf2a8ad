/*
 * Part of the OA server stand-in (see OaServer): every host name the app calls, and the hosts
 * file (for -Djdk.net.hosts.file) that maps them all to this machine.
 */
package oaserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public final class Hosts {

    /**
     * Hosts from ServerUrls (all four environments) and the URLs hard-coded in the app
     * (notes/jobs.md C.1). Not 10.86.96.31 (getAbsUrl in env 2/3): no run calls it.
     */
    public static final List<String> APP_HOSTS = List.of(
            // ServerUrls.getApiUrl
            "api.company-oa.example",
            "pre-api.company-oa.example",
            "test-api.company-oa.example",
            "dev-api.company-oa.example",
            // getBpmUrl
            "bpm.company-oa.example",
            "pre-bpm.company-oa.example",
            "test-bpm.company-oa.example",
            // getMailUrl / getMailExchangeUrl
            "mailservice.company.example",
            "mail-test.test.company.example",
            // getAbsUrl (prod/pre), getSafetyUrl, getSscUrl, getMobileUrl
            "abs.company.example",
            "aq.company.example",
            "aq-test.company.example",
            "ssc.company.example",
            "ssc.test.company.example",
            "m.company-oa.example",
            // WebFragment workflow H5
            "app.company.example",
            "pre-app.company.example",
            // fir.im version check and dev download
            "api.fir.im",
            "fir.im",
            // portal, share link, X5 debug page
            "oa.example",
            "m.app.example",
            "m.oahost.example",
            "debugx5.qq.com",
            // hosts the QR scanner and mail links recognise
            "m.oa-portal.example",
            "portal.example",
            "corp.example",
            "oa.corp.example");

    private Hosts() {
    }

    /** Writes the hosts file alone; the build runs this before the tests' first name lookup. */
    public static void main(String[] args) throws IOException {
        writeHostsFile(new File(args.length > 0 ? args[0] : "target/oa-server/hosts"));
    }

    /** Writes a hosts file mapping localhost and every app host to 127.0.0.1. */
    public static void writeHostsFile(File file) throws IOException {
        StringBuilder sb = new StringBuilder("# written by the OA server stand-in (stubs/oa-server)\n");
        sb.append("127.0.0.1 localhost\n");
        for (String h : APP_HOSTS) {
            sb.append("127.0.0.1 ").append(h).append('\n');
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        Files.writeString(file.toPath(), sb.toString(), StandardCharsets.UTF_8);
    }
}
