/*
 * Encrypts and decrypts byte arrays with a 16-round TEA block function over 8-byte big-endian
 * blocks. Each block's input and output are XORed with values from the previous block. encrypt
 * frames the text, chains the buffer in place and returns it. decrypt undoes the chaining on a
 * copy, checks the trailing zero bytes and strips the header.
 */
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

public class CryptEncryptor implements IEncryptor {

    public byte[] encrypt(byte[] plain_txt, byte[] key) {
        int len = plain_txt.length;
        // Pad makes len + pad + 10 a multiple of 8; for len 7, 17 % 8 is 1, so pad is 7 and the
        // buffer is 24 bytes.
        int pad = (8 - (len + 10) % 8) % 8;

        // pad count, pad + 2 random bytes, text, 7 zero bytes
        byte[] buf = new byte[len + pad + 10];
        new Random().nextBytes(buf);
        // The low three bits of byte 0 carry pad (0 to 7), so decrypt can find where the text
        // starts.
        buf[0] = (byte) ((buf[0] & 0xF8) | pad);
        System.arraycopy(Arrays.copyOf(plain_txt, len + 7), 0, buf, pad + 3, len + 7);

        ByteBuffer b = ByteBuffer.wrap(buf);
        long prevPlain = 0, prevCipher = 0;
        for (int i = 0; i < buf.length; i += 8) {
            long x = b.getLong(i) ^ prevCipher;
            prevCipher = tea(x, key, true) ^ prevPlain;
            prevPlain = x;
            b.putLong(i, prevCipher);
        }
        return buf;
    }

    public byte[] decrypt(byte[] raw_encrypted, byte[] key) {
        int len = raw_encrypted.length;
        // 16 bytes is the output size for empty input, since pad is 6 there.
        if (len % 8 != 0 || len < 16)
            return null;

        ByteBuffer b = ByteBuffer.wrap(raw_encrypted.clone());
        long prevPlain = 0, prevCipher = 0;
        for (int i = 0; i < len; i += 8) {
            long c = b.getLong(i);
            prevPlain = tea(c ^ prevPlain, key, false);
            b.putLong(i, prevPlain ^ prevCipher);
            prevCipher = c;
        }

        // wrong key or damaged data
        if (b.getLong(len - 8) << 8 != 0)
            return null;
        return Arrays.copyOfRange(b.array(), 3 + (b.get(0) & 7), len - 7);
    }

    private static long tea(long block, byte[] key, boolean encrypt) {
        int[] k = new int[4];
        // The key must hold at least 16 bytes; they are read as four big-endian ints.
        ByteBuffer.wrap(key).asIntBuffer().get(k);
        int y = (int) (block >>> 32), z = (int) block;
        int delta = 0x9E3779B9, sum = encrypt ? 0 : delta * 16;
        for (int i = 0; i < 16; i++) {
            if (encrypt) {
                sum += delta;
                y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
                z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
            } else {
                z -= ((y << 4) + k[2]) ^ (y + sum) ^ ((y >>> 5) + k[3]);
                y -= ((z << 4) + k[0]) ^ (z + sum) ^ ((z >>> 5) + k[1]);
                sum -= delta;
            }
        }
        return ((long) y << 32) | (z & 0xFFFFFFFFL);
    }
}
