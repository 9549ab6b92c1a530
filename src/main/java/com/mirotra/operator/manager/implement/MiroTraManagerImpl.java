/*
 * Runs the app's card-reader commands over one shared BluetoothConnection. Each constructor first
 * loads broadcast action names from the "actions" asset into static fields of
 * SunwardtelClientService and GlobalConfig, then gets and initialises the connection and reads the
 * saved Bluetooth data. Activities register and unregister; the first registration installs a
 * broadcast receiver and, if enabled, a Home-key watcher, and an empty list removes them again.
 * Many get…Task methods return null while bConn.isConnect is false and otherwise build a Task
 * through TaskFactory; doTask runs it and remembers it so stopTask can halt it. A change-mode
 * broadcast starts a BLE scan that reconnects to the saved device, verifies it and selects the
 * card.
 */
package com.mirotra.operator.manager.implement;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mirotra.operator.base.BaseActivity;
import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseFlash;
import com.mirotra.operator.base.BaseKeyData;
import com.mirotra.operator.base.BaseUserStopBLE;
import com.mirotra.operator.base.HomeWatcher;
import com.mirotra.operator.baseimpl.Task;
import com.mirotra.operator.baseimpl.TaskFactory;
import com.mirotra.operator.manager.MiroTraManager;
import com.fenrinia.bluetooth43.BluetoothConnection;
import com.fenrinia.bluetooth43.FileOperation;
import com.fenrinia.bluetooth43.GlobalConfig;
import com.fenrinia.bluetooth43.SunwardtelClientService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 管理类,处理所有的命令
 */
public class MiroTraManagerImpl extends MiroTraManager {

    private Context context;// 程序可操作上下文环境
    /**
     * Called only when an ACTION_USER_STOPBLE broadcast arrives; it stays null unless a
     * constructor taking a BaseUserStopBLE was used, and then the broadcast is ignored.
     */
    public BaseUserStopBLE doStopBLE;
    /**
     * Receives checkStatus(context, cla[1]) after the automatic card selection in searchBluetooth
     * succeeds; it is null, and that step is skipped, unless a constructor taking a BaseFlash was
     * used.
     */
    public BaseFlash flash;
    /**
     * Registered activities, with at most one per component name; the list growing to one entry or
     * shrinking to zero is what installs or removes the receiver and watcher.
     */
    private ArrayList<Activity> acts;
    /**
     * Only set when isWatch is true at the first registration, so it can be null in
     * unregisteActivity and exit.
     */
    private HomeWatcher watcher;

    /**
     * Created anew each time the activity list goes from empty to one entry.
     */
    private FlashCardReceiver receiver;
    /**
     * Map read through FileOperation; searchBluetooth uses its "address" and "verify_code"
     * entries. It is read again on every change-mode broadcast, so it follows changes to the saved
     * data.
     */
    private HashMap<String, String> bluetoothData;

    /**
     * The last task passed to doTask; stopTask acts on it, and it is never cleared.
     */
    private Task currentTask;

    /**
     * isCASIM is passed to BluetoothConnection.getInstance; the other constructors always pass
     * true. bConn is not declared here, so it is a field inherited from MiroTraManager.
     */
    public MiroTraManagerImpl(Context context, boolean isCASIM) {
        // initAction runs first, so the static action names are already assigned when getInstance
        // and service_init are called.
        initAction(context);
        this.context = context;
        acts = new ArrayList<Activity>();

        bConn = BluetoothConnection.getInstance(context, isCASIM);
        bConn.service_init();
        bluetoothData = FileOperation.readBluetoothData();
    }

    /**
     * Same setup as the other constructors, plus the stop-BLE handler; flash stays null.
     */
    public MiroTraManagerImpl(Context context, BaseUserStopBLE stopBLE) {
        initAction(context);
        this.doStopBLE = stopBLE;
        this.context = context;
        acts = new ArrayList<Activity>();

        bConn = BluetoothConnection.getInstance(context, true);
        bConn.service_init();
        bluetoothData = FileOperation.readBluetoothData();
    }

