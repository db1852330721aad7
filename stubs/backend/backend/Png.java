// Stand-in for the app's backend servers (admin API, ordering API, legacy API, card-token gateway): the images they
// serve (promo pictures, coupon codes, menu images), drawn from the text they stand for and written as PNG by hand.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.function.IntBinaryOperator;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    private Png() {
    }

    /** A 21 x 21 grid of black and white modules from the code's SHA-256 bits, 7 px each, in a white margin. */
    static byte[] qr(String code) {
        byte[] bits = sha256(code);
        return write(175, 175, (x, y) -> {
            int mx = x / 7 - 2, my = y / 7 - 2, bit = (my * 21 + mx) % 256;
            boolean dark = mx >= 0 && my >= 0 && mx < 21 && my < 21 && (bits[bit / 8] >> (bit % 8) & 1) == 1;
            return dark ? 0x000000 : 0xFFFFFF;
        });
    }

    /** Diagonal stripes in a colour taken from the name. */
    static byte[] picture(String name) {
        byte[] h = sha256(name);
        int color = (h[0] & 0xFF) << 16 | (h[1] & 0xFF) << 8 | h[2] & 0xFF;
        return write(96, 96, (x, y) -> (x + y) / 12 % 2 == 0 ? color : 0xFFFFFF);
    }

    private static byte[] write(int w, int h, IntBinaryOperator rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < h; y++) {
                    z.write(0); // filter: none
                    for (int x = 0; x < w; x++) {
                        int c = rgb.applyAsInt(x, y);
                        z.write(new byte[] {(byte) (c >> 16), (byte) (c >> 8), (byte) c});
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
