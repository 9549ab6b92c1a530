/*
 * Abstract entry point that holds the Bluetooth connection and declares getters that return Task
 * objects. Every getInstance overload works on one static MiroTraManagerImpl: the first call
 * builds it from that call's arguments, and later calls only adjust it. The boolean overload
 * resets the static isSIM flag; the others swap the stored flash or doStopBLE callbacks. The
 * notification helpers reach the GATT object through bConn.mService and do nothing while isSIM is
 * true. Activities register through registeActivity and unregister through unregisteActivity, as
 * BaseActivity does around its lifecycle.
 */
package com.mirotra.operator.manager;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseFlash;
import com.mirotra.operator.base.BaseKeyData;
import com.mirotra.operator.base.BaseUserStopBLE;
import com.mirotra.operator.base.BleDeviceCallback;
import com.mirotra.operator.baseimpl.Task;
import com.mirotra.operator.manager.implement.MiroTraManagerImpl;
import com.fenrinia.bluetooth43.BluetoothConnection;

import java.util.ArrayList;
import java.util.UUID;

public abstract class MiroTraManager {
    /**
     * Connection whose mService and mBtAdapter the notification helpers use; BaseActivity reads
     * its isConnect on each resume.
     */
    public BluetoothConnection bConn;
    /**
     * Shared by every getInstance overload and set only while null, so the first caller's
     * constructor arguments decide how it is built.
     */
    private static MiroTraManagerImpl managerImpl;
    // 用来配置工作模式的两个变量
    protected static boolean isWatch = true;
    /**
     * Static and overwritten by every boolean getInstance call, so the last caller's mode applies
     * to the shared instance; other overloads leave it unchanged.
     */
    protected static boolean isSIM = true;
    /**
     * Sixteen bytes, each -1, that is 0xFF.
     */
    private byte[] SectionKey = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    /**
     * Static, so the change applies to every holder of the manager.
     */
    public static void setWatch(boolean isWatch) {
        MiroTraManager.isWatch = isWatch;
    }

    /**
     * Returns the array itself, so a caller that writes into it changes the key for every later
     * caller.
     */
    public byte[] getSectionkey() {
        return SectionKey;
    }

    /**
     * 单例入口
     * 
     * @param context
     *            上下文
     * @param isCASIM
     *            是否为SIM模式
     * @return
     */
    public static MiroTraManager getInstance(Context context, boolean isCASIM) {
        // Runs before the null check. Example: a first call with false builds the impl with false;
        // a later BaseActivity call with true keeps that impl but sets isSIM to true, so the
        // notification helpers then return early.
        isSIM = isCASIM;
        if (managerImpl == null) {
            managerImpl = new MiroTraManagerImpl(context, isCASIM);
        }
        return managerImpl;
    }

    /**
     * 手机端单例入口，注入监听刷卡的接口
     * 
     * @param b
     *            刷卡的接口
     * @return
     */
    public static MiroTraManager getInstance(Context context, BaseFlash b) {
        // On the first call the constructor receives b; afterwards only the flash field is
        // replaced, and isSIM keeps its current value.
        if (managerImpl == null) {
            managerImpl = new MiroTraManagerImpl(context, b);
        } else {
            managerImpl.flash = b;
        }
        return managerImpl;
    }

    /**
     * 手机端单例入口，注入是否终止蓝牙的接口
     * 
     * @param context
     *            上下文
     * @param doStopBLE
     *            是否终止蓝牙
     * @return 单例对象
     */
    public static MiroTraManager getInstance(Context context, BaseUserStopBLE doStopBLE) {
        // Same pattern as the flash overload: the instance is built once, and later calls replace
        // only doStopBLE.
        if (managerImpl == null) {
            managerImpl = new MiroTraManagerImpl(context, doStopBLE);
        } else {
            managerImpl.doStopBLE = doStopBLE;
        }
        return managerImpl;
    }

