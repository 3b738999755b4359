/*
 * Reversible string masking. encode XORs the text's bytes with the key's bytes and Base64-encodes
 * the result, and decode Base64-decodes and applies the same XOR, which undoes it. Both sides use
 * the platform default charset, so a round trip needs the same key and charset.
 */
package an.osintsev.worldbons;

import android.util.Base64;

public class DeCode {

    public static String encode(String ee, String key_encode) {
        byte[] ee_byte = ee.getBytes();
        byte[] key_byte = key_encode.getBytes();
        byte[] xor_byte = xor(ee_byte, key_byte);
        String out = Base64.encodeToString(xor_byte, Base64.DEFAULT);
        return out;
    }

    public static String decode(String out, String key_encode) {
        byte[] in_byte = Base64.decode(out, Base64.DEFAULT);
        byte[] key_byte = key_encode.getBytes();
        byte[] xor_byte2 = xor(in_byte, key_byte);
        String ee2 = new String(xor_byte2);
        return ee2;
    }

    private static byte[] xor(byte[] input, byte[] secret) {
        byte[] output = new byte[input.length];
        for (int i = 0; i < input.length; ++i) {
            // Key bytes repeat by index modulo key length: with a 3-byte key, input byte 4 is
            // XORed with key byte 1.
            output[i] = (byte) (input[i] ^ secret[i % secret.length]);
        }
        return output;
    }
}
