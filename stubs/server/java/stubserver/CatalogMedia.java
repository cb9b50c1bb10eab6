// Stand-in for the Music2Gather API server, written for this project (the real server is not
// available): the files behind the catalogue - short WAV tones for lesson and demo audio, zips
// (course bundles, accompaniment packs) built with java.util.zip, MD5 sums, the length of an
// uploaded recording, and storing uploaded memo/practice files under /media/uploads/.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CatalogMedia {
    private CatalogMedia() {}

    private static final int RATE = 8000;
    /** Fixed entry time, so the same content always gives the same zip bytes (and MD5). */
    private static final long ZIP_TIME = 1514764800000L;

    /** Generated files are the same for the same input, so a reset of the server reuses them (callers do not modify them). */
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    /** A mono 8-bit 8 kHz WAV of ms milliseconds: a tone of hz with short fades, so players have real audio. */
    static byte[] wav(int ms, int hz) { return CACHE.computeIfAbsent("wav:" + ms + ":" + hz, k -> makeWav(ms, hz)); }

    private static byte[] makeWav(int ms, int hz) {
        int n = Math.max(1, RATE * ms / 1000), fade = RATE / 50;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
            b.put((byte) (128 + (int) Math.round(60 * env * Math.sin(2 * Math.PI * hz * i / RATE))));
        }
        return b.array();
    }

    /** A zip of the entries (path -> bytes) in map order, with fixed entry times. */
    static byte[] zip(Map<String, byte[]> entries) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (Map.Entry<String, byte[]> e : entries.entrySet()) { md.update(e.getKey().getBytes(StandardCharsets.UTF_8)); md.update((byte) 0); md.update(e.getValue()); }
            String key = "zip:" + new java.math.BigInteger(1, md.digest()).toString(16);
            byte[] hit = CACHE.get(key);
            if (hit != null) return hit;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    ZipEntry ze = new ZipEntry(e.getKey());
                    ze.setTime(ZIP_TIME);
                    z.putNextEntry(ze);
                    z.write(e.getValue());
                    z.closeEntry();
                }
            }
            CACHE.put(key, out.toByteArray());
            return out.toByteArray();
        } catch (IOException | java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** Audio type of uploaded bytes: WAV, MP4/M4A/3GP, AMR, MP3 or OGG; null if not audio. */
    static String audioType(byte[] d) {
        if (d.length > 12 && new String(d, 0, 4).equals("RIFF") && new String(d, 8, 4).equals("WAVE")) return "audio/wav";
        if (d.length > 12 && new String(d, 4, 4).equals("ftyp")) return "audio/mp4";
        if (d.length > 6 && new String(d, 0, 5).equals("#!AMR")) return "audio/amr";
        if (d.length > 3 && (new String(d, 0, 3).equals("ID3") || ((d[0] & 0xff) == 0xff && (d[1] & 0xe0) == 0xe0))) return "audio/mpeg";
        if (d.length > 4 && new String(d, 0, 4).equals("OggS")) return "audio/ogg";
        return null;
    }

    /** Length in ms of a WAV (data size / byte rate) or MP4 (moov/mvhd duration / timescale) recording; 0 if unknown. */
    static int durationMs(byte[] d) {
        String type = audioType(d);
        if ("audio/wav".equals(type)) {
            ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
            int byteRate = b.getInt(28), pos = 12;
            while (pos + 8 <= d.length) {
                String id = new String(d, pos, 4);
                int size = b.getInt(pos + 4);
                if (id.equals("data")) return byteRate <= 0 ? 0 : (int) (Math.min(size, d.length - pos - 8) * 1000L / byteRate);
                pos += 8 + size + (size & 1);
            }
        } else if ("audio/mp4".equals(type)) {
            int moov = box(d, 0, d.length, "moov");
            if (moov < 0) return 0;
            int mvhd = box(d, moov + 8, moov + ByteBuffer.wrap(d, moov, 4).getInt(), "mvhd");
            if (mvhd < 0) return 0;
            ByteBuffer b = ByteBuffer.wrap(d);
            int p = mvhd + 8, version = d[p];
            long scale = version == 1 ? b.getInt(p + 20) & 0xffffffffL : b.getInt(p + 12) & 0xffffffffL;
            long dur = version == 1 ? b.getLong(p + 24) : b.getInt(p + 16) & 0xffffffffL;
            return scale == 0 ? 0 : (int) (dur * 1000 / scale);
        }
        return 0;
    }

    /** Offset of the first box of the given type among the boxes in [from, to); -1 if none. */
    private static int box(byte[] d, int from, int to, String type) {
        int p = from;
        to = Math.min(to, d.length);
        while (p + 8 <= to) {
            long size = ByteBuffer.wrap(d, p, 4).getInt() & 0xffffffffL;
            if (new String(d, p + 4, 4).equals(type)) return p;
            if (size < 8) return -1;
            p += (int) size;
        }
        return -1;
    }

    /** Stores an uploaded file under uploads/{name}-{n}.{ext} and returns its path below /media/. */
    static String store(Db db, String name, Http.Part part, String type) {
        String ext = type.equals("image/png") ? ".png" : type.equals("image/jpeg") ? ".jpg" : type.equals("audio/wav") ? ".wav"
                : type.equals("audio/mp4") ? ".m4a" : type.equals("audio/amr") ? ".amr" : type.equals("audio/mpeg") ? ".mp3" : ".ogg";
        int n = db.uploads.size() + 1;
        String path;
        while (db.uploads.containsKey(path = "uploads/" + name + "-" + n + ext)) n++;
        db.uploads.put(path, new Media.Blob(type, part.data));
        return path;
    }

    static void put(Map<String, Media.Blob> uploads, String path, String type, byte[] data) { uploads.put(path, new Media.Blob(type, data)); }
}
