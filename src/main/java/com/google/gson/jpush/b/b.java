/*
 * Turns the name the reader is about to return into a value, so that a JSON object key can be read
 * with the ordinary value methods. A JsonTreeReader handles this itself through o(). Any other
 * reader has its cached peek code in i rewritten: code 13 becomes 9, 12 becomes 8 and 14 becomes
 * 10. Any other code throws an IllegalStateException whose message joins the strings in z with the
 * reader's state.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.JsonReaderInternalAccess;
import com.google.gson.jpush.internal.a.JsonTreeReader;

/**
 * 把读取器中待读取的名称提升为对应的值
 */
final class b extends JsonReaderInternalAccess {
	@Override
	public final void promoteNameToValue(JsonReader reader) {
		if (reader instanceof JsonTreeReader) {
			((JsonTreeReader) reader).o();
			return;
		}
		// A zero in i means nothing has been peeked yet, so the next token's code is computed
		// first through access$3000.
		int peeked = reader.i;
		if (peeked == 0) {
			peeked = JsonReader.access$3000(reader);
		}
		if (peeked == 13) {
			reader.i = 9;
		} else {
			if (peeked == 12) {
				reader.i = 8;
			} else {
				if (peeked == 14) {
					reader.i = 10;
				} else {
					// Reached when the pending token is none of the three name codes, so there is
					// nothing to promote.
					throw new IllegalStateException(z[1] + reader.f()
							+ z[0] + JsonReader.access$3100(reader) + z[2]
							+ reader.u() + z[3] + reader.q());
				}
			}
		}
	}

	/**
	 * Holds the four message fragments used in the exception above, filled once by the static
	 * block below.
	 */
	private static final String[] z;

	static {
		// Builds each entry of z by XOR-ing every character with a key that cycles through five
		// values by position; idx moves the result through slots 0, 1, 2 and 3, then the array is
		// published.
		String[] parts = new String[4];
		String str = "";
		int idx = -1;
		String[] strArray = parts;
		int n = 0;
		outer:
		while (true) {
			char[] chars = str.toCharArray();
			int length = chars.length;
			int pos;
			int decoded;
			if (length <= 1) {
				pos = 0;
				decoded = 0;
			} else {
				pos = 0;
				decoded = 1;
			}
			while (true) {
				if (decoded == 0) {
					int keyIndex = pos;
					char[] temp = chars;
					while (true) {
						char c = temp[pos];
						char q;
						switch (keyIndex % 5) {
						    case 0: {
							q = 'T';
							break;
						}
						    case 1: {
							q = 'o';
							break;
						}
						case 2: {
							q = 27;
							break;
						}

						case 3: {
							q = 11;
							break;
						}
						default: {
							q = '?';
							break;
						}
						}
						temp[pos] = ((char) (c ^ q));
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						temp = chars;
						keyIndex = pos;
						pos = length;
					}
					decoded = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (idx) {
					case 0: {
						parts[n] = value;
						str = "";
						n = 2;
						parts = strArray;
						idx = 1;
						continue outer;
					}

					case 1: {
						parts[n] = value;
						n = 3;
						parts = strArray;
						str = "";
						idx = 2;
						continue outer;
					}

					case 2: {
						parts[n] = value;
						z = strArray;
						break outer;
					}

					default: {
						parts[n] = value;
						str = "";
						n = 1;
						parts = strArray;
						idx = 0;
						continue outer;
					}
					}
				}
				decoded = 0;
			}
		}
	}
}
