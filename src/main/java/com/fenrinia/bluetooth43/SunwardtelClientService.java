/*
 * Bound Android service that keeps one BLE GATT link to a device and runs a framed request/reply
 * protocol over a single write-and-notify characteristic. It reports each step to the app as
 * broadcast Intents that carry a status code and sometimes bytes. Transmit appends a two-byte
 * sum/XOR check and cuts the data into frames of a 2-byte header plus up to 18 bytes. It writes
 * one frame at a time and moves on only when the device echoes the last header.
 * onCharacteristicChanged handles control frames or stores numbered bags in a 260-byte buffer;
 * CheckDataIntegrity then asks for missing bags or a full resend and validates the check bytes. A
 * main-looper timer watches for silence, and the expected order is initialize, connect, enable
 * notifications after discovery, then Transmit.
 */
package com.fenrinia.bluetooth43;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.mirotra.operator.base.BleDeviceCallback;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Handed to clients through LocalBinder, so callers invoke the public methods directly on this
 * instance.
 */
public class SunwardtelClientService extends Service {
	private final static String TAG = SunwardtelClientService.class
			.getSimpleName();
	/**
	 * Broadcast actions; the send, receive, available and verify actions carry an int under
	 * SUN_VALUE_STATUS and sometimes a byte array under SUN_VALUE_BYTES.
	 */
	public static String SUN_CONNECT_MSG = "com.sunwardtel.ble.connect";
	public static String SUN_DISCONNECT_MSG = "com.sunwardtel.ble.disconnect";
	public static String SUN_DISCOVERED_MSG = "com.sunwardtel.ble.discover";
	public static String SUN_AVAILABLE_MSG = "com.sunwardtel.ble.available";
	public static String SUN_DATA_EXTRA = "com.sunwardtel.ble.extradata";
	public static String SUN_DEVICE_DOES_NOT_SUPPORT_MSG = "com.sunwardtel.ble.unsupport";
	public static String SUN_DATA_SENDMSG = "com.sunwardtel.ble.send";
	public static String SUN_DATA_RECMSG = "com.sunwardtel.ble.receive";
	public static String SUN_VALUE_STATUS = "com.sunwardtel.ble.status";
	public static String SUN_VALUE_BYTES = "com.sunwardtel.ble.bytes";
	public static String SUN_DATA_VERIFYMSG = "com.sunwardtel.ble.verify";

	/**
	 * Standard Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE
	 * to it asks the device to push notifications.
	 */
	public static final UUID CCCD = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * The send and receive service and characteristic UUIDs hold equal values, so writes and
	 * notifications use the same characteristic.
	 */
	public static final UUID SEND_MESUREMENT = UUID
			.fromString("00001866-0000-1000-8000-00805f9b34fb");
	public static final UUID SEND_CHARAC = UUID
			.fromString("00002a88-0000-1000-8000-00805f9b34fb");
	private static final UUID REC_MESUREMENT = UUID
			.fromString("00001866-0000-1000-8000-00805f9b34fb");
	private static final UUID REC_CHARAC = UUID
			.fromString("00002a88-0000-1000-8000-00805f9b34fb");

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Payload bytes per frame: a 20-byte frame minus its 2-byte header.
	 */
	private static final int SUN_SINGLE_DATALEN = 18;
	public static final int SUN_SINGLE_LEN = 20;
	public static int mOK = 0;
	/**
	 * Transfer state is static, so every instance of this service shares it; nRecLen counts
	 * received bytes including the 2 trailing check bytes.
	 */
	private static int nRecLen = 0;
	private static byte[] mHead = new byte[2];
	private static byte[] mData;
	/**
	 * Reassembly buffer where bag n lands at offset n*18; frames that would run past its 260 bytes
	 * are dropped before copying.
	 */
	private static byte[] mRecData = new byte[260];
	private static int nSendIndex;
	private static int nBag = 0;
	/**
	 * Retry budgets that both start at 3: nRecSend limits timer-driven missing-bag requests, and
	 * nReAllSend limits full resends in either direction.
	 */
	private static int nRecSend = 3;
	private static int nReAllSend = 3;
	private static boolean isKeep = false;
	private static long nDueTime = 0;
	private static int[] mTempPara;
	/**
	 * One flag per expected bag, set to 1 when that bag arrives, sized to the bag count given by
	 * the first bag of a reply.
	 */
	private static byte[] mTempAcceptBag = null;
	/**
	 * Timeout per outstanding bag after a missing-bag request, and the general wait, both in
	 * milliseconds.
	 */
	private static final int TIME_REC_SINGLE = 150;
	private static final int TIME_WAIT = 5000;
	private static final int DEVICE_INFO_LEN = 6;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	public BluetoothGatt mBluetoothGatt;
	private int mConnectionState = STATE_DISCONNECTED;
	BluetoothGattCharacteristic mSUNSendCharac = null;
	BluetoothGattService mSunSendService = null;
	BluetoothGattService mSUNRecService = null;
	BluetoothGattCharacteristic mSUNRecCharac = null;
	BluetoothGattDescriptor mSUNRecDescriptor = null;

