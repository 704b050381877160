/*
 * Decrypts length-prefixed messages received over TCP port 4444, or runs a local
 * encrypt-then-decrypt round trip, as main selects. A connection sends a five-digit decimal
 * length, then that many encrypted bytes, which are decrypted with the shared static key.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class TestQQ {

    /**
     * Sixteen-byte key used by both modes.
     */
    static byte [] key = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00
    };

    public static void socketTest(){

        InputStream Cin = null;

        try {
            int PackageLength;

            ServerSocket serversocket = new ServerSocket(4444);
            // A timed-out accept throws inside the inner try, so the error is printed and the loop
            // waits again.
            serversocket.setSoTimeout(60 * 1000);

            while(true){
                Socket clientsocket = null;

                try
                {
                    clientsocket = serversocket.accept();
                    // The header is read first because it sets how many body bytes follow.
                    Cin = clientsocket.getInputStream();

                    //取封包長度
                    PackageLength = FixLenComm_getPackageLen(Cin, 5);

                    //取封包明碼密文電文
                    String message = FixLenComm_getMessage(Cin, PackageLength);

                    CryptEncryptor cryptEncryptor = new CryptEncryptor();

                    // 解密
                    byte[] deResult = cryptEncryptor.decrypt(message.getBytes("ISO-8859-1"), key);
                    System.out.println(new String(deResult));

                }catch (Exception e){
                    e.printStackTrace();
                }finally
                {
                    if(Cin != null)
                        Cin.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads digit bytes as a decimal number, e.g. "00123" gives 123; a non-digit header throws
     * NumberFormatException.
     */
    public static int FixLenComm_getPackageLen(InputStream Cin, int digit) throws IOException
    {
        int PackageLength = 0;
        byte[] PackageLengthBuf = new byte[digit];
        Cin.readNBytes(PackageLengthBuf, 0, digit);
        String plhead = new String(PackageLengthBuf,0,PackageLengthBuf.length);
        PackageLength = Integer.valueOf(plhead);
        return PackageLength;
    }

    public static String FixLenComm_getMessage(InputStream Cin, int PackageLength) throws IOException
    {
        byte[] MessageBuf = new byte[PackageLength];
        Cin.readNBytes(MessageBuf, 0, PackageLength);
        // ISO-8859-1 maps each byte to one char, so the caller's getBytes("ISO-8859-1") restores
        // the exact bytes.
        return new String(MessageBuf,0,MessageBuf.length,"ISO-8859-1");
    }

    /**
     * Encrypts a fixed string, decrypts the result with the same key and prints it.
     */
    public static void mytest(){

        CryptEncryptor cryptEncryptor = new CryptEncryptor();
        String plainStr = "boctest";

        // 加密
        byte[] enResult = cryptEncryptor.encrypt(plainStr.getBytes(), key);


        // 解密
        enResult = cryptEncryptor.decrypt(enResult, key);
        System.out.println(new String(enResult));
    }


    public static void main(String[] args) {
        // Only a first argument of exactly "socket" starts the server.
        if (args.length > 0 && args[0].equals("socket"))
            socketTest();
        else
            mytest();
    }
}
