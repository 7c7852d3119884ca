/*
 * Builds the outgoing transfer-amount frame (command byte 81) from a GuiCommand only when
 * getByteArray runs, so the command's values are read at that moment. getByteArray first totals
 * the exact frame length, then fills the frame in one pass: filler, operator ID, three
 * type-and-amount pairs, free data, and up to four optional fields separated by 0x1C.
 * getAmountString supplies the zero-padded 11-character amounts.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.GuiCommand;
import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13TransferAmountMessage extends DFS13Message {

	public DFS13TransferAmountMessage(GuiCommand guiCmd)
	{
		super(Message.Type.DFS_13_FRAME);
		_GuiCmd = guiCmd;
		_cmd = 81;
	}

	@Override
	public byte[] getByteArray()
	{
		byte[] printData=null;
		// 58 covers the fixed part: command byte, 20 filler bytes, one byte after the operator ID,
		// three type bytes and three 11-character amounts; the operator ID length is added to it.
		int i, cnt, lenOfDataFromGuiCmd = 58 + _GuiCmd.getOperID().length();
		// A later optional field also turns on every earlier separator, so each field keeps its
		// position; with only an auth code set, the tail is FS FS FS followed by the code.
		boolean fs1 = false, fs2 = false, fs3 = false, fs4 = false;

		if (_GuiCmd.getData() != null) {
			lenOfDataFromGuiCmd += _GuiCmd.getData().length();
		}

		if ((_GuiCmd.getArticleDetails() != null) && (_GuiCmd.getArticleDetails().length() > 0)) {
			lenOfDataFromGuiCmd += (_GuiCmd.getArticleDetails().length()) ;
			fs1 = true;
		}

		if ((_GuiCmd.getPaymentConditionCode() != null) && (_GuiCmd.getPaymentConditionCode().length() > 0)) {
			lenOfDataFromGuiCmd += 3;
			fs1 = true; fs2 = true;
		}

		if ((_GuiCmd.getAuthCode() != null) && (_GuiCmd.getAuthCode().length() > 0)) {
			lenOfDataFromGuiCmd += (_GuiCmd.getAuthCode().length()) ;
			fs1 = true; fs2 = true; fs3 = true;
		}

		if ((_GuiCmd.getOptionalData() != null) && (_GuiCmd.getOptionalData().length() > 0)) {
			lenOfDataFromGuiCmd += (_GuiCmd.getOptionalData().length()) ;
			fs1 = true; fs2 = true; fs3 = true; fs4 = true;
		}

		// One byte per separator that will be written, keeping the array length equal to the bytes
		// filled below.
		if (fs1) lenOfDataFromGuiCmd++;
		if (fs2) lenOfDataFromGuiCmd++;
		if (fs3) lenOfDataFromGuiCmd++;
		if (fs4) lenOfDataFromGuiCmd++;

		printData = new byte[lenOfDataFromGuiCmd];


		printData[0] = _cmd;
		// 20 bytes of '0'
		for (i=0; i<20; i++) printData[1+i] = 0x30;

		// The operator ID starts right after the 20 filler bytes, at index 21, and is followed by
		// one '0' byte.
		System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.getOperID().toCharArray(),_GuiCmd.getOperID().length()),0, printData, 11+10, _GuiCmd.getOperID().length());
		cnt = 21 + _GuiCmd.getOperID().length();
		printData[cnt] = 0x30;
		cnt++;

		// Print operation type
		printData[cnt] = (byte)_GuiCmd.getType1();
		cnt++;

		// Amount 1 (11 char)
		String str = getAmountString (_GuiCmd.getAmount1());
		System.arraycopy(Conversions.charArr2ByteArr(str.toCharArray(),str.length()),0, printData, cnt, str.length());
		cnt = cnt + str.length();

		//Print operation type
		printData[cnt] = (byte)_GuiCmd.getType2();
		cnt++;

		// Amount 2 is written only when type 1 is 51, and amount 3 only when type 3 is not 48;
		// otherwise 11 spaces keep the field width.
		str = "           ";
		//Amount 2 (11 char)
		if (_GuiCmd.getType1() == 51) {
			str = getAmountString (_GuiCmd.getAmount2());
		}
		System.arraycopy(Conversions.charArr2ByteArr(str.toCharArray(),str.length()),0, printData, cnt, str.length());
		cnt = cnt + str.length();


		//Print operation type
		printData[cnt] = (byte)_GuiCmd.getType3();
		cnt++;

		str = "           ";
		if (_GuiCmd.getType3() != 48) {
			str = getAmountString(_GuiCmd.getAmount3());
		}
		System.arraycopy(Conversions.charArr2ByteArr(str.toCharArray(),str.length()),0, printData, cnt, str.length());
		cnt = cnt + str.length();

		// Free data follows the third amount directly, with no separator.
		if (_GuiCmd.getData() != null) {
			System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.getData().toCharArray(),_GuiCmd.getData().length()),0, printData, cnt, _GuiCmd.getData().length());
			cnt = cnt + _GuiCmd.getData().length();
		}


		if (fs1){
			printData[cnt] = 0x1C;//FS
			cnt++;
		}

		if ((_GuiCmd.getArticleDetails() != null) && (_GuiCmd.getArticleDetails().length() > 0)) {
			System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.getArticleDetails().toCharArray(),_GuiCmd.getArticleDetails().length()),0, printData, cnt, _GuiCmd.getArticleDetails().length());
			cnt = cnt + _GuiCmd.getArticleDetails().length();
		}

		if (fs2){
			printData[cnt] = 0x1C;
			cnt++;
		}

		if ((_GuiCmd.getPaymentConditionCode() != null) && (_GuiCmd.getPaymentConditionCode().length() > 0)) {
			// Codes shorter than three characters are padded with spaces, so "7" becomes "7  "; a
			// longer code overruns this array and throws.
			char[] paymentConditionCode = {' ',' ',' '};

			for (i=0; i < _GuiCmd.getPaymentConditionCode().length(); i++) {
				paymentConditionCode[i] = _GuiCmd.getPaymentConditionCode().charAt(i);
			}
			System.arraycopy(Conversions.charArr2ByteArr(paymentConditionCode,3),0, printData, cnt, 3);
			cnt = cnt + 3;
		}

		if (fs3){
			printData[cnt] = 0x1C;
			cnt++;
		}

		if ((_GuiCmd.getAuthCode() != null) && (_GuiCmd.getAuthCode().length() > 0)) {
			System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.getAuthCode().toCharArray(),_GuiCmd.getAuthCode().length()),0, printData, cnt, _GuiCmd.getAuthCode().length());
			cnt = cnt + _GuiCmd.getAuthCode().length();
		}

		if (fs4){
			printData[cnt] = 0x1C;
			cnt++;
		}

		if ((_GuiCmd.getOptionalData() != null) && (_GuiCmd.getOptionalData().length() > 0)) {
			System.arraycopy(Conversions.charArr2ByteArr(_GuiCmd.getOptionalData().toCharArray(),_GuiCmd.getOptionalData().length()),0, printData, cnt, _GuiCmd.getOptionalData().length());
			cnt = cnt + _GuiCmd.getOptionalData().length();
		}

		return printData;
	}

	private String getAmountString (int amount) {
		// Left-pads with '0' to 11 characters, so 1234 gives "00000001234"; a number longer than
		// 11 characters makes temp negative, and the char array allocation throws.
		String amountString = ""+amount;
		int temp = 11-amountString.length();
		String padding = "";

		char paddingStr[] = new char[temp];

		for (int i=0; i<(paddingStr.length); i++) {
			paddingStr[i] = '0';
		}
		padding = new String(paddingStr);
		amountString = padding + amount;

		return amountString;
	}
}
