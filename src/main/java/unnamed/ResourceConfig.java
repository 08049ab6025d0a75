/*
 * Loads the text resource /aaaa.bin. In parse it derives two values from that text. configName is
 * built from characters spaced five apart after the first comma. endpoint is built from characters
 * spaced five apart before the first colon, then the raw text between that colon and the first
 * comma. A missing resource or separator throws Error.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceConfig {

	private String rawConfig;

	String configName;
	String endpoint;

	/**
	 * Call parse before reading configName or endpoint, which stay null until then.
	 */
	public final void parse() {

		this.rawConfig = readResource();

		if (this.rawConfig != null && this.rawConfig.length() > 1) {
			int firstComma = rawConfig.indexOf(",");
			if (firstComma == -1) {
				throw new Error("\u00b6\u00cc\u00d0\u00c5\u00ca\u00fd\u0178\u00dd\u00d3\u00d0\u00ce\u00f3\u00a3\u00a1");
			}

			// Every fifth character after the first comma, starting at offset 3, forms the name
			int tempLen = (rawConfig.length() - firstComma) / 5;
			// Example: length 20 with the comma at 9 gives (20-9)/5 = 2 characters, from indices
			// 13 and 18, so the last index stays inside the string.
			char[] tempArray = new char[tempLen];
			for (int i = 0; i < tempArray.length; i++) {
				tempArray[i] = rawConfig.charAt(firstComma + 1 + i * 5 + 3);
			}

			configName = String.valueOf(tempArray).trim();

			String decodedEndpoint = ResourceConfig.decodeValue(rawConfig);

			int colonIndex = rawConfig.indexOf(":");
			int commaIndex = rawConfig.indexOf(",");

			if (colonIndex == -1 || commaIndex == -1) {
				throw new Error("\u00b6\u00cc\u00d0\u00c5\u00ca\u00fd\u0178\u00dd\u00d3\u00d0\u00ce\u00f3\u00a3\u00a1");
			}

			// The colon must come before the first comma, or substring throws
			// StringIndexOutOfBoundsException.
			decodedEndpoint += rawConfig.substring(colonIndex + 1, commaIndex);

			endpoint = decodedEndpoint;

		} else {
			throw new Error("\u00b6\u00cc\u00d0\u00c5\u00ca\u00fd\u0178\u00dd\u00d3\u00d0\u00ce\u00f3\u00a3\u00a1");
		}
	}

	private static String readResource() {
		InputStream in = ResourceConfig.class.getResourceAsStream("/aaaa.bin");
		DataInputStream din = new DataInputStream(in);
		String result = null;

		if (in != null) {
			try {
				// available() is taken as the full size; bytes read beyond what read actually
				// returns stay zero, and trim strips them from the end.
				byte[] bytes = new byte[din.available()];
				din.read(bytes, 0, bytes.length);
				result = new String(bytes).trim();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					din.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private static String decodeValue(String input) {
		if (input == null || input.length() <= 1) {
			throw new Error("\u00b6\u00cc\u00d0\u00c5\u00ca\u00fd\u0178\u00dd\u00d3\u00d0\u00ce\u00f3\u00a3\u00a1");
		}

		int colonIndex = input.indexOf(":");
		if (colonIndex == -1) {
			throw new Error("\u00b6\u00cc\u00d0\u00c5\u00ca\u00fd\u0178\u00dd\u00d3\u00d0\u00ce\u00f3\u00a3\u00a1");
		}

		// Every fifth character before the colon, starting at offset 3
		char[] result = new char[(colonIndex + 1) / 5];
		for (int i = 0; i < result.length; i++) {
			result[i] = input.charAt(i * 5 + 3);
		}

		return String.valueOf(result).trim();
	}
}
