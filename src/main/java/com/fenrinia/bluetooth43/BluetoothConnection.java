/*
 * Keeps one shared object that binds the Bluetooth client service, listens for its status
 * broadcasts and turns them into broadcasts for the rest of the app. service_init binds the
 * service and registers SUNStatusChangeReceiver. The binding callback then stores mService, and
 * the receiver sends each action to one of the Deal* handlers. Verification status 96 builds the
 * card API objects from the current mService. Disconnects, Bluetooth switching off and some error
 * codes tear the binding down and rebuild it through ResetService. Results reach listeners as
 * ACTION_RECEIVE_DATA intents that carry a two-string array: a status code, then a payload or
 * message.
 */
package com.fenrinia.bluetooth43;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.util.Log;

import com.mirotra.operator.base.BleDeviceCallback;
import com.mirotra.operator.base.DataSave;

public class BluetoothConnection {
    /**
     * Card API objects, null until verification reports status 96. Each is built from the mService
     * current at that moment and is built again only on the next status 96.
     */
    public SimCAAPI caAPI;
    public Sim4kApi sim4kAPI;
    public SimSunfareApi sunfareAPI;
    public SimPhonesApi simPhonesAPI;
    public SimPhones2Api simPhones2API;
    /**
     * Created in onServiceConnected on every binding.
     */
    public VerifyDevApi verifyAPI;
    public BluetoothAdapter mBtAdapter;
    public SunwardtelClientService mService;
    public BluetoothDevice mDevice;
    public boolean isCASIM;
    /**
     * Set true only by verification status 96. Cleared by a disconnect, pairing and password
     * errors, a mode change, an unsupported device, Bluetooth switching off and ResetService.
     */
    public boolean isConnect;
    //验证信息（密钥，UUID）
    public String strVerifyCode, strVerifyUUID;
    protected String safekey;
    private String TAG;
    private Context context;

    /**
     * isCASIM comes from the argument and is handed to the service in onServiceConnected; mService
     * stays null until the binding connects.
     */
    private BluetoothConnection(Context context, boolean isCASIM) {
        TAG = "Android 4.3 bluetooth";                //log情况
        mService = null;
        this.isCASIM = true;
        this.isCASIM = isCASIM;
        this.context = context;
    }

    /**
     * Lazily creates the single instance held in conn. Later calls return it unchanged and ignore
     * their arguments, so the first caller's context is used for every broadcast and binding.
     */
    public static BluetoothConnection getInstance(Context context, boolean isCASIM) {
        if (conn == null)
            conn = new BluetoothConnection(context, isCASIM);
        return conn;
    }

