package decode;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The barcode formats the scanner looks for, in three groups: product codes, other 1D codes, and
 * 2D codes.
 */
final class DecodeFormats {
	static final Vector<BarcodeFormat> PRIMARY_FORMATS = new Vector<BarcodeFormat>(5);
	static final Vector<BarcodeFormat> SECONDARY_FORMATS = new Vector<BarcodeFormat>(6);
	static final Vector<BarcodeFormat> TERTIARY_FORMATS = new Vector<BarcodeFormat>(4);

	static {
		PRIMARY_FORMATS.add(BarcodeFormat.UPC_A);
		PRIMARY_FORMATS.add(BarcodeFormat.UPC_E);
		PRIMARY_FORMATS.add(BarcodeFormat.EAN_13);
		PRIMARY_FORMATS.add(BarcodeFormat.EAN_8);
		PRIMARY_FORMATS.add(BarcodeFormat.RSS_14);
		SECONDARY_FORMATS.add(BarcodeFormat.CODE_39);
		SECONDARY_FORMATS.add(BarcodeFormat.CODE_93);
		SECONDARY_FORMATS.add(BarcodeFormat.CODE_128);
		SECONDARY_FORMATS.add(BarcodeFormat.ITF);
		SECONDARY_FORMATS.add(BarcodeFormat.CODABAR);
		SECONDARY_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
		TERTIARY_FORMATS.add(BarcodeFormat.QR_CODE);
		TERTIARY_FORMATS.add(BarcodeFormat.DATA_MATRIX);
		TERTIARY_FORMATS.add(BarcodeFormat.AZTEC);
		TERTIARY_FORMATS.add(BarcodeFormat.PDF_417);
	}

	private DecodeFormats() {
	}
}
