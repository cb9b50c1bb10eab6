// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): the media the server hands out under https://api.host.example/media/... -
// uploaded files as stored, and images drawn on request (a PNG per name, written by hand so no
// AWT is needed inside Robolectric).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Media {
    private Media() {}

    static final class Blob {
        final String type; final byte[] data;
        Blob(String type, byte[] data) { this.type = type; this.data = data; }
    }

    private static final int[] PALETTE = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0x9575CD, 0xA1887F, 0x90A4AE};

    /** The media file at /media/{rest}: an upload, else a generated image for image names; null if none. */
    static Blob get(Db db, String rest) {
        Blob up = db.uploads.get(rest);
        if (up != null) return up;
        String lower = rest.toLowerCase();
        if (!lower.matches(".*\\.(png|jpe?g|webp|gif)$") || lower.startsWith("uploads/")) return null;
        int w = 128, h = 128;
        if (lower.contains("banner")) { w = 345; h = 194; }
        else if (lower.contains("cover")) { w = 240; h = 160; }
        return new Blob("image/png", png(w, h, PALETTE[Math.abs(rest.hashCode()) % PALETTE.length]));
    }

    /** Stores uploaded bytes under uploads/{name}.{ext} and returns the path below /media/. */
    static String store(Db db, String name, byte[] data) {
        String type = sniff(data);
        String path = "uploads/" + name + "-" + (db.uploads.size() + 1) + (type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg" : ".bin");
        db.uploads.put(path, new Blob(type, data));
        return path;
    }

    static String sniff(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A solid-colour RGB PNG with a lighter diagonal band, so images are told apart. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    boolean band = Math.abs(x - y * w / h) < w / 10;
                    int c = band ? (rgb & 0xfefefe) / 2 + 0x7f7f7f : rgb;
                    raw.write(c >> 16 & 0xff); raw.write(c >> 8 & 0xff); raw.write(c & 0xff);
                }
            }
            Deflater def = new Deflater();
            def.setInput(raw.toByteArray());
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length); d.write(t); d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
