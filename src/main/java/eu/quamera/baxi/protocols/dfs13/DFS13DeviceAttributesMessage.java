/*
 * Builds the outgoing device attributes frame (command 97) from a DeviceAttributesData object. The
 * constructor pads the ECR text to 32 characters. getByteArray then lays out the command, the BBS
 * text, the ECR text, the two-digit printer and display widths, a fixed 0x33 byte, two option bit
 * masks and a cutter flag.
 */
package eu.quamera.baxi.protocols.dfs13;

import eu.quamera.baxi.threadIO.message.Message;
import eu.quamera.baxi.util.Conversions;

public class DFS13DeviceAttributesMessage extends DFS13Message
{

	private DeviceAttributesData _DAData;

	private void padECRDataWithSpace()
	{ //pad ECRData with ' ('space) to 32 bytes
		// ECRData must be at most 32 characters; a longer value makes left negative and the array
		// allocation throws.
		int left = 32 - _DAData.ECRData.length(); 
		char [] toPad = new char[left]; 
		for(int i=0; i<toPad.length; i++) 
			toPad[i] = ' '; 
		String padding= new String(toPad); 
		_DAData.ECRData = _DAData.ECRData.concat(padding);
	}
	public DFS13DeviceAttributesMessage(DeviceAttributesData aDAData)
	{
		super(Message.Type.DFS_13_FRAME);
		_DAData = aDAData;
		_cmd = 97;
		// The padding writes back into the caller's DeviceAttributesData, so a second message
		// built from the same object finds it already 32 long and adds nothing.
		padECRDataWithSpace();
	}

	@Override
	public byte[] getByteArray()
	{
		// The layout is 51 bytes: command 1 + BBSData + ECRData 32 + printer width 2 + display
		// width 2 + 0x33 + Option1 + Option2 + cutter 1. That leaves 10 bytes for BBSData. A
		// longer BBSData overruns the array.
		byte[] data = new byte[51];
		int i = 0;

		data[i++] = 97;
		System.arraycopy(Conversions.charArr2ByteArr(_DAData.BBSData.toCharArray(),_DAData.BBSData.length()),
		                 0, data, i, _DAData.BBSData.length());		
		i += _DAData.BBSData.length();
		
		System.arraycopy(Conversions.charArr2ByteArr(_DAData.ECRData.toCharArray(),_DAData.ECRData.length()), 
		                 0, data, i, _DAData.ECRData.length());
		i += _DAData.ECRData.length();
		
		//PrinterWidth must be 2 digits
		String DigitString = _DAData.PrinterWidth+"";
		// A single digit gets a leading zero, so a width of 8 becomes "08"; a three-digit value
		// stays three bytes and shifts every later field one place on.
		if (DigitString.length() == 1) DigitString = "0"+DigitString;
		if (DigitString.length() < 1) DigitString = "00";
		System.arraycopy(Conversions.charArr2ByteArr(DigitString.toCharArray(),DigitString.length()),
		                 0, data, i, DigitString.length());
		i += DigitString.length();
		
		//DisplayWidth must be 2 digits
		DigitString = _DAData.DisplayWidth+"";
		if (DigitString.length() == 1) DigitString = "0"+DigitString;
		if (DigitString.length() < 1) DigitString = "00";
		System.arraycopy(Conversions.charArr2ByteArr(DigitString.toCharArray(),DigitString.length()),
		                 0, data, i, DigitString.length());
		i += DigitString.length();

		data[i++] = 0x33;
		data[i] = 0x00; //Option1
		
		// This bit is inverted: it is set when UseSplitDisplayText is 0, not 1.
		if (_DAData.UseSplitDisplayText == 0)
				data[i] |= 0x01;
		if (_DAData.AlwaysUseTotalAmountInExtendedLM == 1)
				data[i] |= 0x02;
		if (_DAData.PreventLoyaltyFromPurchase == 1)
				data[i] |= 0x04;
		if (_DAData.PinByPass == 1)
				data[i] |= 0x08;
		
		// Bit 0x20 of Option1 is always set, so with UseSplitDisplayText 1 and every other flag 0
		// the byte is 0x20, and with every flag 0 it is 0x21.
		data[i++] |= 0x20;
		data[i]    = 0x00; //Option2
		
		if (_DAData.IndicateEotTransaction == 1)
				data[i] |= 0x01;
		// Bits 0x02 and 0x20 of Option2 are set unconditionally, so with every flag 0 the byte is
		// 0x22.
		data[i] |= 0x02;
		if (_DAData.AutoGetCustomerInfo == 1)
				data[i] |= 0x04;
		if (_DAData.TerminalReady == 1)
				data[i] |= 0x08;
		if (_DAData.UseDisplayTextID == 1)
				data[i] |= 0x10;
		data[i] |= 0x20;
		if (_DAData.UseExtendedLocalMode == 1)
				data[i] |= 0x40;
		if (_DAData.mPosReceipt == 1)
			data[i] |= 0x80;
		i++;
		
		// The cutter field is the character '1' when supported and a space for any other value.
		if (_DAData.CutterSupport == 1)
				data[i++] = '1';
		else
				data[i++] = ' ';
		
		return data;
	}

}
