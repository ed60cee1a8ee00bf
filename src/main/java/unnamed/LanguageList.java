/*
 * The in-game language menu: a list of string ids, one per entry.
 */
package unnamed;

import java.util.Vector;

public class LanguageList extends Vector {
	public void addStringId(int id) {
		addElement(new Integer(id));
	}

	public int getStringId(int i) {
		return ((Integer)elementAt(i)).intValue();
	}
}
