/*
 * Checks the AES-GCM round trip through AesGcmParameters. A generated key and IV seal a message
 * into ciphertext eight bytes longer than the plaintext and decrypt it back, and setKey refuses a
 * 32-byte key.
 */
package TeltaRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AesGcmParametersTest {

  @Test
  void encryptsWithAnEightByteTagAndDecryptsBack() throws Exception {
    AesGcmParameters aes = new AesGcmParameters();
    aes.generateKey();
    aes.generateIv();
    byte[] plain = "secret mail".getBytes(StandardCharsets.UTF_8);
    byte[] sealed = aes.createEncryptor(aes.getKey(), aes.getIv()).process(plain);
    assertEquals(plain.length + 8, sealed.length);
    assertArrayEquals(plain, aes.createDecryptor(aes.getKey(), aes.getIv()).process(sealed));

    // Flipping one bit of the sealed bytes must fail the tag check, so decryption throws
    // CryptoException instead of returning altered text.
    sealed[0] ^= 1;
    assertThrows(CryptoException.class, () -> aes.createDecryptor(aes.getKey(), aes.getIv()).process(sealed));
  }

  @Test
  void refusesAKeyOfAnotherSize() {
    assertThrows(CryptoException.class, () -> new AesGcmParameters().setKey(new byte[32]));
  }
}