    /**
     * Same setup, plus the flash handler used after automatic card selection; doStopBLE stays
     * null.
     */
    public MiroTraManagerImpl(Context context, BaseFlash flash) {
        initAction(context);
        this.context = context;
        this.flash = flash;
        acts = new ArrayList<Activity>();

        bConn = BluetoothConnection.getInstance(context, true);
        bConn.service_init();
        bluetoothData = FileOperation.readBluetoothData();
    }

    /**
     * Sets both handlers; otherwise identical to the other constructors.
     */
    public MiroTraManagerImpl(Context context, BaseFlash flash, BaseUserStopBLE stopBLE) {
        initAction(context);
        this.doStopBLE = stopBLE;
        this.context = context;
        this.flash = flash;
        acts = new ArrayList<Activity>();

        bConn = BluetoothConnection.getInstance(context, true);
        bConn.service_init();
        bluetoothData = FileOperation.readBluetoothData();
    }


    /**
     * 从assets中的actions文件读取广播action名称
     *
     * @param context
     */
    private void initAction(Context context) {
        // The asset must hold one JSON object whose keys match the names of the static fields
        // assigned below.
        try {
            InputStream is = context.getAssets().open("actions");
            BufferedInputStream bis = new BufferedInputStream(is);
            StringBuilder sb = new StringBuilder();
            int temp;
            // Each byte read becomes one char, so the text is taken as one byte per character.
            while ((temp = bis.read()) != -1) {
                sb.append((char) temp);
            }
            bis.close();
            Log.i("Actions", sb.toString());
            // getString throws if a key is absent; fields assigned before the missing key keep
            // their new values and the rest keep their earlier values.
            JSONObject job = new JSONObject(sb.toString());
            SunwardtelClientService.SUN_CONNECT_MSG = job.getString("SUN_CONNECT_MSG");
            SunwardtelClientService.SUN_DISCONNECT_MSG = job.getString("SUN_DISCONNECT_MSG");
            SunwardtelClientService.SUN_DISCOVERED_MSG = job.getString("SUN_DISCOVERED_MSG");
            SunwardtelClientService.SUN_AVAILABLE_MSG = job.getString("SUN_AVAILABLE_MSG");

            SunwardtelClientService.SUN_DATA_EXTRA = job.getString("SUN_DATA_EXTRA");

            SunwardtelClientService.SUN_DEVICE_DOES_NOT_SUPPORT_MSG = job.getString("SUN_DEVICE_DOES_NOT_SUPPORT_MSG");
            SunwardtelClientService.SUN_DATA_SENDMSG = job.getString("SUN_DATA_SENDMSG");
            SunwardtelClientService.SUN_DATA_RECMSG = job.getString("SUN_DATA_RECMSG");
            SunwardtelClientService.SUN_VALUE_STATUS = job.getString("SUN_VALUE_STATUS");
            SunwardtelClientService.SUN_VALUE_BYTES = job.getString("SUN_VALUE_BYTES");
            SunwardtelClientService.SUN_DATA_VERIFYMSG = job.getString("SUN_DATA_VERIFYMSG");


            GlobalConfig.ACTION_RECEIVE_ERROR = job.getString("ACTION_RECEIVE_ERROR");
            GlobalConfig.ACTION_RECEIVE_DATA = job.getString("ACTION_RECEIVE_DATA");
            GlobalConfig.ACTION_CHANGE_MODE = job.getString("ACTION_CHANGE_MODE");
            GlobalConfig.ACTION_ACTIVITY_RETURN_COMMAND = job.getString("ACTION_ACTIVITY_RETURN_COMMAND");
            GlobalConfig.ACTION_USER_STOPBLE = job.getString("ACTION_USER_STOPBLE");
            GlobalConfig.ACTION_SYSTEM_BLUETOOTH_ALREADY = job.getString("ACTION_SYSTEM_BLUETOOTH_ALREADY");
            GlobalConfig.ACTION_SYSTEM_BLUETOOTH_UNAVAIBLE = job.getString("ACTION_SYSTEM_BLUETOOTH_UNAVAIBLE");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 该函数将当前Activity注册到list中来
     * 当Acts的大小为1之时,即第一个Activity已被启动,
     * 此刻注册广播接收者,需要时开始监听Home键
     *
     * @param activity
     */
    @Override
    public void registeActivity(Activity activity) {
        // Comparing by ComponentName means a second instance of an already registered activity
        // class is not added. For example, registering A, then A again, leaves the size at 1, and
        // the receiver is not registered twice.
        for (Activity act : acts) {
            if (act.getComponentName().equals(activity.getComponentName())) {
                return;
            }
        }// 防止注册重复的Activity
        this.acts.add(activity);
        // True only for the first activity after the list was empty, so the receiver and watcher
        // are set up once per such cycle.
        if (acts.size() == 1) {
            receiver = new FlashCardReceiver();
            IntentFilter filter = new IntentFilter();
            // These three actions are exactly the ones FlashCardReceiver handles.
            filter.addAction(GlobalConfig.ACTION_CHANGE_MODE);
            filter.addAction(GlobalConfig.ACTION_ACTIVITY_RETURN_COMMAND);
            filter.addAction(GlobalConfig.ACTION_USER_STOPBLE);

            // From Android 13 a receiver registered at runtime must declare whether it is
            // exported; NOT_EXPORTED limits it to broadcasts from this app. Before 13 the same is
            // had with the app's signature-level permission, which only this app holds.
            GlobalConfig.registerAppReceiver(activity.getApplicationContext(), receiver, filter);
            // isWatch is not declared in this class, so it comes from MiroTraManager.
            if (isWatch) {
                Log.i("注册常驻广播", "true");
                watcher = HomeWatcher.getInstance(context.getApplicationContext());
                watcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                    @Override
                    public void onHomePressed() {
                        // A Home press resets the Bluetooth service.
                        bConn.ResetService();
                    }

                    @Override
                    public void onHomeLongPressed() {

                    }
                });
                // The watcher is started with the application context, matching the context used
                // later in stopWatch.
                watcher.startWatch(activity.getApplicationContext());
            }
        }
    }

