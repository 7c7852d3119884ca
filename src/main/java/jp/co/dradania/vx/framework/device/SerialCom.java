/*
 * Drives one serial port through a DeviceCommon instance. open binds a port number from 1 to 8 and
 * sets the open flag. connectCom sends line settings and records the buffer sizes the device
 * reports, and each data or status method issues DeviceCommon.ioctl with a fixed request code.
 * Calls are expected in the order open, connectCom, data exchange, disconnectCom, close. Results
 * are 0 or a byte count on success, -1 for a rejected argument, -2 when the port is not open, and
 * otherwise the device's own error code.
 */
package jp.co.dradania.vx.framework.device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 *
 * DeviceCommonを利用したシリアル通信制御クラスです。
 *
 */
public class SerialCom implements DeviceCommon.DeviceCommonCallback {

	// ステータス変更通知用コールバックモジュール
	private StatCallback mStCB;

	/**
	 * 0 until open succeeds, then 1; cominit puts it back to 0. The device methods check it first
	 * and return -2 while it is 0.
	 */
	private int DevComFlag;   // flg
	private int comNo;
	/**
	 * Filled by connectCom and zeroed by disconnectCom; writeData rejects any length above
	 * sendBuffSize, so before connectCom succeeds only zero-length writes pass.
	 */
	private int sendBuffSize = 0;
	private int recvBuffSize = 0;
	private DeviceCommon DevCom;
	/**
	 * Largest slice writeData hands to a single ioctl call.
	 */
	private int MAX_WRITEDATA_LEN = 1500;

	public class Status {
		public int sendBufFreeSpace; // 送信バッファ空きサイズ
		public int recvBufFreeSpace; // 受信バッファ空きサイズ

		public boolean RTS;
		public boolean CTS;

		public boolean DSR;
		public boolean DTR;

		private boolean recvBuffOver;
		private boolean sendBuffOver;
		private boolean parityError;
		private boolean framingError;
		private boolean overrunError;

		/**
		 * Expects at least 6 bytes. Sizes are little-endian 16-bit, so bytes 0x00, 0x04 give 0 + 4
		 * * 256 = 1024. Byte 4 set to 0x05 sets DTR and CTS; byte 5 set to 0x10 sets only
		 * recvBuffOver.
		 */
		public void setStatus(byte[] status) {
			// status[0-1]:送信バッファ空きサイズ
			sendBufFreeSpace = (status[0] & 0xFF) + (status[1] & 0xFF) * 256;
			// status[2-3]:受信バッファ空きサイズ
			recvBufFreeSpace = (status[2] & 0xFF) + (status[3] & 0xFF) * 256;
			// status[4]:制御信号
			DTR = ((status[4] & 0x01) != 0) ? true : false;
			DSR = ((status[4] & 0x02) != 0) ? true : false;
			CTS = ((status[4] & 0x04) != 0) ? true : false;
			RTS = ((status[4] & 0x08) != 0) ? true : false;
			// stattus[5]:コントロールエラー
			overrunError = ((status[5] & 0x01) != 0) ? true : false;
			framingError = ((status[5] & 0x02) != 0) ? true : false;
			parityError = ((status[5] & 0x04) != 0) ? true : false;
			sendBuffOver = ((status[5] & 0x08) != 0) ? true : false;
			recvBuffOver = ((status[5] & 0x10) != 0) ? true : false;
		}
	}

	/**
	 * コントロール変更通知用インターフェイス
	 */
	public interface StatCallback {
		/**
		 * 何らかのコントロールの変更があるとcallbackされる。
		 *
		 * @param info ステータス情報
		 */
		void onChangeControl(byte info[]);
	}

	// Registers the receiver of control change notifications
	public void setStatCallback(StatCallback cb) {
		mStCB = cb;
	}

	// コンストラクタ
	public SerialCom() {

		DevCom = new DeviceCommon();

		cominit();
	}

	// フィールド初期化
	// 失敗：　エラーコード
	// 成功：　0
	private int cominit() {
		int errorcode = 0;
		DevComFlag = 0; // open/close状態
		comNo = 0; // オープンしているCOMのナンバー

		return errorcode;
	}

	// クローズ（成功時はフィールドを初期化する）
	// 失敗：　エラーコード
	// 成功：　0
	// 未初期化：　-2
	public int close() {

		int ret;

		if (DevComFlag == 0) {
			return -2;
		}

		// If the device close fails, the open flag and port number are kept, so the port still
		// counts as open.
		ret = DevCom.close(2);
		if (0 == ret) {
			ret = cominit();
		}
		return ret;
	}

