/*
 * Turns a numeric barcode format code into a readable name, using a switch over fixed codes.
 */
package com.solralio.peripherals;

/**
 * Names of barcode formats.
 *
 */
public class ScannerBarcodeFormat {

	public static String barcodeToString(int format) {
		// Codes that no case matches keep this default. For example, 7 gives "UNKNOWN (7)" and -1
		// gives "UNKNOWN (-1)".
		String stringFormat = "UNKNOWN (" + format + ")";
		
		// Case order does not matter: each code appears only once. For example, 13 gives "EAN13"
		// and 200 gives "AZTEC".
		switch(format) {
			case 0: 
				stringFormat = "NONE";
				break;
			case 1:
				stringFormat = "PARTIAL";
				break;
				
			case 8:
				stringFormat = "EAN8";
				break;
			case 9:
				stringFormat = "UPCE";
				break;
			case 10:
				stringFormat = "ISBN10";
				break;
			case 12:
				stringFormat = "UPCA";
				break;
			case 13:
				stringFormat = "EAN13";
				break;
			case 14:
				stringFormat = "ISBN13";
				break;
			case 25:
				stringFormat = "I25";
				break;
			case 57:
				stringFormat = "PDF417";
				break;
			case 64:
				stringFormat = "QRCODE";
				break;
			case 93:
				stringFormat = "CODE93";
				break;
			case 128:
				stringFormat = "CODE128";
				break;
			case 38:
				stringFormat = "CODABAR";
				break;
			case 39:
				stringFormat = "CODE39";
				break;
			case 34:
				stringFormat = "DATABAR";
				break;
			case 35:
				stringFormat = "DATABAR_EXP";
				break;
			case 200:
				stringFormat = "AZTEC";
				break;
			case 201:
				stringFormat = "DATA_MATRIX";
				break;
			case 202:
				stringFormat = "MAXICODE";
				break;
			case 203:
				stringFormat = "GS1_128";
				break;
			case 204:
				stringFormat = "CODE11";
				break;
			case 205:
				stringFormat = "CODE32";
				break;
			case 206:
				stringFormat = "MSI";
				break;
			case 207:
				stringFormat = "CHINESE_POST";
				break;
			case 208:
				stringFormat = "KOREAN_POST";
				break;
			case 209:
				stringFormat = "UQRCODE";
				break;
		}
		
		return stringFormat;
	}

}