    /**
     * 该函数将当前Activity从Activity列表中清除，如果是最后一个Activity
     * 则该注册一些广播的应用，则要取消注册了
     *
     * @param activity
     */
    @Override
    public void unregisteActivity(Activity activity) {
        // The registered entry with the same component name is removed, which need not be the same
        // object that was passed in.
        Activity index = null;
        for (Activity act : acts) {
            if (act.getComponentName().equals(activity.getComponentName())) {
                index = act;
                break;
            }
        }
        if (index != null) {
            acts.remove(index);
        }
        // This also runs when the activity was never registered and the list is already empty. It
        // unregisters the receiver, resets the Bluetooth service and stops the watcher if there is
        // one.
        if (acts.size() == 0) {
            Log.i("注销常驻广播", "程序退出");
            activity.getApplicationContext().unregisterReceiver(receiver);
            bConn.ResetService();
            if (watcher != null) {
                watcher.stopWatch(activity.getApplicationContext());
            }
        }
    }

    /**
     * 执行(Task)
     *
     * @param task
     */
    @Override
    public void doTask(Task task) {
        // Null is ignored, and many factory methods here return null while disconnected, so
        // doTask(getXxxTask(...)) does nothing when there is no connection.
        if (task != null) {
            currentTask = task;
            task.execute();
        }
    }

    /**
     * 创建硬件重置的任务
     *
     * @return
     */
    @Override
    public Task getDisconnectResetTask() {
        // Built without a connection check, so a reset can be requested whether or not a device is
        // connected.
        return TaskFactory.getDisconnectResetTask(bConn);
    }

    /**
     * Returns null when not connected; callers must check for null or hand the result straight to
     * doTask.
     */
    @Override
    public Task getInitUserTask(Context context, String Random, String CardID, byte[] Key, byte Appid, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getInitUserTask(bConn, context, Random, CardID, Key, Appid, callbacks);
    }

    @Override
    public Task getWriteResAndStatusTask(Context context, String response, byte[] Key, byte Appid, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getWriteResAndStatusTask(bConn, context, response, Key, Appid, callbacks);
    }


    @Override
    public Task getOpenApplicationTask(Context context, byte[] Key, byte APPID, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getOpenApplicationTask(bConn, context, APPID, Key, callbacks);
    }