	// COMセット情報設定
	// 失敗：　エラーコード
	// 成功：　0
	// 未初期化：　-2
	public int connectCom(int baudrate, int bytesize, int parity, int stopbits,
			int flowcontrol) {

		int ret = 0;
		if (DevComFlag == 0) {
			return -2;
		}

		byte[] inBuf = new byte[64];

		byte[] outBuf = new byte[64];

		inBuf[0] = 0;
		inBuf[1] = 0; // 通信ステータスフラグ

		// Every setting is checked before anything is sent, so any out-of-range value returns -1
		// with the device untouched; accepted codes go into bytes 2 to 6 unchanged.
		if (baudrate == 1
				|| baudrate == 2
				|| baudrate == 3
				|| baudrate == 4
				|| baudrate == 5) { // ボーレート設定
			inBuf[2] = (byte) baudrate;
		} else {
			return -1;
		}
		if (bytesize == 7
				|| bytesize == 8) { // バイトサイズ設定
			inBuf[3] = (byte) bytesize;
		} else {
			return -1;
		}
		if (parity == 0
				|| parity == 1
				|| parity == 2) { // パリティ設定
			inBuf[4] = (byte) parity;
		} else {
			return -1;
		}
		if (stopbits == 0
				|| stopbits == 1) { // ストップビット設定
			inBuf[5] = (byte) stopbits;
		} else {
			return -1;
		}
		if (flowcontrol == 0) { // フロー制御設定
			inBuf[6] = (byte) flowcontrol;
		} else {
			return -1;
		}

		// On success the first 8 reply bytes are read as two little-endian ints, send size first:
		// 00 08 00 00 gives 2048.
		ret = DevCom.ioctl(3, inBuf, 7, outBuf);
		if (0 == ret) {
			// 送受信バッファサイズを記憶
			ByteBuffer bb = ByteBuffer.wrap(outBuf);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			sendBuffSize = bb.getInt();
			recvBuffSize = bb.getInt();
		}
		return ret;
	}

	// COMクローズ
	// 失敗：　エラーコード
	// 成功：　0
	// 未初期化：　-2
	public int disconnectCom() {
		int ret = 0;
		if (DevComFlag == 0) {
			return -2;
		}
		byte[] inBuf = new byte[64];

		byte[] outBuf = new byte[64];

		ret = DevCom.ioctl(4, inBuf, 0, outBuf);
		if (ret != 0) {
			return ret;
		}

		// 送受信バッファサイズを無効化
		sendBuffSize = 0;
		recvBuffSize = 0;
		return 0;
	}

	int getComNo() {
		return comNo;
	}

	/**
	 * 送信バッファのデータが空になるのを待つ
	 *
	 * @return 0:正常 / その他:エラー<br>
	 *         <b>-2: デバイス未初期化</b><br>
	 *         <b>-9: 送信バッファのデータが空にならなかった</b>
	 */
	public int getEndStatus() {

		int ret = 0;
		int loopcnt = 0;
		Status[] st = { new Status() };
		boolean isDataEnd = false;

		// 送信バッファ空チェック
		while (isDataEnd == false) {
			// sendBufSizeの最低値として1をセットするが、転送は行わない
			ret = writeData(new byte[1], 0);

			// The zero-length write takes writeData's empty path, which only issues the send
			// request; it returns -2 when the port is closed.
			if (ret != 0) {
				return ret;
			}

			// ステータス取得
			ret = getStatus(st);
			if (ret != 0) {
				return ret;
			}
			// 空きバイト数の比較
			if (st[0].sendBufFreeSpace >= sendBuffSize) {
				isDataEnd = true;
			} else if (loopcnt > 100) {
				return -9;
			}
			// The drain test compares free space with the full size from connectCom; loopcnt is
			// tested before this increment, so -9 comes on the 102nd status read that still finds
			// data pending.
			loopcnt++;
		}
		return ret;
	}

	/**
	 * ステータス取得
	 *
	 * @param status
	 *            ステータス取得用領域（6バイト配列）<br>
	 *            [0-1]送信バッファ空きサイズ（エンディアン：Little）<br>
	 *            [2-3]受信バッファ空きサイズ（エンディアン：Little）<br>
	 *            [4]制御信号：0bit:DTR,1bit:DSR,2bit:CTS,3bit:RTS<br>
	 *            [5]エラーフラグ： 0bit:オーバーラン,1bit:フレーミングエラー,2bit:パリティエラー,3bit:送信バッファオーバー,4bit:受信バッファオーバー
	 * @return 0:正常 / その他:エラー<br>
	 *         <b>-1: パラメータエラー</b><br>
	 *         <b>-2: デバイス未初期化</b><br>
	 */
	public int getStatus(byte[] status) {
		int ret;

		if (DevComFlag == 0) {
			return -2;
		}

		if ((status == null) || (status.length < 6)) {
			return -1;
		}

		byte[] inBuf = new byte[64];

		byte[] outBuf = new byte[64];

		ret = DevCom.ioctl(7, inBuf, 0,
				outBuf);
		if (0 == ret) {
			// outBufの中身をコピーする
			for (int i = 0; i < 6; i++) {
				status[i] = outBuf[i];
			}
		}
		return ret;
	}

	// ステータス拡張版
	// 失敗：　エラーコード
	// 成功：　0
	// 未初期化：　-2
	public int getStatus(SerialCom.Status[] status) {
		int ret = 0;
		if (status == null) {
			return -1;
		}

		// 64 bytes passes the byte[] overload's length check, and that overload also does the
		// open-flag check; status[0] must already hold a Status, since only that element is
		// filled.
		byte[] st = new byte[64];
		ret = getStatus(st);
		if (ret == 0) {
			status[0].setStatus(st);
		}
		return ret;
	}

