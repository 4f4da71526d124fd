package voice.encoder;

/**
 * Stands in for the sound-pairing library's encoder (it turns the router's MAC tail and the Wi-Fi
 * password into the digits a camera hears). Plain stand-in: the digits are the hex of the bytes.
 */
public class NumberEncoder {

	public static String encodeMacWiFi(byte[] mac, String pwd) {
		StringBuilder sb = new StringBuilder();
		if (mac != null)
			for (byte b : mac)
				sb.append(String.format("%02x", b));
		for (byte b : pwd.getBytes())
			sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
