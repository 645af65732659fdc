// Stand-in for BigNews (ha.excited.BigNews), written for this project: the library's native bspatch
// is replaced by a Java one that applies a bsdiff (BSDIFF40) patch, with bzip2 from commons-compress.
package ha.excited;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class BigNews {

    private static final int HEADER_SIZE = 32;

    private BigNews() {
    }

    /**
     * Applies the patch at patchPath to the file at oldFilePath and writes the result to
     * newFilePath. True on success, false on any failure.
     */
    public static boolean make(String oldFilePath, String newFilePath, String patchPath) {
        try {
            byte[] oldData = Files.readAllBytes(new File(oldFilePath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            byte[] newData = apply(oldData, patch);
            try (OutputStream out = new FileOutputStream(newFilePath)) {
                out.write(newData);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /*
     * Patch layout: "BSDIFF40", then three signed 64-bit numbers (control block length, diff block
     * length, new file length), then the three bzip2-compressed blocks: control, diff, extra. The
     * control block is a run of triples (x, y, z): add x diff bytes to x old bytes, copy y extra
     * bytes, then move the old position by z.
     */
    private static byte[] apply(byte[] oldData, byte[] patch) throws IOException {
        if (patch.length < HEADER_SIZE
                || !"BSDIFF40".equals(new String(patch, 0, 8, StandardCharsets.US_ASCII))) {
            throw new IOException("Not a BSDIFF40 patch");
        }
        long ctrlLength = readOffset(patch, 8);
        long diffLength = readOffset(patch, 16);
        long newSize = readOffset(patch, 24);
        if (ctrlLength < 0 || diffLength < 0 || newSize < 0 || newSize > Integer.MAX_VALUE
                || HEADER_SIZE + ctrlLength + diffLength > patch.length) {
            throw new IOException("Corrupt patch header");
        }
        int diffStart = HEADER_SIZE + (int) ctrlLength;
        int extraStart = diffStart + (int) diffLength;

        byte[] newData = new byte[(int) newSize];
        try (DataInputStream ctrl = block(patch, HEADER_SIZE, (int) ctrlLength);
             DataInputStream diff = block(patch, diffStart, (int) diffLength);
             DataInputStream extra = block(patch, extraStart, patch.length - extraStart)) {
            byte[] number = new byte[8];
            long oldPos = 0;
            int newPos = 0;
            while (newPos < newData.length) {
                long[] control = new long[3];
                for (int i = 0; i < 3; i++) {
                    ctrl.readFully(number);
                    control[i] = readOffset(number, 0);
                }
                if (control[0] < 0 || control[1] < 0 || newPos + control[0] > newData.length) {
                    throw new IOException("Corrupt patch");
                }
                diff.readFully(newData, newPos, (int) control[0]);
                for (int i = 0; i < control[0]; i++) {
                    long o = oldPos + i;
                    if (o >= 0 && o < oldData.length) {
                        newData[newPos + i] += oldData[(int) o];
                    }
                }
                newPos += (int) control[0];
                oldPos += control[0];

                if (newPos + control[1] > newData.length) {
                    throw new IOException("Corrupt patch");
                }
                extra.readFully(newData, newPos, (int) control[1]);
                newPos += (int) control[1];
                oldPos += control[2];
            }
        }
        return newData;
    }

    private static DataInputStream block(byte[] patch, int offset, int length) throws IOException {
        InputStream raw = new ByteArrayInputStream(patch, offset, length);
        return new DataInputStream(new BZip2CompressorInputStream(raw));
    }

    /** A signed 64-bit number: little-endian magnitude, sign in the top bit of the last byte. */
    private static long readOffset(byte[] buf, int offset) {
        long value = buf[offset + 7] & 0x7F;
        for (int i = 6; i >= 0; i--) {
            value = (value << 8) | (buf[offset + i] & 0xFF);
        }
        return (buf[offset + 7] & 0x80) != 0 ? -value : value;
    }
}
