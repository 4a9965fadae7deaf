package brasaria.tools.android.secret;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with a string key, as the SDK's requests and saved passwords use it:
 * DES/ECB/NoPadding, the key is the first 8 bytes of the key string, the
 * UTF-8 text is zero-filled to a multiple of 8 and the result is uppercase
 * hex. Decrypting strips the trailing zero bytes. Null or bad input gives null.
 */
public class DK_CreateSecret {

	private static final char HEX[] = "0123456789ABCDEF".toCharArray();

	public static String EncryptByDESFromStringKey(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			byte[] in = data.getBytes(StandardCharsets.UTF_8);
			// Zero-filled up to whole 8-byte blocks: 5 bytes become 8, 8 stay 8, 0 stays 0 and
			// gives "".
			byte[] out = Des(Cipher.ENCRYPT_MODE, Arrays.copyOf(in, (in.length + 7) / 8 * 8), key);
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out) {
				// Two uppercase hex digits per byte: 0x3c becomes "3C".
				sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String DecryptByDESFromStringKey(String data, String key) {
		// Whole 8-byte blocks only: 16 hex digits per block.
		if (data == null || key == null || data.length() % 16 != 0) {
			return null;
		}
		try {
			byte[] in = new byte[data.length() / 2];
			for (int i = 0; i < in.length; i++) {
				int hi = Character.digit(data.charAt(2 * i), 16);
				int lo = Character.digit(data.charAt(2 * i + 1), 16);
				if (hi < 0 || lo < 0) {
					return null;
				}
				in[i] = (byte) ((hi << 4) | lo);
			}
			byte[] out = Des(Cipher.DECRYPT_MODE, in, key);
			int len = out.length;
			// Text that itself ends in zero bytes loses them too, since they look like padding.
			while (len > 0 && out[len - 1] == 0) {
				len--;
			}
			return new String(out, 0, len, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] Des(int mode, byte[] data, String key) throws Exception {
		// Only the first 8 UTF-8 bytes of the key count; a shorter key is zero-filled to 8.
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)));
		return cipher.doFinal(data);
	}
}
