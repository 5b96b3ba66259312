package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Images by id from /img/&lt;id&gt;.png, cached until released, and the texts of the chosen
 * language from /text/&lt;code&gt;.txt, one text a line, the first line being text 0.
 */
public final class Resources {
	private static final String[] languageNames = { "ENGLISH", "ITALIANO" };
	private static final String[] languageCodes = { "en", "it" };
	private static final Image[] images = new Image[64];
	private static String[] texts;

	public static Image getImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/img/" + id + ".png");
			} catch (IOException e) {
				throw new RuntimeException("image " + id + " missing");
			}
		}
		return images[id];
	}

	public static int getImageWidth(int id) {
		return getImage(id).getWidth();
	}

	public static int getImageHeight(int id) {
		return getImage(id).getHeight();
	}

	public static int getCenteredX(int id) {
		return Device.getWidth() - getImageWidth(id) >> 1;
	}

	/**
	 * Unloaded images are read again on their next use.
	 */
	public static void setImageLoaded(int id, boolean loaded) {
		if (loaded) {
			getImage(id);
		} else {
			images[id] = null;
		}
	}

	/**
	 * Frees the cached images with ids below count.
	 */
	public static void releaseSection(int count) {
		for (int i = 0; i < images.length && i < count; i++) {
			images[i] = null;
		}
	}

	public static int getLanguageCount() {
		return languageNames.length;
	}

	public static String[] getLanguageNames() {
		return languageNames;
	}

	public static void loadLanguage(int index) {
		Vector lines = new Vector();
		try {
			InputStream in = Resources.class.getResourceAsStream("/text/" + languageCodes[index] + ".txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					lines.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			lines.addElement(line.toString());
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("texts " + languageCodes[index] + " missing");
		}
		texts = new String[lines.size()];
		lines.copyInto(texts);
	}

	/**
	 * Texts come from the first language until one is chosen.
	 */
	public static String getText(int id) {
		if (texts == null) {
			loadLanguage(0);
		}
		return id < texts.length ? texts[id] : "";
	}
}