	/**
	 * Becomes true after the first accepted reply longer than 4 bytes; until then most failure
	 * paths also disconnect.
	 */
	private boolean isVerify = false;
	private boolean isTran;
	private boolean isSend;
	private boolean isDrop;
	private boolean isDisErr = false;
	private boolean isCheck = false;
	private BluetoothDevice mDevice = null;
	private BluetoothDevice mTempDevice = null;
	
	private BleDeviceCallback bleDeviceCallback;
	public BleDeviceCallback getBleDeviceCallback() {
		return bleDeviceCallback;
	}

	public void setBleDeviceCallback(BleDeviceCallback bleDeviceCallback) {
		this.bleDeviceCallback = bleDeviceCallback;
	}
	
    /**
     * When false and a BleDeviceCallback is set, raw read, notify and descriptor values go to that
     * callback and the framed protocol is bypassed.
     */
    private boolean isCASIM=true;
	public boolean isCASIM() {
		return isCASIM;
	}

	public void setCASIM(boolean isCASIM) {
		this.isCASIM = isCASIM;
	}

	/**
	 * One timer shared by all transfers; both fields are null while no timeout check is scheduled.
	 */
	private Handler handler_Time = null;
	private Runnable runnable_Time = null;

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Attaches the characteristic value only for REC_CHARAC; any other characteristic produces a
	 * bare action.
	 */
	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		if (REC_CHARAC.equals(characteristic.getUuid())) {
			intent.putExtra(SUN_DATA_EXTRA, characteristic.getValue());
		}
		sendBroadcast(intent);
	}

	/**
	 * Lets a client bound in the same process reach this instance.
	 */
	public class LocalBinder extends Binder {
		public SunwardtelClientService getService() {
			return SunwardtelClientService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;
	}

	/**
	 * Unbinding closes the GATT link, so when the last client unbinds the connection ends.
	 */
	@Override
	public boolean onUnbind(Intent intent) {

		close();
		return super.onUnbind(intent);
	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Must succeed before connect, which refuses while mBluetoothAdapter is null; the manager is
	 * fetched once and reused.
	 */
	public boolean initialize() throws Exception {
		Boolean bResult = true;
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			bResult = false;
		}

		return bResult;
	}

	public boolean connect(final String address) throws DeadObjectException, Exception {
	
		boolean bResult = true;
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			bResult = false;
		}
		else{
			// A new link starts unverified, so its first accepted reply is treated as the
			// device-information reply.
			isVerify = false;
			// The send characteristic is looked up again on the link this connect opens.
			mSunSendService = null;
			mSUNSendCharac = null;

			// Previously connected device. Try to reconnect.
			if (mBluetoothDeviceAddress != null
					&& address.equals(mBluetoothDeviceAddress)
					&& mBluetoothGatt != null) {
				Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.");
				if (mBluetoothGatt.connect()) {
					mConnectionState = STATE_CONNECTING;
					mDevice = mBluetoothGatt.getDevice();
				} else {
					bResult = false;
				}
			}
			else{
				// mTempDevice outlives disconnect, which clears mDevice, so ConnSync can still
				// reconnect after an abnormal link loss.
				final BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				if (device == null) {
					Log.w(TAG, "Device not found.  Unable to connect.");
					bResult = false;
				} else {
					// We want to directly connect to the device, so we are
					// setting the autoConnect
					// parameter to false.
					mBluetoothGatt = device.connectGatt(this, false,
							mGattCallback);

					Log.d(TAG, "Trying to create a new connection.");
					mBluetoothDeviceAddress = address;
					mConnectionState = STATE_CONNECTING;
					mDevice = device;
					mTempDevice =  mDevice;
				}
			}
		}
		return bResult;
	}

	/**
	 * Clearing mDevice first makes Transmit and SendSingleData refuse with status 113 until
	 * connect runs again; the teardown itself is reported later in onConnectionStateChange.
	 */
	public void disconnect() throws DeadObjectException, Exception {
		StopTimeCheck();
		mDevice = null;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");

		} else {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Clearing the address makes the next connect build a new BluetoothGatt instead of reusing
	 * this one.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			Log.w(TAG, "mBluetoothGatt closed");
			mBluetoothDeviceAddress = null;
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Needs a connected mBluetoothGatt whose services are already discovered (after
	 * SUN_DISCOVERED_MSG). A missing service or characteristic disconnects and broadcasts the
	 * unsupported action. Returns whether the descriptor write was started.
	 */
	public boolean enableRECNotification() throws Exception {
		boolean bResult = false;

		BluetoothGattService RecService = mBluetoothGatt
				.getService(REC_MESUREMENT);
		if (RecService == null) {
			showMessage("Rec service not found!");
			broadcastUpdate(SUN_DEVICE_DOES_NOT_SUPPORT_MSG);
			DeviceNotSupport();
			return bResult;
		}

		BluetoothGattCharacteristic RecChar = RecService
				.getCharacteristic(REC_CHARAC);
		if (RecChar == null) {
			showMessage("Tx charateristic not found!");
			broadcastUpdate(SUN_DEVICE_DOES_NOT_SUPPORT_MSG);
			DeviceNotSupport();
			return bResult;
		}
		// Enabling locally only routes notifications to this app; the CCCD write is what makes the
		// device send them.
		mBluetoothGatt.setCharacteristicNotification(RecChar, true);

		BluetoothGattDescriptor descriptor = RecChar.getDescriptor(CCCD);
		descriptor
				.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		bResult = mBluetoothGatt.writeDescriptor(descriptor);
		return bResult;
	}

	/**
	 * Mirror of enableRECNotification, but it checks for a null GATT and a missing CCCD and
	 * returns false in those cases.
	 */
	public boolean disableRECNotification() throws Exception {
		boolean bResult = false;

		if (mBluetoothGatt == null) {
			Log.d(TAG, "Gatt is null");
			return bResult;
		}

		BluetoothGattService mRecService = mBluetoothGatt
				.getService(REC_MESUREMENT);
		if (mRecService == null) {
			Log.e(TAG, "REC service not found!");
			broadcastUpdate(SUN_DEVICE_DOES_NOT_SUPPORT_MSG);
			DeviceNotSupport();
			return bResult;
		}

		BluetoothGattCharacteristic mRECcharac = mRecService
				.getCharacteristic(REC_CHARAC);
		if (mRECcharac == null) {
			Log.e(TAG, "Sunwardtel MEASUREMENT charateristic not found!");
			broadcastUpdate(SUN_DEVICE_DOES_NOT_SUPPORT_MSG);
			DeviceNotSupport();
			return bResult;
		}

		mBluetoothGatt.setCharacteristicNotification(mRECcharac, false);
		BluetoothGattDescriptor mRECccc = mRECcharac.getDescriptor(CCCD);
		if (mRECccc == null) {
			Log.e(TAG, "CCC for Sunwardtel MEASUREMENT charateristic not found!");
			return bResult;
		}

		mRECccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		bResult = mBluetoothGatt.writeDescriptor(mRECccc);
		Log.i(TAG, "Disable Notification:" + bResult);

		return bResult;
	}

	/**
	 * Prints the discovered service, characteristic and descriptor tree to standard output.
	 */
	public void getServices() {
		if (mBluetoothGatt == null) {
			return;
		}
		List<BluetoothGattService> list = mBluetoothGatt.getServices();
		for (BluetoothGattService mService : list) {
			System.out.println("Service UUID" + mService.getUuid());
			List<BluetoothGattCharacteristic> listCaric = mService
					.getCharacteristics();
			for (BluetoothGattCharacteristic mChar : listCaric) {
				System.out.println("---Char:" + mChar.getUuid());
				List<BluetoothGattDescriptor> listDes = mChar.getDescriptors();
				for (BluetoothGattDescriptor mDes : listDes) {
					System.out.println("------Des:" + mDes.getUuid());
				}
			}
		}

	}
	/**
	 * Unlike getSupportedGattServices, this requires a non-null mBluetoothGatt.
	 */
	public List<BluetoothGattService> getDeviceServices(){
		List<BluetoothGattService> list=mBluetoothGatt.getServices();
		return list;
	}
	private void showMessage(String msg) {
		Log.e(TAG, msg);
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null)
			return null;

		return mBluetoothGatt.getServices();
	}
	/**
	 * Transmit data to target.
	 * 
	 * @param InData
	 *            :Input data for target.
	 * @param mPara
	 *            : Input parameters for this time of transmission.
	 * @throws Exception
	 */
	public void Transmit(byte[] InData, int[] mPara, int nAppType, int nCMDType)
			throws Exception {

		byte[] mCheck;
		// mPara layout as used here and in SendFrameData: [0] 0 for split data or 1 for a single
		// frame, [1] total bags, [2] bag index, [3] command, [4] length. Each refusal broadcasts
		// its own status: 113 without a device, 114 without a GATT, 117 while busy.
		if (mDevice == null) {
			DealTranHandleMSG(SUN_DATA_SENDMSG, 113, null);
			return;
		}
		if (mBluetoothGatt == null) {
			DealTranHandleMSG(SUN_DATA_SENDMSG, 114, null);
			return;
		}
		// App type 4 is how SendFrameData replies in the middle of a transfer, so it skips the
		// busy check.
		if (isTran && nAppType != 4) {
			DealTranHandleMSG(SUN_DATA_SENDMSG, 117, null);
			return;
		}

		nSendIndex = 0;
		isTran = true;
		isSend = true;
		mOK = 0;
		nRecSend = 3;
		isKeep = false;

		// A 0x0C missing-bag request keeps the partial reply (nBag, nRecLen, isCheck) so resent
		// bags fill the gaps. A 0x08 full-resend request clears the reply but keeps nReAllSend so
		// its countdown survives. Anything else starts fresh.
		if (mPara[0] == 1 && mPara[3] == 12) {
			isDrop = true;
			nReAllSend = 3;
		} else if (mPara[0] == 1 && mPara[3] == 8) {
			isDrop = false;
			isCheck = false;
			nBag = 0;
			nRecLen = 0;
		} else {
			isDrop = false;
			isCheck = false;
			nBag = 0;
			nRecLen = 0;
			nReAllSend = 3;
		}

		int iDataLen = 0;
		if (InData != null)
			iDataLen = InData.length;
		// Example: 40 data bytes become 42 with the check; 42/18 is 2 remainder 6, so mPara[1]
		// becomes 3 bags of 18, 18 and 6 payload bytes.
		int nTempLen = iDataLen + 2;
		mData = new byte[nTempLen];
		System.arraycopy(InData, 0, mData, 0, iDataLen);
		mCheck = GetCheck(InData);
		System.arraycopy(mCheck, 0, mData, iDataLen, 2);

		// Send First package
		if (mPara[0] == 0) {
			int iTotalBag = nTempLen / SUN_SINGLE_DATALEN;
			int iFinal = nTempLen % SUN_SINGLE_DATALEN;
			if (iFinal != 0)
				iTotalBag++;
			mPara[1] = iTotalBag;
		}
		// The copy keeps the caller's array unchanged while SendSingleData rewrites [2] and [4]
		// for each bag.
		mTempPara = new int[mPara.length];
		System.arraycopy(mPara, 0, mTempPara, 0, mPara.length);

		// nDueTime marks the last activity, and the timer measures silence from it; 99 selects the
		// 5000 ms wait.
		nDueTime = System.currentTimeMillis();
		SendSingleData(mPara[0]);
		StartTimeCheck(99);

	}

	/**
	 * 
	 * @param nType
	 *            : Send type,0 means data split into bags,1 means a single frame.
	 * @return flag of data has been sent.
	 */
	private boolean SendSingleData(int nType) {
		// Example with a 42-byte buffer: bag 0 has 42 bytes remaining and gets a full 20-byte
		// frame. Bag 2 starts at offset 36 with 6 bytes left, so its frame is 8 bytes and its
		// header length is 6.
		boolean bResult = false;

		if (mDevice == null) {
			DealTranHandleMSG(SUN_DATA_SENDMSG, 113, null);
			return bResult;
		}
		if (mBluetoothGatt == null) {
			DealTranHandleMSG(SUN_DATA_SENDMSG, 114, null);
			return bResult;
		}
		// isSend is cleared once the last frame is acknowledged or a control reply arrives, so a
		// late sender thread stops here.
		if (!isSend)
			return bResult;

		byte[] mSingleData = null;
		int nSrcIndex = nSendIndex * SUN_SINGLE_DATALEN;
		int nRemain = mData.length - nSrcIndex;
		mTempPara[2] = nSendIndex;
		switch (nType) {
		case 0:
			if (nRemain > SUN_SINGLE_DATALEN) {
				mSingleData = new byte[SUN_SINGLE_LEN];
				mTempPara[4] = SUN_SINGLE_DATALEN;
			} else {
				mTempPara[4] = nRemain;
				mSingleData = new byte[nRemain + 2];
			}
			break;
		case 1:
			// A single frame starts at index 0, so the whole buffer follows the header; a 2-byte
			// ACK plus its check makes a 6-byte frame.
			mSingleData = new byte[nRemain + 2];
			break;
		}
		// mHead is kept so the device's echo of this header can be matched in
		// onCharacteristicChanged.
		mHead = BLECommon.OperSendHead(mTempPara);
		System.arraycopy(mHead, 0, mSingleData, 0, 2);
		if (nRemain != 0)
			System.arraycopy(mData, nSrcIndex, mSingleData, 2,
					mSingleData.length - 2);

		// The outgoing frame is broadcast with status 0 before it is written; status 0 leaves the
		// transfer running.
		DealTranHandleMSG(SUN_AVAILABLE_MSG, 0, mSingleData);

		// The send service and characteristic are looked up once per connect and cached. If either
		// is missing the frame is not written and false is returned.
		if (mSunSendService == null) {
			mSunSendService = mBluetoothGatt.getService(SEND_MESUREMENT);
			if (mSunSendService == null) {
				return bResult;
			}
		}

		if (mSUNSendCharac == null) {
			mSUNSendCharac = mSunSendService.getCharacteristic(SEND_CHARAC);
			if (mSUNSendCharac == null) {
				return bResult;
			}
		}

		mSUNSendCharac.setValue(mSingleData);

		// Transmit ignores this result.
		bResult = (mBluetoothGatt != null) ? mBluetoothGatt
				.writeCharacteristic(mSUNSendCharac) : false;
		return bResult;
	}

	/**
	 * Send ACK or NAK for Target.
	 * 
	 * @param mACK
	 *            : Content of ACK and NAK.
	 * @param nCMD
	 *            : Command Type.
	 */
	private void SendFrameData(byte[] mACK, int nCMD) {
		// Builds a single-frame (type 1) reply with command nCMD and length equal to the payload
		// size, sent with app type 4 so it passes Transmit's busy check.
		try {
			int[] mPara = new int[5];
			mPara[0] = 1;
			mPara[3] = (byte) nCMD;
			mPara[4] = mACK.length;
			Transmit(mACK, mPara, 4, 0);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * After receiving data successfully,invoked in receive activity.
	 * 
	 * @param OutData
	 *            : Data which got from target.
	 */
	public void ReceiveData(BLECommon.ClsOutData_S OutData) {
		// Copies the reassembled reply without its 2 check bytes: an nRecLen of 10 yields 8 bytes,
		// and 2 or less yields none. OutData.OutData must hold at least that many bytes.
		int i = 0;
		if (nRecLen > 2)
			i = nRecLen - 2;
		OutData.OutDataLen = (short) i;
		System.arraycopy(mRecData, 0, OutData.OutData, 0, i);
	}

	/**
	 * Deal with results of data transmission,broadcast it to APP.
	 * 
	 * @param action
	 *            : Action of broadcasting.
	 * @param nReturn
	 *            : Result of broadcasting.
	 * @param mData
	 *            : Data filled with Broadcasting.
	 */
	private void DealTranHandleMSG(String action, int nReturn, byte[] mData) {

		// Statuses 0, 1, 112 (0x70, send complete) and 117 only report. Any other value ends the
		// transfer, stops the timer and disconnects unless the link is verified. Exceptions are
		// printed and swallowed.
		try {
			Intent intent = new Intent(action);
			intent.putExtra(SUN_VALUE_STATUS, nReturn);
			if (mData != null)
				intent.putExtra(SUN_VALUE_BYTES, mData);
			sendBroadcast(intent);
			switch (nReturn) {
			case 0:
			case 1:
			case 112:
			case 117:
				break;
			default:

				isTran = false;
				StopTimeCheck();
				if (!isVerify) {
					disconnect();
				}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * check the integrity of data,save data and give to app when got data at
	 * the first time.
	 * 
	 * @param nTTBag
	 *            :Total bags that got from target.
	 */
	private void CheckDataIntegrity(int nTTBag) {

		byte[] mdata;

		try {
			// Once the reply is accepted (0x80), later timer or duplicate calls do nothing.
			if (mOK == 0x80)
				return;

			// mTempACK collects the indices of bags not yet received: with 5 bags and bags 1 and 3
			// missing it becomes {1,3} and a is 2.
			byte[] mTempACK = new byte[nTTBag];
			int a = 0;
			for (int i = 0; i < nTTBag; i++) {
				if (mTempAcceptBag[i] == 0) {
					mTempACK[a] = (byte) i;
					a++;
				}
			}

			if (a == 0) {
				isDrop = false;
				// All bags are present but the check failed, so the whole reply is requested again
				// with an empty 0x08 frame up to 3 times, then 0x81 is reported.
				if (!CheckREC()) {
					if (nReAllSend > 0) {
						mdata = new byte[2];
						SendFrameData(mdata, 0x08);
						nReAllSend--;
						return;
					} else {
						DealTranHandleMSG(SUN_DATA_RECMSG, 0x81, null);
						return;
					}
				} else {
					// 0x80 is not one of DealTranHandleMSG's report-only codes, so broadcasting it
					// ends the transfer.
					mOK = 0x80;
					if (!isVerify) {

						// An unverified link expects device information. More than 4 bytes means
						// the first 6 bytes go out with 0x60 and the link becomes verified. In a
						// shorter reply the first two bytes choose status 0x62, 0x63 or 0x64, and
						// the link is dropped.
						if (nRecLen > 4) {
							byte[] mDeviceInfo = new byte[DEVICE_INFO_LEN];
							System.arraycopy(mRecData, 0, mDeviceInfo, 0,
									DEVICE_INFO_LEN);
							isVerify = true;
							DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x60,
									mDeviceInfo);
							return;
						} else {
							if (mRecData[0] == (byte) 0x8E
									&& mRecData[1] == (byte) 0x08) {
								isVerify = false;
								DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x62,
										null);
								disconnect();
								return;
							} else if (mRecData[0] == (byte) 0x8E
									&& mRecData[1] == (byte) 0x10) {
								isVerify = false;
								DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x63,
										null);
								disconnect();
								return;
							} else if (mRecData[0] == (byte) 0x8E
									&& mRecData[1] == (byte) 0xFF) {
								isVerify = false;
								DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x64,
										null);
								disconnect();
								return;
							} else {
								isVerify = false;
								DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x62,
										null);
								disconnect();
								return;
							}

						}
					} else {
						DealTranHandleMSG(SUN_DATA_RECMSG, mOK, null);
					}
				}
			} else {
				// Gaps remain: the missing indices go out as a 0x0C frame, and isDrop makes the
				// timer repeat that request.
				isDrop = true;
				byte[] mACK = new byte[a];
				System.arraycopy(mTempACK, 0, mACK, 0, mACK.length);
				SendFrameData(mACK, 0x0C);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recomputes the check over the first nRecLen-2 bytes and compares it with the two bytes
	 * stored after them. An nRecLen below 2 gives a negative array size, which the catch in
	 * CheckDataIntegrity absorbs.
	 */
	private boolean CheckREC() {
		boolean bResult = false;

		byte[] mCheckData;
		int nDataLen = nRecLen - 2;
		byte[] mTempRecData = new byte[nDataLen];
		System.arraycopy(mRecData, 0, mTempRecData, 0, nDataLen);
		mCheckData = GetCheck(mTempRecData);
		if ((mCheckData[0] == mRecData[nDataLen])
				&& (mCheckData[1] == mRecData[nDataLen + 1]))
			bResult = true;

		return bResult;
	}

	/**
	 * Byte 0 is the byte-wise sum wrapping at 256 and byte 1 is the XOR of all bytes:
	 * {0x01,0x02,0x03} gives {0x06,0x00}, and an empty array gives {0,0}.
	 */
	private byte[] GetCheck(byte[] inData) {
		byte[] mCheck = new byte[2];
		for (int i = 0; i < inData.length; i++) {
			mCheck[0] += inData[i];
			mCheck[1] ^= inData[i];
		}
		return mCheck;
	}

	/**
	 * Resend the data from the first bag when the target reports that the
	 * data we sent was damaged.
	 */
	private void SendForCheck() {
		// Restarts from bag 0 on a worker thread and spends one of nReAllSend; once the budget is
		// spent, status 0x76 ends the transfer.
		nSendIndex = 0;
		isSend = true;
		if (nReAllSend <= 0) {
			DealTranHandleMSG(SUN_DATA_SENDMSG, 0x76, null);
		} else {
			new Thread() {
				public void run() {
					nReAllSend--;
					SendSingleData(mTempPara[0]);
				}
			}.start();
		}

	}

	/**
	 * Reconnects to the last device after 50 ms on a separate thread; used when the link drops
	 * with a non-success status.
	 */
	private void ConnSync() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(50);
					connect(mTempDevice.getAddress());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (DeadObjectException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 
	 * @param nTBag
	 *            :Number of bags to wait for, or 99 for the default wait time.
	 */
	private void StartTimeCheck(final int nTBag) {
		// A bag count n gives n*150 ms and replaces any running check. 99 gives 5000 ms but leaves
		// an already scheduled check untouched, along with its captured wait.
		long nSleepTime;
		if (nTBag == 99) {
			nSleepTime = TIME_WAIT;
		} else {
			nSleepTime = nTBag * TIME_REC_SINGLE;
			StopTimeCheck();
		}

		if (handler_Time == null) {
			handler_Time = new Handler(getApplication().getMainLooper());
			runnable_Time = new Runnable() {

				@Override
				public void run() {
					Long nTime;

					try {
						// Acts only while a transfer is active and the reply is not complete. If
						// the silence is shorter than the wait, the check reposts itself;
						// otherwise the cases below decide.
						if (mOK != 0x80 && isTran) {
							nTime = System.currentTimeMillis() - nDueTime;
							if (nTime < nSleepTime) {
								handler_Time
										.postDelayed(this, nSleepTime);
							} else {

								isKeep = false;
								if (!isKeep) {
									byte[] bTime = BLECommon
											.longToByteArray(nTime);
									// Before verification, a timeout reports 0x82 with the elapsed
									// milliseconds as bytes, then disconnects.
									if (!isVerify) {
										DealTranHandleMSG(SUN_DATA_RECMSG, 0x82,
												bTime);
										disconnect();
									} else if (isDrop) {
										if (nRecSend > 0) {
											CheckDataIntegrity(nBag);
											nRecSend--;
										} else {
											DealTranHandleMSG(SUN_DATA_RECMSG,
													0x82, bTime);
										}
									} else {

										// If no bag of the reply has arrived, the result is a
										// plain timeout; if bags arrived but the reply is not
										// accepted, the integrity check runs again.
										if (nBag == 0) {
											DealTranHandleMSG(SUN_DATA_RECMSG,
													0x82, bTime);
										} else if (mOK == 0) {
											CheckDataIntegrity(nBag);
										}

										handler_Time
												.postDelayed(this, nSleepTime);
									}
								}
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (DeadObjectException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};
			handler_Time.postDelayed(runnable_Time, nSleepTime);
		}
	}

	/**
	 * Nulling the handler lets the next StartTimeCheck create a fresh runnable with its own wait.
	 */
	private void StopTimeCheck() {
		if (runnable_Time != null) {
			handler_Time.removeCallbacks(runnable_Time);
			runnable_Time = null;
			handler_Time = null;
		}
	}

	/**
	 * Used when the expected service or characteristic is absent; it drops the link and marks it
	 * disconnected without waiting for the callback.
	 */
	private void DeviceNotSupport() {
		try {

			disconnect();
			mConnectionState = STATE_DISCONNECTED;
			broadcastUpdate(SUN_DISCONNECT_MSG);
		} catch (DeadObjectException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 * 
	 * @param characteristic
	 *            Characteristic to act on.
	 * @param enabled
	 *            If true, enable notification. False otherwise.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

	}

	/**
	 * The value arrives in onCharacteristicRead, which forwards it only when isCASIM is false.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);

	}

	/**
	 * Implements callback methods for GATT events that the app cares about. For
	 * example, connection change and services discovered.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				String intentAction = SUN_CONNECT_MSG;
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				Log.i(TAG,
						"Attempting to start service discovery:"
								+ mBluetoothGatt.discoverServices());
				
				// isDisErr was set by an abnormal drop, so the reconnect is reported with verify
				// status 0x61.
				if (isDisErr){
					DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x61, null);
					isDisErr = false;
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A clean disconnect is broadcast; any other status schedules a reconnect to
				// mTempDevice.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					String intentAction = SUN_DISCONNECT_MSG;
					mConnectionState = STATE_DISCONNECTED;
					Log.i(TAG, "Disconnected from GATT server.");
					broadcastUpdate(intentAction);
				}else{
					ConnSync();
					isDisErr = true;
				}
				// Either way the current transfer is abandoned, so Transmit can start again.
				isTran = false;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(SUN_DISCOVERED_MSG);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// In raw mode the read value is forwarded; otherwise it is ignored.
			if(!isCASIM&&bleDeviceCallback != null)
				bleDeviceCallback.bleDataCallback(gatt, characteristic.getValue(), status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			 if(!isCASIM&&bleDeviceCallback != null)bleDeviceCallback.bleDataCallback(gatt, characteristic.getValue(), BluetoothGatt.GATT_SUCCESS);
			 else{
				 try {

						// The 2-byte header is parsed as [0] single-frame flag, [1] total bags,
						// [2] bag index, [3] command, [4] payload length; shorter values are
						// ignored.
						byte[] mOut = characteristic.getValue();
						if (mOut == null || mOut.length < 2) {
							return;
						}

						byte[] mReceiveHead = new byte[2];
						System.arraycopy(mOut, 0, mReceiveHead, 0, 2);
						int[] mRecPara = BLECommon.OperReceiveHead(mReceiveHead);
						DealTranHandleMSG(SUN_AVAILABLE_MSG, 1, mOut);
						// Frames are processed only during a transfer, except command 0x14, which
						// is handled at any time; each frame pushes the timeout back.
						if (isTran || mRecPara[3] == 0x14) {
							nDueTime = System.currentTimeMillis();
							if (mRecPara[0] == 1) {
								// 0x10 stops sending. A zero first payload byte sets isKeep;
								// otherwise up to 2 payload bytes are reported with 0x83, which
								// ends the transfer.
								if (mRecPara[3] == 0x10) {
									isSend = false;
									if (mOut[2] == 0) {
										isKeep = true;
									} else {
										byte[] mKeepData = new byte[2];
										if (mRecPara[4] < 0
												|| mRecPara[4] > mKeepData.length
												|| mRecPara[4] > mOut.length - 2) {
											return;
										}
										System.arraycopy(mOut, 2, mKeepData, 0,
												mRecPara[4]);
										isKeep = false;
										nRecLen = mRecPara[4];
										DealTranHandleMSG(SUN_DATA_RECMSG, 0x83,
												mKeepData);
									}
								} else if (mRecPara[3] == 0x14) {
									disconnect();
									DealTranHandleMSG(SUN_DATA_VERIFYMSG, 0x65,
											null);
								} else if (mRecPara[3] == 0x04) {
									SendForCheck();
								} else if (isSend) {
									if (mRecPara[4] < 0
											|| mRecPara[4] > mReceiveHead.length
											|| mRecPara[4] > mOut.length - 2) {
										return;
									}
									System.arraycopy(mOut, 2, mReceiveHead, 0,
											mRecPara[4]);
									if (Arrays.equals(mReceiveHead, mHead)) {
										switch (mTempPara[3]) {
										// The echo of a 0x0C missing-bag list means the device
										// will resend that many bags, so the wait is 150 ms per
										// bag.
										case 0x0C:
											isSend = false;
											StartTimeCheck(mTempPara[4]);
											break;
										default:
											isDrop = false;
											if (mTempPara[0] == 1
													|| nSendIndex == mTempPara[1] - 1) {
												isSend = false;
												DealTranHandleMSG(
														SUN_DATA_SENDMSG, 0x70,
														mData);
												break;
											} else {
												nSendIndex++;
												new Thread() {
													@Override
													public void run() {
														SendSingleData(mTempPara[0]);
													}
												}.start();
												break;
											}
										}
									}
								}
							} else {
								// Data bag: the checks drop any frame whose index, total or length
								// would step outside mTempAcceptBag or the 260-byte mRecData, or
								// whose total differs from the reply being collected.
								isKeep = false;
								int nTotalBag = mRecPara[1];
								int nRecIndex = mRecPara[2];
								int nPartLen = mRecPara[4];
								if (nTotalBag <= 0 || nRecIndex < 0
										|| nRecIndex >= nTotalBag
										|| (isCheck && (mTempAcceptBag == null
												|| nTotalBag != mTempAcceptBag.length))
										|| nPartLen < 0
										|| nPartLen > mOut.length - 2
										|| (long) nRecIndex * SUN_SINGLE_DATALEN
												+ nPartLen > mRecData.length
										|| ((!isCheck || mTempAcceptBag[nRecIndex] == 0)
												&& nRecLen + mOut.length - 2 > mRecData.length)) {
									return;
								}
								nBag = nTotalBag;

								// The first bag of a reply fixes its bag count and resets mOK.
								if (!isCheck) {
									mOK = 0x00;
									mTempAcceptBag = new byte[nBag];
									isCheck = true;
								}

								int nPosIndex = nRecIndex * SUN_SINGLE_DATALEN;
								System.arraycopy(mOut, 2, mRecData, nPosIndex,
										mRecPara[4]);
								// nRecLen grows only on a bag's first arrival, so a resent
								// duplicate overwrites its data without being counted twice; bag 2
								// with 18 bytes lands at offset 36.
								if (mTempAcceptBag[nRecIndex] == 0) {
									nRecLen += mOut.length - 2;
									nRecSend = 3;
								}
								mTempAcceptBag[nRecIndex] = 1;
								// Integrity is checked when the last-numbered bag arrives, even if
								// earlier ones are still missing.
								if (nRecIndex == nBag - 1)
									CheckDataIntegrity(nBag);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
			 }

		}
			

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// In raw mode descriptor values are forwarded with status 0; otherwise they are
			// ignored.
			if(!isCASIM&&bleDeviceCallback != null)bleDeviceCallback.bleDataCallback(gatt, descriptor.getValue(), 0);
		}
	};
}
