/*
 * Looks up localized text in a bundle loaded once for the default locale; a missing key prints a
 * stack trace and returns the key itself.
 */
package oracle.spatial.georaster.tools.messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static ResourceBundle messages = 
		ResourceBundle.getBundle("oracle.spatial.georaster.tools.messages.Messages", Locale.getDefault());
	
	public static String get(String key) {
		try {
			return messages.getString(key);
		}
		catch (MissingResourceException e) {
			e.printStackTrace();
		}
		return key;
	}

	public static String get(String key, Object obj) {
		try {
			// The bundle text serves as a String.format pattern with obj as its one argument.
			return String.format(messages.getString(key), obj);
		}
		catch (MissingResourceException e) {
			e.printStackTrace();
		}
		return key;
	}

}
