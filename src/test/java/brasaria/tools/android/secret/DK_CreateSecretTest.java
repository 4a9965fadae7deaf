/*
 * Plain JUnit checks of DK_CreateSecret's DES string helpers with eight-character keys: text with
 * non-ASCII characters round-trips, null input and input that is not hex give null, and an
 * encrypted eight-character value is 16 characters long.
 */
package brasaria.tools.android.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DK_CreateSecretTest {

	@Test
	public void roundTripsTextAndEmptiesGiveNull() {
		String plain = "{\"service\":\"palm.platform.ucenter.init\",\"名\":\"玩家\"}";
		String cipher = DK_CreateSecret.EncryptByDESFromStringKey(plain, "abcdefgh");
		// The cipher text is entirely upper case.
		assertEquals(cipher.toUpperCase(), cipher);
		assertEquals(plain, DK_CreateSecret.DecryptByDESFromStringKey(cipher, "abcdefgh"));
		assertNull(DK_CreateSecret.EncryptByDESFromStringKey(null, "abcdefgh"));
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey(null, "abcdefgh"));
		// Cipher text that cannot be decoded gives null rather than an exception.
		assertNull(DK_CreateSecret.DecryptByDESFromStringKey("not hex at all!!", "abcdefgh"));
	}

	@Test
	public void anEightCharacterKeyEncryptsToSixteenCharacters() {
		// Brasaria_Push_Net splits a reply as body + the last 16 characters, the encrypted reply key
		String dk = DK_CreateSecret.EncryptByDESFromStringKey("qwertyui", "CHANGEME");
		assertEquals(16, dk.length());
		assertEquals("qwertyui", DK_CreateSecret.DecryptByDESFromStringKey(dk, "CHANGEME"));
	}
}
