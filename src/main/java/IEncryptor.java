/**
 * Encrypts or decrypts a byte array with a caller-supplied key.
 */
public interface IEncryptor {
    byte[] decrypt( byte[] raw_encrypted,byte[] key );
    byte[] encrypt( byte[] plain_txt ,
                    byte[] key );
}