    @Override
    public Task getCheckBillTask(Context context, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        // The section key comes from getSectionkey(), which is inherited, rather than from the
        // caller.
        return TaskFactory.getCheckBillTask(bConn, context, getSectionkey(), callbacks);
    }

    /**
     * 中途停止任务
     */
    @Override
    public void stopTask() {
        if (currentTask != null) {
            // Setting stepCount to -1 is how a running Task is told to stop; the stepping itself
            // happens inside Task, and currentTask still refers to the stopped task afterwards.
            currentTask.stepCount = -1;
        }
    }

    /**
     * 从第一步连接开始
     *
     * @param context
     * @param address
     * @param callbacks
     * @return
     */
    @Override
    public Task getConnectTask(Context context, String address, ArrayList<BaseCallback> callbacks) {
        // No connection check, since this task is the one that sets up the connection.
        return TaskFactory.getConnectTask(bConn, context, address, callbacks);
    }

    /**
     * 从校验硬件开始，之前可能连接，也可能已经连接但只是中途想重新校验一次而已
     *
     * @param context
     * @param verifycode
     * @param callbacks
     * @return
     */
    @Override
    public Task getVerifyTask(Context context, String verifycode, ArrayList<BaseCallback> callbacks) {
        // No connection check, so verification can be built whether the device is connected or
        // not.
        return TaskFactory.getVerifyTask(bConn, context, verifycode, callbacks);
    }

    /**
     * 最后一步，可以是登录之前，也可以已经登录成功，但是中途想重新输入一次密码验证
     *
     * @param context
     * @param decode
     * @param callbacks
     * @return
     */
    @Override
    public Task getSecondAuthTask(Context context, byte[] decode, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getSecondAuthTask(bConn, context, decode, callbacks);
    }

    @Override
    public Task getConnectVerifyTask(
            Context context, String address,
            String verifyCode,
            ArrayList<BaseCallback> callbacks) {
        // Combines connecting and verifying in one task; searchBluetooth uses it for automatic
        // reconnection.
        return TaskFactory.getConnectVerifyTask(bConn, context, address, verifyCode, callbacks);
    }

    @Override
    public Task getAuthTask(Context context, String safePassword, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getAuthTask(bConn, context, safePassword, callbacks);
    }

    @Override
    public Task getEnsureLoginTask(Context context, byte[] decode, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getEnsureLoginTask(bConn, context, decode, callbacks);
    }

    /**
     * 从选卡开始
     *
     * @param context
     * @param callbacks
     * @return
     */
    @Override
    public Task getChooseSunfareTask(Context context, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getChooseSunfareTask(bConn, context, callbacks);
    }

    @Override
    public Task getCheckIsOpenTask(Context context, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getCheckIsOpenTask(bConn, context, callbacks);
    }

    @Override
    public Task getStatusTask(Context context, int pos, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        // pos is passed unchanged to TaskFactory.getStatus.
        return TaskFactory.getStatus(bConn, context, pos, callbacks);
    }

    @Override
    public Task getBillInfoAndResponse(Context context, int pos, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getBillInfoAndResponse(bConn, context, pos, callbacks);
    }

