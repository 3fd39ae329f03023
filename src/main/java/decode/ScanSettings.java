package decode;

/**
 * Scanner settings shared across the scan screens.
 */
public class ScanSettings {
	/** Whether the scan screen offers decoding a photo picked from the album. */
	public static boolean photoEnabled = false;
}
