/*
 * Starts the game. On first launch it builds the Camera screen, reads the LangList,
 * BYPASS_ENTER_NAME and MOTO_KEYS descriptor properties into static fields, and shows the screen;
 * later launches only resume it. The static language list is shared with the language menu, which
 * populateLanguageMenu fills and pairs with languageIds by position. getMenuOffset and
 * getLanguageOffset map a menu string id or a language code to the same number for each language,
 * and both fall back to the en-GB value.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Camera;
import unnamed.GameDisplay;
import unnamed.LanguageList;

public class PuttPuttGolfMIDlet extends MIDlet {

    /** The game screen. */
    private GameDisplay gameScreen;

    /** The selected language. */
    public static String language = null;

    /** A vector of supported languages. */
    public static Vector languages;

    /**
     * Filled by populateLanguageMenu at the same positions as languages; it is allocated in
     * startApp, so the menu must be populated after that.
     */
    public static int [] languageIds;

    public static String motoKeys = null;

    /**
     * True only when MOTO_KEYS is exactly "yes" or "YES"; any other value, or no property, leaves
     * it false.
     */
    public static boolean motoKeysEnabled = false;

    /**
     * Called when a MIDlet is started.
     */
    public void startApp()  {
        // startApp runs again after each pauseApp, so setup happens only the first time and later
        // calls just resume the screen through showNotify.
        if (gameScreen == null) {
            gameScreen = new Camera(this);
            language   = null;
            languages  = readLanguages();

            String s = getAppProperty("BYPASS_ENTER_NAME");
            if (s!= null){
                // The match ignores case, so "true" or "True" also enable the bypass; anything
                // else, or no property, disables it.
                if(s.toUpperCase().compareTo("TRUE")==0){
                    Camera.bypassEnterName = true;
                }else{
                    Camera.bypassEnterName = false;
                }
            }else{
                Camera.bypassEnterName = false;
            }


            //set language now if there was only one in the vector
            if (languages.size() == 1 && language == null) {
                // language was just reset to null, so a single listed language is always chosen
                // here; with several it stays null until picked elsewhere.
                language = (String)languages.elementAt(0);
            }

            // reset
            languageIds = new int[languages.size()];


            motoKeys = getAppProperty("MOTO_KEYS");
            if(motoKeys==null || motoKeys.equals("") || (!motoKeys.equals("yes") && !motoKeys.equals("YES"))){
                motoKeysEnabled = false;
            }
            else{
                motoKeysEnabled = true;
            }

            Display.getDisplay(this).setCurrent(gameScreen);
        } else {
            gameScreen.showNotify();
        }
    }

    /**
     * Called before the MIDlet is terminated.
     * @param unconditional Wether the termination is forced.
     */
    public void destroyApp(boolean unconditional) {
        gameScreen.setState(3);
    }

    /**
     * Called when the MIDlet is suspended.
     */
    public void pauseApp() {
        gameScreen.hideNotify();
    }

    /**
     * Reads supported languages from application descriptor.
     * @return A vector of supported languages.
     */
    public Vector readLanguages() {
        Vector v = new Vector();

        String p = getAppProperty("LangList");

        if (p == null) {
            v.addElement("en-GB");
        } else {
            int    i = 0;

            // Splits on commas and trims each entry. For "en-GB, fr-FR" the first pass finds i =
            // 5, adds "en-GB" and keeps " fr-FR"; the next finds no comma (i = -1), adds "fr-FR"
            // and stops. An empty entry, as in "en-GB,,fr-FR", is added as "" and the loop goes on.
            do {
                i = p.indexOf(",");

                String l = null;

                if (i < 0) {
                    l = p.substring(0).trim();
                } else {
                    l = p.substring(0, i).trim();
                }

                v.addElement(l);

                if (i >= 0) {
                    p = p.substring(i + 1);
                }
            } while (i >= 0);
        }

        return v;
    }

    /**
     * Populates the language menu based on the available languages.
     * @param m The menu to populate.
     */
    public static void populateLanguageMenu(LanguageList m) {
        // Rebuilds the menu from scratch; a code not matched below adds no menu entry and leaves
        // its languageIds slot at 0.
        m.removeAllElements();
        for (int i = 0; i < languages.size(); i++) {
                String lang = (String)languages.elementAt(i);
            if (lang.equals("en-GB")) {
                m.addStringId(46);
                languageIds[i]= 127;
            } else if (lang.equals("fr-FR")) {
                m.addStringId(47);
                languageIds[i]= 128;
            } else if (lang.equals("it-IT")) {
                m.addStringId(48);
                languageIds[i]= 129;
            } else if (lang.equals("de-DE")) {
                m.addStringId(49);
                languageIds[i]= 130;
            } else if (lang.equals("es-ES")) {
                m.addStringId(50);
                languageIds[i]= 131;
            }
        }
    }

    /**
     * Returns an offset depending on the specified language.
     * @param m The menu containing the string IDs.
     * @param i The menu item index.
     */
    public static int getMenuOffset(LanguageList m, int i) {
        // Ids 46 to 50 are the ones populateLanguageMenu adds for en-GB, fr-FR, it-IT, de-DE and
        // es-ES, and each maps to the value getLanguageOffset gives that code; any other id
        // returns 51200.
        int offset = 51200;

        if (m.getStringId(i) == 46) {
            offset = 51200;
        } else if (m.getStringId(i) == 47) {
            offset = 52224;
        } else if (m.getStringId(i) == 50) {
            offset = 55296;
        } else if (m.getStringId(i) == 49) {
            offset = 53248;
        } else if (m.getStringId(i) == 48) {
            offset = 54272;
        }

        return offset;
    }

    /**
     * Returns an offset depending on the specified language.
     * @param s The selected language.
     */
    public static int getLanguageOffset(String s) {
        // s must not be null, since equals is called on it; an unknown code returns the en-GB
        // value 51200.
        int lang = 51200;

        if (s.equals("en-GB")) {
            lang = 51200;
        } else if (s.equals("fr-FR")) {
            lang = 52224;
        } else if (s.equals("it-IT")) {
            lang = 54272;
        } else if (s.equals("de-DE")) {
            lang = 53248;
        } else if (s.equals("es-ES")) {
            lang = 55296;
        }

        return lang;
    }
}
