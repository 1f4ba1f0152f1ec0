// Stand-in for the native editing engine (libRdBase, libRdVECore, libRdVECoreImpl) under Robolectric.
package natives.xpk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in part of the native editing engine (libRdVECore): reads what the engine's probe needs
 * from a media file itself (the MP4 family's moov header, a picture's signature, a GIF's frame
 * delays) and writes the export's output as an MP4 container whose header describes the rendered
 * timeline and whose mdat holds the input files. No codec work: the stand-in draws no frames.
 */
public final class MediaFiles {

    /** What a probe found in a file. */
    public static final class Info {
        public int durationMs;
        public int width;
        public int height;
        public int rotation;
        public boolean hasVideo;
        public boolean hasAudio;
        public int sampleRate;
    }

    private MediaFiles() {
    }

    /**
     * Reads the moov header of an MP4/M4A/3GP/MOV file; null when the file is not one.
     */
    public static Info readMp4(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (in.length() < 8) {
                return null;
            }
            in.seek(4);
            byte[] type = new byte[4];
            in.readFully(type);
            // Only files whose first box is ftyp are read. A QuickTime file may begin with another
            // box, such as wide or moov, and gives null here.
            if (!"ftyp".equals(new String(type, StandardCharsets.US_ASCII))) {
                return null;
            }
            Info info = new Info();
            readBoxes(in, 0, in.length(), info, null);
            return info;
        }
    }

    private static void readBoxes(RandomAccessFile in, long from, long to, Info info, int[] track) throws IOException {
        long pos = from;
        while (pos + 8 <= to) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            byte[] t = new byte[4];
            in.readFully(t);
            String type = new String(t, StandardCharsets.US_ASCII);
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) {
                return;
            }
            long body = pos + header;
            // Only moov, trak and mdia are entered. So nothing under minf is read, such as the
            // sample tables, and no edit list is read either.
            switch (type) {
                case "moov":
                    readBoxes(in, body, pos + size, info, null);
                    break;
                case "trak": {
                    // track: width, height, rotation, handler ('vide' = 1, 'soun' = 2), timescale
                    int[] tr = new int[5];
                    readBoxes(in, body, pos + size, info, tr);
                    if (tr[3] == 1) {
                        info.hasVideo = true;
                        boolean swap = tr[2] % 180 != 0;
                        info.width = swap ? tr[1] : tr[0];
                        info.height = swap ? tr[0] : tr[1];
                        info.rotation = tr[2];
                    } else if (tr[3] == 2) {
                        info.hasAudio = true;
                        info.sampleRate = tr[4];
                    }
                    break;
                }
                case "mdia":
                    readBoxes(in, body, pos + size, info, track);
                    break;
                case "mvhd": {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    info.durationMs = timescale > 0 ? (int) (duration * 1000 / timescale) : 0;
                    break;
                }
                case "tkhd":
                    if (track != null) {
                        int version = in.readUnsignedByte();
                        in.skipBytes(3 + (version == 1 ? 32 : 20) + 16);
                        int a = in.readInt();
                        int b = in.readInt();
                        in.skipBytes(28);
                        // Width and height are 16.16 fixed point, and the shift drops the
                        // fraction.
                        track[0] = in.readInt() >> 16;
                        track[1] = in.readInt() >> 16;
                        // Only the three exact rotation matrices are recognised. A mirrored or
                        // scaled matrix counts as 0 degrees.
                        track[2] = a == 0 && b == 0x10000 ? 90 : a == -0x10000 && b == 0 ? 180
                                : a == 0 && b == -0x10000 ? 270 : 0;
                    }
                    break;
                case "mdhd":
                    if (track != null) {
                        int version = in.readUnsignedByte();
                        in.skipBytes(3 + (version == 1 ? 16 : 8));
                        track[4] = in.readInt();
                    }
                    break;
                case "hdlr":
                    if (track != null) {
                        in.skipBytes(8);
                        byte[] h = new byte[4];
                        in.readFully(h);
                        String handler = new String(h, StandardCharsets.US_ASCII);
                        track[3] = "vide".equals(handler) ? 1 : "soun".equals(handler) ? 2 : 0;
                    }
                    break;
                default:
                    break;
            }
            pos += size;
        }
    }

    /** Whether the file starts with the signature of a PNG, JPEG, GIF, BMP or WebP picture. */
    public static boolean isPicture(File file) throws IOException {
        byte[] d = new byte[12];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.read(d);
        }
        String head = new String(d, StandardCharsets.ISO_8859_1);
        return head.startsWith("\u0089PNG") || head.startsWith("\u00ff\u00d8\u00ff") || head.startsWith("GIF8")
                || head.startsWith("BM") || head.startsWith("RIFF") && head.endsWith("WEBP");
    }

    /**
     * Sum of a GIF's frame delays in milliseconds (100 ms for a frame without a delay); -1 when the
     * file is not a GIF.
     */
    public static int readGifDuration(File file) throws IOException {
        byte[] d = Files.readAllBytes(file.toPath());
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            return -1;
        }
        int p = 13;
        if ((d[10] & 0x80) != 0) {
            p += 3 * (1 << ((d[10] & 7) + 1));
        }
        int duration = 0;
        int delay = 0;
        while (p < d.length) {
            int block = d[p++] & 0xff;
            if (block == 0x21 && p < d.length) {
                int label = d[p++] & 0xff;
                if (label == 0xf9 && p + 4 < d.length) {
                    delay = ((d[p + 2] & 0xff) | (d[p + 3] & 0xff) << 8) * 10;
                }
                p = skipSubBlocks(d, p);
            } else if (block == 0x2c && p + 9 <= d.length) {
                int packed = d[p + 8] & 0xff;
                p += 9;
                if ((packed & 0x80) != 0) {
                    p += 3 * (1 << ((packed & 7) + 1));
                }
                p = skipSubBlocks(d, p + 1);
                duration += delay > 0 ? delay : 100;
                delay = 0;
            } else {
                break;
            }
        }
        return duration;
    }

    private static int skipSubBlocks(byte[] d, int p) {
        while (p < d.length && d[p] != 0) {
            p += (d[p] & 0xff) + 1;
        }
        return p + 1;
    }

    /**
     * Writes an MP4 container: a video track of the given size, a sound track when asked, both of
     * the given duration, and an mdat holding the inputs' bytes one after another.
     */
    public static void writeMp4(File out, int durationMs, int width, int height, boolean withAudio,
                                List<File> inputs) throws IOException {
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(moov);
        m.write(box("mvhd", mvhd(durationMs, withAudio ? 3 : 2)));
        // Each track gets tkhd, mdhd and hdlr but no minf. The file therefore has no sample
        // tables, and a standard player finds nothing to decode. readMp4 still reads back its
        // length, frame size and track kinds.
        m.write(box("trak", trak(1, durationMs, width, height, "vide", 1000)));
        if (withAudio) {
            // The sound track's timescale is fixed at 44100. readMp4 reports that as the sample
            // rate, whatever rate the audio was recorded at.
            m.write(box("trak", trak(2, durationMs, 0, 0, "soun", 44100)));
        }
        long mdatSize = 8;
        for (File f : inputs) {
            mdatSize += f.length();
        }
        try (OutputStream o = new FileOutputStream(out)) {
            DataOutputStream w = new DataOutputStream(o);
            w.write(box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), new byte[]{0, 0, 2, 0},
                    "isomiso2mp41".getBytes(StandardCharsets.US_ASCII))));
            w.write(box("moov", moov.toByteArray()));
            w.writeInt((int) mdatSize);
            w.writeBytes("mdat");
            for (File f : inputs) {
                Files.copy(f.toPath(), w);
            }
            w.flush();
        }
    }

    private static byte[] mvhd(int durationMs, int nextTrack) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000);
        d.writeInt(durationMs);
        d.writeInt(0x10000);
        d.writeShort(0x100);
        d.write(new byte[10]);
        writeMatrix(d);
        d.write(new byte[24]);
        d.writeInt(nextTrack);
        return b.toByteArray();
    }

    private static byte[] trak(int id, int durationMs, int width, int height, String handler, int timescale)
            throws IOException {
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(tkhd);
        d.writeInt(3);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(id);
        d.writeInt(0);
        d.writeInt(durationMs);
        d.write(new byte[8]);
        d.writeShort(0);
        d.writeShort(0);
        d.writeShort("soun".equals(handler) ? 0x100 : 0);
        d.writeShort(0);
        writeMatrix(d);
        d.writeInt(width << 16);
        d.writeInt(height << 16);
        ByteArrayOutputStream mdhd = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(mdhd);
        h.writeInt(0);
        h.writeInt(0);
        h.writeInt(0);
        h.writeInt(timescale);
        h.writeInt((int) ((long) durationMs * timescale / 1000));
        h.writeShort(0x55c4);
        h.writeShort(0);
        byte[] hdlr = concat(new byte[8], handler.getBytes(StandardCharsets.US_ASCII), new byte[12],
                (handler + "Handler\0").getBytes(StandardCharsets.US_ASCII));
        return concat(box("tkhd", tkhd.toByteArray()),
                box("mdia", concat(box("mdhd", mdhd.toByteArray()), box("hdlr", hdlr))));
    }

    private static void writeMatrix(DataOutputStream d) throws IOException {
        int[] identity = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        for (int v : identity) {
            d.writeInt(v);
        }
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(body.length + 8);
        d.writeBytes(type);
        d.write(body);
        return b.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            b.write(p, 0, p.length);
        }
        return b.toByteArray();
    }
}