	// オープン
	// 失敗：　エラーコード
	// 成功：　0
	// パラメータエラー：　-1
	public int open(int comNo, int timeoutScaler, String passWord) {

		int ret = -1;

		// Port numbers outside 1 to 8 fall through the switch and return the initial -1 without
		// calling the device.
		switch (comNo) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// Passing this makes device events arrive in onDeviceCommonEvent, which forwards only
			// the first received byte to the StatCallback.
			ret = DevCom.open(1, 10,
					5, comNo, timeoutScaler, this);
			if (ret == 0) {
				this.comNo = comNo;
				DevComFlag = 1;
			}
			break;
		}
		return ret;
	}

	// データ受信
	// 失敗：　エラーコード
	// 成功：　受信したデータ数(=0の時もあり)
	// 未初期化：　-2
	/**
	 * シリアル通信入力データ読み込み<br>
	 *
	 * @param data
	 *            読み込みデータ領域
	 * @return 0:正常（データ空） /
	 *         正値:読み込んだデータ数および第1引数の配列格納データ数（シリアル受信があった場合のみ） /
	 *         その他:エラー<br>
	 *         <b>-2: デバイス未初期化</b><br>
	 */
	public int readData(byte[] data) {
		int ret, recvLen;
		if (DevComFlag == 0) {
			return -2;
		}

		byte[] inBuf = new byte[64];

		byte[] outBuf = new byte[recvBuffSize];

		ret = DevCom.ioctl(6, inBuf, 0, outBuf);
		if (0 == ret) {
			// レスポンス長に注意
			recvLen = DevCom.getresponseLen();
			if (recvLen > data.length) {
				// 出力用 Byte配列
				recvLen = data.length;
			}
			// outBufの中身をコピーする
			for (int i = 0; i < recvLen; i++) {
				data[i] = outBuf[i];
			}

			ret = recvLen;
		}
		return ret;
	}

	// 出力ポート設定
	// 失敗：　エラーコード
	// 成功：　0
	// 未初期化：　-2
	public int setControl(int data) {
		int ret;

		if (DevComFlag == 0) {
			return -2;
		}

		byte[] inBuf = new byte[64];

		byte[] outBuf = new byte[64];

		// DTR(bit0)とRTS(bit3)のみ有効
		inBuf[0] = (byte) (data & 9);
		// The mask 9 keeps bits 0 and 3, so 0x0F is sent as 0x09 and 0x06 as 0.
		ret = DevCom
				.ioctl(9, inBuf, 1, outBuf);
		return ret;
	}

	// データ送信
	// 失敗：　エラーコード
	// 成功：　0
	// 未初期化：　-2
	/**
	 * シリアルデータ出力
	 *
	 * @param data
	 *            出力データ
	 * @param dataLen
	 *            出力データ数
	 * @return 0:正常 / その他:エラー<br>
	 *         <b>-1: パラメータエラー</b><br>
	 *         <b>-2: デバイス未初期化</b><br>
	 */
	public int writeData(byte[] data, int dataLen) {
		int ret = 0;

		if (DevComFlag == 0) {
			return -2;
		}

		// The limits apply to the whole request before splitting, so a length above the recorded
		// send buffer size is refused outright.
		if ((dataLen > data.length) | (dataLen > this.sendBuffSize)) {
			return -1;
		}

		ByteBuffer bb = ByteBuffer.wrap(data);
		byte[] outBuf = new byte[64];

		if (dataLen != 0) {// データ数が1以上のとき
			// A 3200-byte request goes out as 1500, 1500 and 200 bytes, and bb advances past each
			// slice. A failing slice returns its code at once, after the earlier slices were sent.
			while (dataLen > 0) {
				// 受信側が一度受けられるデータ長に送信データ長を分割
				int areaSize = (dataLen <= MAX_WRITEDATA_LEN) ? dataLen
						: MAX_WRITEDATA_LEN;
				// 多重化されて上位に送信される際の送信データ格納
				byte[] inBuf = new byte[areaSize];
				// 対象の領域の位置へ
				bb.get(inBuf, 0, inBuf.length);
				// 送信
				ret = DevCom.ioctl(5, inBuf,
						areaSize, outBuf);
				if (ret != 0) {
					return ret;
				}
				dataLen = dataLen - areaSize;
			}
		} else {// dataLen=0の場合は送信のみおこない、受信はしない
			byte inBuf[] = new byte[1];
			ret = DevCom.ioctl(5, inBuf, 0,
					outBuf);
		}
		return ret;
	}

	/**
	 * DeviceCommonからのイベント通知
	 */
	@Override
	public void onDeviceCommonEvent(DeviceCommon dc, byte[] mRecvBuf) {
		// コントロール受信
		if (null != mStCB) {
			// 独自のインターフェイス（コントロール受信を通知）を実装しているなら

			mStCB.onChangeControl(new byte[] { mRecvBuf[0] });
		}
	}

}
