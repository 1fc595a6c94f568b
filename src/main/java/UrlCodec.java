import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 *       应用于HTTP方式的客户端-服务器端通信的辅助类；
 *
 */

public class UrlCodec {

	      private UrlCodec(){}

	/**
	 * 解析一个URL查询字符串，将其转换为HTML表单的元素哈希表；
	 * @param p 由URL传递来的查询字符串；
	 * @return  表单元素哈希表；
	 */
	public static Hashtable parseQuery(String p) {
		if (p == null) {//null query is rejected
			throw new IllegalArgumentException();
		}

		Vector v = new Vector();
		int i = 0;

		// The query is split on '&'. When no separator remains, indexOf gives -1, i becomes 0 and
		// the loop ends. An empty query yields one empty parameter.
		do {//determine each parameter
			int separator = p.indexOf("&", i); //find '&' separator
			v.addElement(separator == -1 ? p.substring(i) : p.substring(i, separator));
			i = separator + 1;
		} while (i != 0);

		Hashtable table = new Hashtable();

		for (i = 0; i < v.size(); i++) { //parse each parameter
			String param = (String) v.elementAt(i);
			int j = param.indexOf('='); //find '=' delimiter

			// Every parameter must contain '=', including an empty one left by a trailing '&', or
			// the whole query is rejected.
			if (j == -1) {//no value specified for parameter
				throw new IllegalArgumentException();
			}//if

			// Only the value is decoded; the key is used as written.
			String key = param.substring(0, j);
			//put decoded value in table
			String value = UrlCodec.decodeUrl(param.substring(j + 1, param.length()));

			//添加到哈希表元素数组中
			String[] values = null;

			// Repeated keys collect their values in order, so "a=1&a=2" maps a to {"1","2"}.
			if (table.containsKey(key)) { //parse subsequent key from multikey
				String[] oldValues = (String[]) table.get(key);
				values = new String[oldValues.length + 1];
				for (j = 0; j < oldValues.length; j++) {
					values[j] = oldValues[j];
				}//for
				values[oldValues.length] = value;
			} else { //parse first instance of key
				values = new String[1];
				values[0] = value;
			}//if
			System.out.println(key+":"+values[0]);
			table.put(key, values);
		}//for

		return table;
	}//parseQuery

	/**
	 * "%xx"型转义序列用于对非法URL字符（包含使用中的特殊保留字符）进行转义。
	 * 当以"+"替代空格转义时，该方法运行正确。
	 *
	 * @param p 含有转移字符串字串的源字符串；
	 * @return  返回对p解码后的字符串；                  
	 */
	static String decodeUrl(String p) {
		if (p == null) {
			return "";
		}//if

		// Shorter strings without a '+' are returned untouched, so "%4" is not decoded.
		if (p.length() < 3 && p.indexOf('+') == -1) {
			return p;
		}//if

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);

			switch (c) {
				case '%': {//转义字符
					try
																     {
						// Non-hex digits after '%' reject the value. Each escape becomes one char
						// in the range 0 to 255.
						buf.append((char) Integer.parseInt(p.substring(i + 1, i + 3), 16));
						i += 2;
					} catch (NumberFormatException e) {
						throw new IllegalArgumentException();
					}//catch
					catch (StringIndexOutOfBoundsException e) {
						// Fewer than two characters follow '%', so the rest is copied as is. i++
						// then skips the second character, which was already appended.
						String unescaped = p.substring(i);
						buf.append(unescaped);
						if (unescaped.length() == 2) {
							i++;
						}//if
					}//catch
					break;
				}//case

				case '+': {//空格字符
					buf.append(' ');
					break;
				}//case

				default: {
					buf.append(c);
					break;
				} //default

			}//switch  
		}//for

		// It is UTF-8 form
		try {
			// Each escaped char stands for one byte, and reading those bytes as UTF-8 turns
			// "%E4%B8%AD" into a single character.
			p = new String(buf.toString().getBytes("iso-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			p = buf.toString();
		}
		return p;
	}

	/**
	 * 把传递给URL的查询字符串进行转义，该方法对'*'不转义；
	 *
	 * @param p String 要转义的字符串
	 * @return String 转换后的字符串
	 */
	static String encodeUrl(String p) {
		StringBuffer buf = new StringBuffer();

		try {
			byte[] bytes = AccountForm.encodeUtf8(p);
			for (int i = 0; i < bytes.length; i++) {
				if (bytes[i] >= 'a' && bytes[i] <= 'z' ||
						bytes[i] >= 'A' && bytes[i] <= 'Z' ||
						bytes[i] >= '0' && bytes[i] <= '9' ||
						bytes[i] == '*' ||
						bytes[i] == '.' ||
						bytes[i] == '-' ||
						bytes[i] == '_') {
					buf.append((char) bytes[i]);
				} else {
					if (bytes[i] == ' ') {
						buf.append('+');
					} else {
						buf.append("%");
						// A negative byte widens to eight hex digits, so -28 gives "ffffffe4" and
						// only the last two are kept. The hex digits are lowercase.
						if (bytes[i] < 0)
							buf.append(Integer.toHexString(bytes[i]).substring(6));
						else {
							//保证两位十六进制
							if (bytes[i] < 16)
								buf.append('0');
							buf.append(Integer.toHexString(bytes[i]));
						}
					}
				}
			}
			return buf.toString();
		} catch (Exception e) {
			// Any failure during encoding yields an empty string.
			return "";
		}
	}

	/**
	 *
	 * @param kv Hashtable  表单元素哈希表
	 * @param name String 变量名
	 * @return String 对应于name的第一个值
	 */
	static String getFirstValue(Hashtable kv, String name) {
		String[] values = getValues(kv, name);
		// values is null when name is absent, so this throws NullPointerException and callers must
		// know the name is present.
		return values[0];
	}

	static String[] getValues(Hashtable kv, String name) {
		try {
			// Hashtable throws NullPointerException for a null name; it is caught here and
			// reported as null, the same as an absent name.
			return (String[]) kv.get(name);
		} catch (Exception e) {
			return null;
		}
	}
}