    /**
     * Handles SUN_DATA_VERIFYMSG by its status extra, which defaults to 0 and so reaches the
     * default branch when absent. Codes 96, 98, 99 and 100 report to listeners as a code/message
     * pair, 97 only logs, and 101 signals a mode change and rebuilds the service.
     */
    private void DealVerifyData(Intent mintent) {
        int nReturn = mintent.getIntExtra(SunwardtelClientService.SUN_VALUE_STATUS, 0);

        switch (nReturn) {
            case 96:      //验证通过，初始化各接口
            {
                byte[] mDevInfo = mintent.getByteArrayExtra(SunwardtelClientService.SUN_VALUE_BYTES);

                isConnect = true;

                // Byte 3 of the device info is the card type, stored in DataSave and passed to
                // SimPhones2Api; the array must hold at least four bytes or this throws.
                byte cardType = (byte) (mDevInfo[3] & 0xff);
                DataSave.getInstance().cardType = cardType;
                caAPI = new SimCAAPI(mService);
                sim4kAPI = new Sim4kApi(mService);
                sunfareAPI = new SimSunfareApi(mService);
                simPhonesAPI = new SimPhonesApi(mService);
                simPhones2API = new SimPhones2Api(mService, cardType);
                // Success is reported in the same shape as a card response: status word 9000 with
                // the text success.
                Intent tIntent = new Intent(GlobalConfig.ACTION_RECEIVE_DATA);
                String[] sw = new String[2];
                sw[0] = "9000";
                sw[1] = "success";
                tIntent.putExtra("receiveData", sw);
                context.sendBroadcast(tIntent);
            }
            break;
            case 97:
                Log.i("info", "设备连接成功!");
                break;
            case 98:
                Log.i("info", "配对码错误，绑定失败");
                isConnect = false;
                Intent pairCodeIntent = new Intent(GlobalConfig.ACTION_RECEIVE_DATA);
                String[] pairCodeSw = new String[2];
                pairCodeSw[0] = "0x62";
                pairCodeSw[1] = "配对码错误，绑定失败";
                pairCodeIntent.putExtra("receiveData", pairCodeSw);
                context.sendBroadcast(pairCodeIntent);
                break;
            case 99:
                // Unlike codes 98 and 100, this failure leaves isConnect unchanged.
                Log.i("info", "随机数验证失败,需重新绑定!");
                Intent randomIntent = new Intent(GlobalConfig.ACTION_RECEIVE_DATA);
                String[] randomSw = new String[2];
                randomSw[0] = "0x63";
                randomSw[1] = "随机数验证失败,需重新绑定!";
                randomIntent.putExtra("receiveData", randomSw);
                context.sendBroadcast(randomIntent);
                break;
            case 100:
                Log.i("info", "连接密码尚未设置，请到系统STK菜单中设置!");
                isConnect = false;

                Intent passwordIntent = new Intent(GlobalConfig.ACTION_RECEIVE_DATA);
                String[] passwordSw = new String[2];
                passwordSw[0] = "0x64";
                passwordSw[1] = "连接密码尚未设置，请到系统STK菜单中设置!";
                passwordIntent.putExtra("receiveData", passwordSw);
                context.sendBroadcast(passwordIntent);
                break;
            case 101:
                Log.i("info", "当前转变工作模式，蓝牙断开，恢复请手动连接!");
                isConnect = false;
                Intent mIntent = new Intent();
                mIntent.setAction(GlobalConfig.ACTION_CHANGE_MODE);
                context.sendBroadcast(mIntent);
                // Runs after the broadcast, so listeners learn of the mode change before the
                // binding is torn down and rebuilt.
                ResetService();
                break;
            default:
                break;
        }
    }

    /**
     * Reports a disconnect to listeners as status 0 with a text message.
     */
    private void DealDeviceDisconnect() {
        Intent intent = new Intent();
        intent.setAction(GlobalConfig.ACTION_RECEIVE_DATA);
        String[] sw = new String[2];
        sw[0] = "0";
        sw[1] = "设备断开";
        intent.putExtra("receiveData", sw);
        context.sendBroadcast(intent);
    }

    /**
     * Handles SUN_DATA_SENDMSG. Codes 113 and 114 have no break, so each logs its own line and
     * falls through to 115, and all three send ACTION_RECEIVE_ERROR. Code 116 first rebuilds the
     * service and then sends the same error.
     */
    private void DealSendData(Intent mintent) {
        int nReturn = mintent.getIntExtra(SunwardtelClientService.SUN_VALUE_STATUS, 0);
        switch (nReturn) {
            case 113:
                Log.i("info", "设备为空!");
            case 114:
                Log.i("info", "服务为空!");
            case 115:
                Log.i("info", "数据发送失败!");
                Intent intent = new Intent(GlobalConfig.ACTION_RECEIVE_ERROR);
                context.sendBroadcast(intent);
                break;
            case 116:
                ResetService();
                Intent target = new Intent(GlobalConfig.ACTION_RECEIVE_ERROR);
                context.sendBroadcast(target);
                break;
            default:
                break;
        }
    }