    /**
     * On an existing instance, both callbacks are replaced, even when an argument is null.
     */
    public static MiroTraManager getInstance(Context context, BaseFlash flash, BaseUserStopBLE doStopBLE) {
        if (managerImpl == null) {
            managerImpl = new MiroTraManagerImpl(context, flash, doStopBLE);
        } else {
            managerImpl.doStopBLE = doStopBLE;
            managerImpl.flash = flash;
        }
        return managerImpl;
    }

    public BleDeviceCallback getBleDeviceCallback() {
        // Delegates to the service inside bConn, so bConn and its mService must already exist.
        return this.bConn.mService.getBleDeviceCallback();
    }

    public void setBleDeviceCallback(BleDeviceCallback c) {
        this.bConn.mService.setBleDeviceCallback(c);
    }

    /**
     * 设置osService的特征值通知
     *
     * @param characteristic
     * @param b
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean b) {
        // In SIM mode the call returns silently, without logging.
        if (!MiroTraManager.isSIM) {
            // Unlike openNotify, this dereferences bConn and mService directly, so both must
            // exist; only a missing adapter or GATT is logged and skipped.
            if (bConn.mBtAdapter == null || bConn.mService.mBluetoothGatt == null) {
                Log.w("error", "BluetoothAdapter not initialized");
                return;
            }
            bConn.mService.mBluetoothGatt.setCharacteristicNotification(characteristic, b);
        }
    }

    /**
     * 打开osService的指定特征值监听
     *
     * @param uuidService
     * @param uuidChara
     * @return 打开结果
     */
    public boolean openNotify(UUID uuidService, UUID uuidChara) {
        // Returns false in SIM mode, for any missing link in bConn, mService or the GATT, or when
        // the service or characteristic UUID is not found. A true result only means the enable
        // call was made, because the result of setCharacteristicNotification is ignored.
        if (!MiroTraManager.isSIM && bConn != null && bConn.mService != null && bConn.mService.mBluetoothGatt != null) {
            BluetoothGattService service = bConn.mService.mBluetoothGatt.getService(uuidService);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuidChara);
                if (characteristic != null) {
                    bConn.mService.mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 先登录再连接蓝牙
     * 
     * @param context
     * @param vcode
     * @param managerPinCode
     * @param callbacks
     * @return
     */
    public abstract Task getConnectVerifyTask(Context context, String vcode, String managerPinCode, ArrayList<BaseCallback> callbacks);

    /**
     * 需要能返回多个paras，使用callbacks用来进度
     * 
     * @param context
     * @param password
     *            密码
     * @param callbacks
     *            进度回调
     * @return
     */
    public abstract Task getAuthTask(Context context, String password, ArrayList<BaseCallback> callbacks);

    /**
     * 获取状态
     * 
     * @param context
     * @param loginType
     * @param callbacks
     * @return
     */
    public abstract Task getStatusTask(Context context, int loginType, ArrayList<BaseCallback> callbacks);

    /**
     * 用于检测SIM的状态
     * 
     * @param context
     * @param callbacks
     * @return
     */
    public abstract Task getCheckIsOpenTask(Context context, ArrayList<BaseCallback> callbacks);

    /**
     * 选择sunfare应用
     * 
     * @param context
     * @param callbacks
     * @return
     */
    public abstract Task getChooseSunfareTask(Context context, ArrayList<BaseCallback> callbacks);

    /**
     * 初始化sunfare卡
     * 
     * @param context
     * @param SIMkey
     * @param callbacks
     * @return
     */
    public abstract Task getInitSunfare(Context context, byte[] SIMkey, BaseCallback callbacks);

    /**
     * 需要能返回多个paras，使用callbacks用来进度
     * 
     * @param context
     * @param verifyCode
     *            验证码
     * @param callbacks
     *            进度回调
     * @return
     */
    public abstract Task getVerifyTask(Context context, String verifyCode, ArrayList<BaseCallback> callbacks);

    /**
     * @param context
     * @param cityCode
     * @param pin
     * @param pinCode
     * @param callbacks
     * @return
     */
    public abstract Task getWriteResAndStatusTask(Context context, String cityCode, byte[] pin, byte pinCode, ArrayList<BaseCallback> callbacks);

    /**
     * 连接蓝牙
     * 
     * @param context
     * @param BLEmacAddress
     * @param callbacks
     * @return
     */

    public abstract Task getConnectTask(Context context, String BLEmacAddress, ArrayList<BaseCallback> callbacks);

    /**
     * 终止当前事务
     */
    public abstract void stopTask();

    /**
     * 执行事务
     */
    public abstract void doTask(Task task);

    /**
     * BaseActivity calls this from onCreate with itself, and unregisteActivity from onDestroy.
     */
    public abstract void registeActivity(Activity context);

    public abstract Task getCheckBillTask(Context context, ArrayList<BaseCallback> callbacks);

    public abstract Task getPhoneChangeAppoint(Context context, byte type, byte ticket, String top_up_datetime, int index, ArrayList<BaseCallback> callbacks);

    public abstract Task getPhoneDelAppoint(Context context, byte type, byte ticket, String top_up_datetime, int index, ArrayList<BaseCallback> callbacks);

    public abstract Task getPhoneAddNumber(Context context, byte cardType, byte ticketType, byte currWeek, byte[] reserveDate, byte[] top_up_datetime, byte[] number, int flag,
                                           ArrayList<BaseCallback> callbacks);

    /**
     * @param context
     * @param callbacks
     * @param dateType
     * @param cardType
     * @param index
     * @return
     */
    public abstract Task getPhoneReadAppoint(Context context, ArrayList<BaseCallback> callbacks, byte dateType, byte cardType, int index);

    public abstract Task getPhoneReadAll(Context context, byte type, byte cardType, ArrayList<BaseCallback> callbacks);

    public abstract Task getClsAndIns(Context context, ArrayList<BaseCallback> callbacks);

    /**
     * Unlike most getters, this and the next one take the manager itself and deliver results
     * through BaseKeyData rather than a BaseCallback list.
     */
    public abstract Task getEntranceGuardKeySet(MiroTraManager manager, Context context, BaseKeyData mBaseKeyData);

    public abstract Task getEntranceGuardKey(MiroTraManager manager, Context context, BaseKeyData mBaseKeyData);

    public abstract Task getPhoneCardId(Context context, ArrayList<BaseCallback> callbacks);

    public abstract Task getEntranceGuardKeyDelete(Context context, byte[] ids, ArrayList<BaseCallback> callbacks);

    public abstract Task getEntranceGuardKeyResume(Context context, byte[] ids, ArrayList<BaseCallback> callbacks);

    public abstract Task getEntranceGuardKeyModify(byte[] num, boolean isAOTT, Context context, int position, String start, String end, byte[] name, ArrayList<BaseCallback> callbacks);

    public abstract Task getBillInfoAndResponse(Context context, int response, ArrayList<BaseCallback> callbacks);

    public abstract Task getOpenApplicationTask(Context context, byte[] id, byte applicationID, ArrayList<BaseCallback> callbacks);

    public abstract Task getInitUserTask(Context context, String resCode, String key, byte[] response, byte loginType, ArrayList<BaseCallback> callbacks);

    public abstract Task getEnsureLoginTask(Context context, byte[] key, ArrayList<BaseCallback> callbacks);

    public abstract Task getSecondAuthTask(Context context, byte[] sessionKey, ArrayList<BaseCallback> callbacks);

    public abstract Task getIsManagerOrGeneralCardTask(Context context, ArrayList<BaseCallback> callbacks);

    /**
     * The only getter that takes neither a context nor callbacks.
     */
    public abstract Task getDisconnectResetTask();

    public abstract void unregisteActivity(Activity activity);

    public abstract void exit(Context context);
}
