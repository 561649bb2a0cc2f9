/*
 * Part of the backend stand-in: what it serves besides text. Placeholder PNG posters, film files (a WAV file made
 * from the title, encrypted for download the way OfflinePlayer decrypts them: AES/CTR, key and IV from the first
 * four letters of the title), the RSA key pair of the card gateway's key page, and the Paytm checksum.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Media {
    private static KeyPair rsa;

    private Media() {
    }

    /** A solid-colour PNG, its colour taken from the name so that different posters differ. */
    static byte[] png(String name, int width, int height) {
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        byte[] rows = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            rows[i++] = 0;
            for (int x = 0; x < width; x++) {
                rows[i++] = (byte) (rgb >> 16);
                rows[i++] = (byte) (rgb >> 8);
                rows[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * The film file before encryption: a WAV file that a player's extractors read (16-bit mono PCM at 8000 Hz, so
     * 16000 bytes a second), its LIST chunk naming the title, its samples drawn from the title.
     */
    static byte[] plain(String title) {
        byte[] name = ("MFDC film file: " + title + "\0").getBytes(StandardCharsets.UTF_8);
        int nameSize = name.length + (name.length & 1);
        byte[] samples = new byte[(200_000 + Math.floorMod(title.hashCode(), 4096)) & ~1];
        new Random(title.hashCode()).nextBytes(samples);
        int listSize = 4 + 8 + nameSize;
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + 16 + 8 + listSize + 8 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(b.capacity() - 8).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16);
        b.put(ascii("LIST")).putInt(listSize).put(ascii("INFO")).put(ascii("INAM")).putInt(nameSize).put(name);
        b.position(b.position() + nameSize - name.length);
        b.put(ascii("data")).putInt(samples.length).put(samples);
        return b.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** AES/CTR as OfflinePlayer decrypts: key = first 4 letters (lower case) + "567890123456", IV = "123456789012" + them. */
    static byte[] encrypted(String title) {
        try {
            String four = title.substring(0, 4).toLowerCase(Locale.ROOT);
            Cipher c = Cipher.getInstance("AES/CTR/NoPadding", "SunJCE");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((four + "567890123456").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(("123456789012" + four).getBytes(StandardCharsets.UTF_8)));
            return c.doFinal(plain(title));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The card gateway key page's pair, made once per run. */
    static synchronized KeyPair rsa() {
        if (rsa == null) {
            try {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                g.initialize(2048);
                rsa = g.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return rsa;
    }

    static String publicKey() {
        return Base64.getEncoder().encodeToString(rsa().getPublic().getEncoded());
    }

    static String rsaDecrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            c.init(Cipher.DECRYPT_MODE, rsa().getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256 over the sorted fields (without CHECKSUMHASH) and the merchant key, base64. */
    static String checksum(Map<String, String> fields, String merchantKey) {
        try {
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
                if (!e.getKey().equalsIgnoreCase("CHECKSUMHASH")) {
                    b.append(e.getKey()).append('=').append(e.getValue()).append('|');
                }
            }
            b.append(merchantKey);
            MessageDigest md = MessageDigest.getInstance("SHA-256", "SUN");
            return Base64.getEncoder().encodeToString(md.digest(b.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
