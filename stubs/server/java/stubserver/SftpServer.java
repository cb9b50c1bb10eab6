// Stand-in for the app's SFTP host (live-host.example / test-host.example), written for this
// project: Apache MINA SSHD serving the offline bundles that {type}/{pid}/download hands out, as
// /downloads/{type}-{id}.zip, to the account DownloadService signs in with. Port from
// stubserver.sftp.port (22), address from stubserver.bind (127.0.0.1).
package stubserver;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

final class SftpServer {
    static final String USER = "sftpuser";
    static final String PASSWORD = "YOUR_SFTP_PASSWORD";
    private static SshServer sshd;

    private SftpServer() {}

    static synchronized void start() throws IOException {
        if (sshd != null) return;
        Path root = Files.createTempDirectory("stubserver-sftp");
        SshServer s = SshServer.setUpDefaultServer();
        s.setHost(System.getProperty("stubserver.bind", "127.0.0.1"));
        s.setPort(Integer.getInteger("stubserver.sftp.port", 22));
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey"));
        keys.setAlgorithm("RSA"); // the app's JSch 0.1.54 verifies ssh-rsa host keys
        s.setKeyPairProvider(keys);
        s.setPasswordAuthenticator((user, password, session) -> {
            boolean ok = USER.equals(user) && PASSWORD.equals(password);
            if (ok) publish(root);
            return ok;
        });
        s.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        s.setFileSystemFactory(new VirtualFileSystemFactory(root));
        s.start();
        sshd = s;
        System.out.println("[stubserver] sftp on " + s.getHost() + ":" + s.getPort());
    }

    static synchronized void stop() {
        if (sshd == null) return;
        try {
            sshd.stop(true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sshd = null;
    }

    /** Writes the bundles made so far (Db.uploads under downloads/) into the served folder. */
    private static void publish(Path root) {
        Db db = StubServer.db();
        synchronized (db) {
            for (Map.Entry<String, Media.Blob> e : db.uploads.entrySet()) {
                if (!e.getKey().startsWith("downloads/")) continue;
                try {
                    Path f = root.resolve(e.getKey());
                    Files.createDirectories(f.getParent());
                    Files.write(f, e.getValue().data);
                } catch (IOException x) {
                    throw new UncheckedIOException(x);
                }
            }
        }
    }
}