    /**
     * For status 128, pulls the pending response out of the service and broadcasts it; any other
     * status does nothing.
     */
    private void DealData(Intent mintent) {
        int nReturn;
        nReturn = mintent.getIntExtra(SunwardtelClientService.SUN_VALUE_STATUS, 0);
        switch (nReturn) {
            case 128: //接收数据
                // The service is null between ResetService and the next onServiceConnected.
                if (mService == null)
                    break;
                BLECommon bc = new BLECommon(context.getApplicationContext());
                // ReceiveData fills this 260-byte buffer and sets OutDataLen to the number of
                // bytes read.
                BLECommon.ClsOutData_S OutData = bc.new ClsOutData_S(260);
                mService.ReceiveData(OutData);
                int nDataLen = OutData.OutDataLen;
                // An empty read sends no broadcast at all.
                if (nDataLen == 0) {
                    Log.d("DealData", "nDataLen == 0");
                    return;
                }
                String strRet = null;
                byte[] sw = new byte[2];
                // The last two bytes are the status word and the rest is the payload. For nDataLen
                // 5, bytes 0 to 2 become the hex payload and bytes 3 and 4 the status word. With 1
                // or 2 bytes, the first two buffer bytes are taken as the status word and the
                // payload stays null.
                if (nDataLen > 2) {
                    int recvdatalen = nDataLen - 2;
                    byte[] recvdata = new byte[recvdatalen];

                    System.arraycopy(OutData.OutData, 0, recvdata, 0, recvdatalen);

                    strRet = BLECommon.bytesToHexString(recvdata);

                    System.arraycopy(OutData.OutData, nDataLen - 2, sw, 0, 2);
                } else {
                    sw[0] = OutData.OutData[0];
                    sw[1] = OutData.OutData[1];
                }

                String sw_str = BLECommon.bytesToHexString(sw);
                Log.i("sw", sw_str);

                // Listeners get the pair of status-word hex and payload hex (or null) under
                // receiveData.
                Intent intent = new Intent(GlobalConfig.ACTION_RECEIVE_DATA);
                String[] retArray = new String[2];
                retArray[0] = BLECommon.bytesToHexString(sw);
                retArray[1] = strRet;
                intent.putExtra("receiveData", retArray);
                context.sendBroadcast(intent);
            // Case 128 reaches here without a break, which only leads to the break below.
            default:

                break;
        }
    }

