/*
 * Checks how startApp reads the descriptor: LangList split into languages and the two yes/no
 * properties, over three starts with different values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.PuttPuttGolfMIDlet;

public class GameStartTest {
	@Test
	public void startAppReadsTheDescriptor() throws Exception {
		// Spaces around commas are dropped and "True" counts for BYPASS_ENTER_NAME; with several
		// languages none is chosen yet.
		Phone.start("LangList: en-GB, fr-FR ,it-IT\nBYPASS_ENTER_NAME: True\nMOTO_KEYS: yes\n", true);
		assertEquals(3, PuttPuttGolfMIDlet.languages.size());
		assertEquals("fr-FR", PuttPuttGolfMIDlet.languages.elementAt(1));
		assertEquals("it-IT", PuttPuttGolfMIDlet.languages.elementAt(2));
		assertNull(PuttPuttGolfMIDlet.language);
		assertEquals(3, PuttPuttGolfMIDlet.languageIds.length);
		assertTrue(Camera.bypassEnterName);
		assertTrue(PuttPuttGolfMIDlet.motoKeysEnabled);

		// A single language is taken at once, "yes" does not count for BYPASS_ENTER_NAME nor "Yes"
		// for MOTO_KEYS, and the earlier true values are overwritten.
		Phone.start("LangList: de-DE\nBYPASS_ENTER_NAME: yes\nMOTO_KEYS: Yes\n", true);
		assertEquals("de-DE", PuttPuttGolfMIDlet.language);
		assertFalse(Camera.bypassEnterName);
		assertFalse(PuttPuttGolfMIDlet.motoKeysEnabled);

		// An empty descriptor falls back to en-GB as the only language.
		Phone.start("", true);
		assertEquals("en-GB", PuttPuttGolfMIDlet.language);
		assertEquals(1, PuttPuttGolfMIDlet.languages.size());
		assertFalse(Camera.bypassEnterName);
		assertFalse(PuttPuttGolfMIDlet.motoKeysEnabled);
	}
}