    /**
     * Inner class, so it reads and writes the manager's bluetoothData, acts and doStopBLE
     * directly.
     */
    class FlashCardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent data) {
            String action = data.getAction();
            Log.i("info", action);
            // A mode change stops the current task and starts a background thread. After 1.5
            // seconds, if saved data was found, the thread reads the data again and starts an LE
            // scan whose results go to searchBluetooth.
            if (action != null && action.equals(GlobalConfig.ACTION_CHANGE_MODE)) {
                bluetoothData = FileOperation.readBluetoothData();
                // 闪卡开始，则没必要再做别的指令，先停止当前任务
                stopTask();
                new Thread() {
                    public void run() {
                        try {
                            Log.i("info", "2");
                            // This checks the value read on the receiver thread; the map is read
                            // again after the pause, and that second read is what the scan
                            // callback uses.
                            if (bluetoothData != null) {
                                // 这里需要有个sleep暂停
                                Thread.sleep(1500/* 1.5秒 */);
                                // The adapter is fetched again before each scan and stored on
                                // bConn, where the scan callback also uses it.
                                bConn.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                                bluetoothData = FileOperation.readBluetoothData();
                                bConn.mBtAdapter.startLeScan(searchBluetooth);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    ;
                }.start();
            }

            // The intent is forwarded unchanged to each registered activity that is a
            // BaseActivity; other activities are skipped.
            if (action != null && action.equals(GlobalConfig.ACTION_ACTIVITY_RETURN_COMMAND)) {
                // 此处以便实现其他Activity与BaseActivity交流
                for (Activity act : acts) {
                    if (act instanceof BaseActivity) {
                        ((BaseActivity) act).bluetoothReturn(data);
                    }
                }
            }

            // The three checks are separate ifs, but each compares against a different action, so
            // at most one branch runs for a given intent.
            if (action != null && action.equals(GlobalConfig.ACTION_USER_STOPBLE)
                    && doStopBLE != null) {
                doStopBLE.doStopBLE();
            }
        }

    }

    /**
     * 扫描到与已保存地址相同的闪卡时，自动连接并校验，成功后选卡
     */
    public BluetoothAdapter.LeScanCallback searchBluetooth = new BluetoothAdapter.LeScanCallback() {
        // Called for each scan result; only a device whose address equals the saved "address"
        // triggers a connection.
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                Log.i("info", String.valueOf(device.getName()));
                // If bluetoothData is null, get throws, and the catch below stops the scan.
                if (device.getAddress().equals(bluetoothData.get("address"))) {
                    bConn.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Stopping the scan before connecting means later results for the same device
                    // do not start a second connect.
                    bConn.mBtAdapter.stopLeScan(this);
                    ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
                    // The list holds two callbacks: TaskFactory.empty first, then the handler for
                    // the connect-and-verify outcome.
                    callbacks.add(TaskFactory.empty);
                    callbacks.add(new BaseCallback() {
                        @Override
                        public void callback(String action, int pos, String[] cla) {
                            Log.i("msg", "绑定的回调");
                            // A cla[0] of "0" leads to this path: stop the task, reset the
                            // hardware, wait one second, then broadcast ACTION_CHANGE_MODE. That
                            // broadcast re-enters FlashCardReceiver and starts another scan, so
                            // each such outcome begins a new scan-and-connect cycle.
                            if ("0".equals(cla[0])) {
                                stopTask();
                                doTask(getDisconnectResetTask());
                                Log.i("msg", "异常断开1秒后重连");
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                context.sendBroadcast(new Intent(GlobalConfig.ACTION_CHANGE_MODE));// 再来一次
                            } else {
                                // Otherwise the card is selected with two callbacks: the first
                                // does nothing, and the second passes cla[1] to flash.
                                ArrayList<BaseCallback> callbacks = new ArrayList<BaseCallback>();
                                callbacks.add(new BaseCallback() {
                                    @Override
                                    public void callback(String action, int pos, String[] cla) {
                                    }
                                });
                                callbacks.add(new BaseCallback() {
                                    @Override
                                    public void callback(String action, int pos, String[] cla) {
                                        if (flash != null) {
                                            flash.checkStatus(context, cla[1]);
                                        }
                                    }
                                });
                                // getChooseSunfareTask returns null if the connection has dropped,
                                // and doTask then does nothing.
                                doTask(getChooseSunfareTask(context, callbacks));
                            }
                        }
                    });
                    // The saved "verify_code" is sent along with the found device's address.
                    doTask(getConnectVerifyTask(context, device.getAddress(), bluetoothData.get("verify_code"), callbacks));
                }
            } catch (Exception e) {
                // Any exception in the callback ends the scan, so no further results arrive until
                // the next change-mode broadcast.
                bConn.mBtAdapter.stopLeScan(searchBluetooth);
                e.printStackTrace();
            }
        }

    };

    /**
     * Unregisters the receiver and stops the watcher; unlike unregisteActivity, it neither resets
     * the Bluetooth service nor empties the activity list.
     */
    @Override
    public void exit(Context context) {
        Log.i("注销常驻广播", "程序退出");
        context.getApplicationContext().unregisterReceiver(receiver);
        if (watcher != null) {
            watcher.stopWatch(context.getApplicationContext());
        }
    }

    /**
     * Like the other phone-card getters below, it returns null while disconnected.
     */
    @Override
    public Task getClsAndIns(Context cxt, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getPhoneClsIns(bConn, cxt, callbacks);
    }

    @Override
    public Task getPhoneCardId(Context cxt, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        return TaskFactory.getPhoneCardId(bConn, cxt, callbacks);
    }

    @Override
    public Task getPhoneReadAppoint(Context cxt, ArrayList<BaseCallback> callbacks, byte cla, byte ins, int index) {
        if (!bConn.isConnect) {
            return null;
        }
        // The factory takes index before the callbacks, in a different order from this method's
        // parameters.
        return TaskFactory.getPhoneReadIndex(bConn, cxt, cla, ins, index, callbacks);
    }

    @Override
    public Task getPhoneReadAll(Context cxt, byte cla, byte ins, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        // cla and ins are passed through unchanged to TaskFactory.getPhoneReadAll.
        return TaskFactory.getPhoneReadAll(bConn, cxt, cla, ins, callbacks);
    }

    @Override
    public Task getPhoneDelAppoint(Context cxt, byte cla, byte ins, String cardID, int index, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        // The factory takes index before cardID, the reverse of this method's parameter order.
        return TaskFactory.getPhoneDelAppoint(bConn, cxt, cla, ins, index, cardID, callbacks);
    }

    @Override
    public Task getPhoneChangeAppoint(Context cxt, byte cla, byte ins, String cardID, int index, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        // Same argument reordering as the delete task above.
        return TaskFactory.getPhoneChangeAppoint(bConn, cxt, cla, ins, index, cardID, callbacks);
    }

    /**
     * The manager itself, not bConn, is passed to the factory, and there is no connection check.
     */
    @Override
    public Task getEntranceGuardKeySet(MiroTraManager manager, Context cxt, BaseKeyData back) {
        return TaskFactory.getEntranceGuardKeySet(manager, cxt, back);
    }

    @Override
    public Task getEntranceGuardKeyModify(byte[] pmk, boolean first, Context cxt, final int id, final String value, final String name, final byte[] tag, ArrayList<BaseCallback> callbacks) {
        // pmk and first come before bConn in the factory call; no connection check is made here.
        return TaskFactory.getEntranceGuardModify(pmk, first, bConn, cxt, id, value, name, tag, callbacks);
    }

    @Override
    public Task getEntranceGuardKeyDelete(Context cxt, byte[] PMK, ArrayList<BaseCallback> callbacks) {
        // Built without a connection check, like the other entrance-guard tasks.
        return TaskFactory.getEntranceGuardKeyDelete(bConn, cxt, PMK, callbacks);
    }

    @Override
    public Task getEntranceGuardKey(MiroTraManager manager, Context context, BaseKeyData back) {
        // Like getEntranceGuardKeySet, it passes the manager rather than the connection.
        return TaskFactory.getEntranceGuardKey(manager, context, back);
    }

    @Override
    public Task getInitSunfare(Context cxt, byte[] key, BaseCallback callbacks) {
        // Takes a single callback rather than a list, and does not check the connection.
        return TaskFactory.getInitSunfare(bConn, cxt, key, callbacks);
    }

    @Override
    public Task getEntranceGuardKeyResume(Context context, byte[] pmk, ArrayList<BaseCallback> callbacks) {
        return TaskFactory.getEntranceGuardKeyResume(bConn, context, pmk, callbacks);
    }

    @Override
    public Task getPhoneAddNumber(Context context, byte cla, byte ins, byte method, byte[] cardID, byte[] encrypton, byte[] decryption, int index, ArrayList<BaseCallback> callbacks) {
        // The factory takes index before method, so the arguments are reordered here; there is no
        // connection check.
        return TaskFactory.getPhoneAddNumber(bConn, context, cla, ins, index, method, cardID, encrypton, decryption, callbacks);
    }

    @Override
    public Task getIsManagerOrGeneralCardTask(Context context, ArrayList<BaseCallback> callbacks) {
        if (!bConn.isConnect) {
            return null;
        }
        // Returns null while disconnected, like the other guarded getters.
        return TaskFactory.getIsManagerOrGeneralCard(bConn, context, callbacks);
    }
}