    /**
     * Closes any existing service, binds SunwardtelClientService with BIND_AUTO_CREATE and
     * registers the status receiver. Binding is asynchronous: mService is set later in
     * onServiceConnected, so on a first call it is still null when this returns. Any exception,
     * such as a missing BluetoothManager, is printed, and the remaining steps are skipped.
     */
    public void service_init() {
        try {
            if (mService != null)
                mService.close();
            BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBtAdapter = mBluetoothManager.getAdapter();
            Intent bindIntent = new Intent(context, SunwardtelClientService.class);
            Log.i("绑定服务并创建", context.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE) + "");
            // Only this app's and the system's broadcasts reach it, as in MiroTraManagerImpl.registeActivity.
            GlobalConfig.registerAppReceiver(context, SUNStatusChangeReceiver, makeSUNUpdateIntentFilter());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the service's connection, discovery, data and verification actions, plus the system
     * adapter state change.
     */
    private static IntentFilter makeSUNUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SunwardtelClientService.SUN_CONNECT_MSG);
        intentFilter.addAction(SunwardtelClientService.SUN_DISCONNECT_MSG);
        intentFilter.addAction(SunwardtelClientService.SUN_DISCOVERED_MSG);
        intentFilter.addAction(SunwardtelClientService.SUN_AVAILABLE_MSG);
        intentFilter.addAction(SunwardtelClientService.SUN_DEVICE_DOES_NOT_SUPPORT_MSG);
        intentFilter.addAction(SunwardtelClientService.SUN_DATA_RECMSG);
        intentFilter.addAction(SunwardtelClientService.SUN_DATA_SENDMSG);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(SunwardtelClientService.SUN_DATA_VERIFYMSG);
        return intentFilter;
    }

    /**
     * Tears the binding down and builds it again; does nothing while mService is null. The order
     * matters. The service is disconnected and closed before it is unbound. The receiver is
     * unregistered before service_init registers it again. mService is nulled so that service_init
     * does not close it a second time. An exception at any step stops the ones after it, so the
     * receiver or binding may stay as they were.
     */
    public void ResetService() {
        if (mService != null) {
            try {
                mService.disconnect();
                mService.close();
                isConnect = false;
                context.unbindService(mServiceConnection);
                mService.stopSelf();
                mService = null;
                context.unregisterReceiver(SUNStatusChangeReceiver);
                service_init();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both methods delegate to the bound service, so they need mService to be set, that is, to be
     * called after onServiceConnected.
     */
    public BleDeviceCallback getBleDeviceCallback() {
        return mService.getBleDeviceCallback();
    }

    public void setBleDeviceCallback(BleDeviceCallback c) {
        mService.setBleDeviceCallback(c);
    }

    /**
     * Receives the service object from the local binder once binding completes.
     */
    public ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((SunwardtelClientService.LocalBinder) rawBinder).getService();
            // The CA SIM flag is handed over before initialize runs.
            mService.setCASIM(isCASIM);
            Log.i(TAG, "onServiceConnected mService= " + mService);
            try {
                if (!mService.initialize()) {
                    Log.e(TAG, "Unable to initialize Bluetooth");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Created even when initialize returns false or throws.
            verifyAPI = new VerifyDevApi(mService);
        }

        // Only clears the reference; the receiver stays registered.
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    /**
     * The single instance returned by getInstance.
     */
    private static BluetoothConnection conn;
    /**
     * Sends each service or system broadcast to its handler. Each action is tested by its own if,
     * and at most one of them matches a given intent.
     */
    public BroadcastReceiver SUNStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(SunwardtelClientService.SUN_CONNECT_MSG)) {
                Log.i("receiver", "设备连接上的广播");
            }

            if (action.equals(SunwardtelClientService.SUN_DISCONNECT_MSG)) {
                Log.i("info", "设备断开的广播");
                isConnect = false;
                DealDeviceDisconnect();
            }

            // Once services are discovered, notifications are enabled so that responses can
            // arrive. Listeners are then told success as 9000 whether or not enabling worked.
            if (action.equals(SunwardtelClientService.SUN_DISCOVERED_MSG)) {
                try {
                    Log.i("开启notify", mService.enableRECNotification() + "");
                } catch (Exception e) {
                    Log.i("msg", "捕捉到错误");
                    e.printStackTrace();
                }
                Intent tIntent = new Intent(GlobalConfig.ACTION_RECEIVE_DATA);
                String[] sw = new String[2];
                sw[0] = "9000";
                sw[1] = "success";
                tIntent.putExtra("receiveData", sw);
                context.sendBroadcast(tIntent);
            }

            if (action.equals(SunwardtelClientService.SUN_AVAILABLE_MSG)) {
            }

            // A device without the UART service is disconnected and marked not connected, with no
            // broadcast to listeners.
            if (action.equals(SunwardtelClientService.SUN_DEVICE_DOES_NOT_SUPPORT_MSG)) {
                Log.i(TAG, "Device doesn't support UART. Disconnecting");
                try {
                    mService.disconnect();
                } catch (DeadObjectException d) {
                    d.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isConnect = false;
            }

            if (action.equals(SunwardtelClientService.SUN_DATA_SENDMSG)) {
                DealSendData(intent);
            }

            if (action.equals(SunwardtelClientService.SUN_DATA_RECMSG)) {
                DealData(intent);
            }

            if (action.equals(SunwardtelClientService.SUN_DATA_VERIFYMSG)) {
                DealVerifyData(intent);
            }
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                Log.i("receiver", "设备连接状态变化");
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields Integer.MIN_VALUE, which matches neither state below.
                int t = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                Log.d(TAG, "BluetoothAdapter.ACTION_STATE_CHANGEDstate is" + t);
                Log.i("receiver", "系统蓝牙状态变化");

                // When Bluetooth switches off, listeners are told through ACTION_USER_STOPBLE, and
                // the service binding is then rebuilt.
                if (t == BluetoothAdapter.STATE_OFF)// 系统蓝牙已关闭
                {
                    isConnect = false;
                    Intent stopIntent = new Intent(GlobalConfig.ACTION_USER_STOPBLE);
                    context.sendBroadcast(stopIntent);
                    ResetService();
                }
                if (t == BluetoothAdapter.STATE_ON)// 系统蓝牙已开启
                {
                    context.sendBroadcast(new Intent(GlobalConfig.ACTION_SYSTEM_BLUETOOTH_ALREADY));
                }
            }
        }
    };
}
