/*
 * Tests CryptEncryptor through IEncryptor and TestQQ's main, capturing System.out so the tests can
 * search printed output.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.math.BigInteger;
import java.net.Socket;
import java.util.Arrays;
import org.junit.Test;

public class SecurityTest {

    static ByteArrayOutputStream out = new ByteArrayOutputStream();
    static {
        // Redirected once for the whole class, so output from every test collects in the same
        // buffer.
        System.setOut(new PrintStream(out, true));
    }

    IEncryptor crypt = new CryptEncryptor();

    @Test
    public void cipher() {
        byte[] vector = new BigInteger("780e3d562ec3245a7ee192491966b925f5eec99c20ef32ba", 16).toByteArray();
        assertEquals("boctest", new String(crypt.decrypt(vector, TestQQ.key)));
        byte[] key = "0123456789abcdef".getBytes(), plain = "longer than one block".getBytes();
        byte[] a = crypt.encrypt(plain, key);
        assertArrayEquals(plain, crypt.decrypt(a, key));
        assertNull(crypt.decrypt(a, TestQQ.key));
        // Twenty bytes is not a multiple of 8, so decrypt rejects it before any block work.
        assertNull(crypt.decrypt(Arrays.copyOf(a, 20), key));
    }

    @Test
    public void mainPrintsSelfTest() {
        TestQQ.main(new String[0]);
        assertTrue(out.toString().contains("boctest"));
    }

    @Test
    public void socketSurvivesBadHeaderAndDecrypts() throws Exception {
        Thread server = new Thread(() -> TestQQ.main(new String[] { "socket" }));
        // A daemon thread lets the JVM exit while the socket-mode main is still running.
        server.setDaemon(true);
        server.start();
        Thread.sleep(1000);
        byte[] cipher = crypt.encrypt("over the wire".getBytes(), TestQQ.key);
        // ISO-8859-1 maps each byte to one char and back, so the cipher bytes survive; the 13-byte
        // text encrypts to 24 bytes, matching the 00024 prefix.
        for (String frame : new String[] { "abcde", "00024" + new String(cipher, "ISO-8859-1") })
            try (Socket s = new Socket("localhost", 4444)) {
                byte[] b = frame.getBytes("ISO-8859-1");
                // Each frame is sent in two writes separated by a pause.
                int h = b.length / 2;
                s.getOutputStream().write(b, 0, h);
                Thread.sleep(300);
                s.getOutputStream().write(b, h, b.length - h);
            }
        Thread.sleep(1000);
        assertTrue(out.toString().contains("over the wire"));
    }
}
