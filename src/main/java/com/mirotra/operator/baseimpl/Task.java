/*
 * Runs an ordered list of steps against the Bluetooth link, moving on one step each time a data
 * broadcast arrives. On the first step execute registers a receiver; then, on a new thread, it
 * runs the current step's doStep and, when checking is on, starts a 10-second watchdog.
 * TaskReceiver calls the callback at the finished step's index, increments stepIndex and calls
 * execute again until stepCount is reached; taskFinish then unregisters the receiver and drops
 * steps, callbacks and context. Error broadcasts and timeouts both report through the first
 * callback.
 */
package com.mirotra.operator.baseimpl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.mirotra.operator.base.BaseCallback;
import com.mirotra.operator.base.BaseStep;
import com.fenrinia.bluetooth43.GlobalConfig;

import java.util.ArrayList;

/**
 * 事务类，表示一系列发送数据到ble的动作，需要事务回调来进行处理，如果需要超时则使用超时检测
 * 
 */
public final class Task {
    public int stepIndex;
    private Context context;
    private ArrayList<BaseStep> steps;
    private ArrayList<BaseCallback> callbacks;
    /**
     * Copied from steps.size() in the constructor; the receiver compares stepIndex against it, and
     * the watchdog forces it to -1.
     */
    public int stepCount;
    public TaskReceiver taskReceiver;
    public boolean isCheck;
    private boolean isAvable;//防止多次触发回调事件，设置一个标志位给计时器
    public int simState;//1表示发送了数据事务未得到响应，2表示发送了数据事务也得到响应

    /**
     * @param context
     * @param isCheck   是否需要超时检测
     * @param steps
     * @param callbacks 对应事务的事务回调接口
     */
    public Task(Context context, boolean isCheck, ArrayList<BaseStep> steps,
            ArrayList<BaseCallback> callbacks) {
        this.isCheck = isCheck;
        // Must hold at least as many entries as steps, because the receiver calls the callback at
        // each step's index; index 0 also receives errors and timeouts.
        this.callbacks = callbacks;
        this.context = context;
        this.steps = steps;
        // Taken only here, so replacing the list through setSteps does not change the count.
        stepCount = steps.size();
        stepIndex = 0;
    }

    public ArrayList<BaseCallback> getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(ArrayList<BaseCallback> callbacks) {
        this.callbacks = callbacks;
    }

    public ArrayList<BaseStep> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<BaseStep> steps) {
        this.steps = steps;
    }

    public void execute() {
        new Thread() {
            @Override
            public void run() {
                // Only the first step registers the receiver; later steps, started from onReceive
                // with stepIndex above 0, reuse the same one.
                if (stepIndex == 0) {
                    taskReceiver = new TaskReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(GlobalConfig.ACTION_RECEIVE_DATA);
                    filter.addAction(GlobalConfig.ACTION_RECEIVE_ERROR);
                    // Only this app's broadcasts reach it, as in MiroTraManagerImpl.registeActivity.
                    GlobalConfig.registerAppReceiver(context, taskReceiver, filter);
                }
                simState = 1;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // A null entry skips doStep, but the watchdog below still starts, so that step can
                // still time out.
                if (steps != null && steps.get(stepIndex) != null) {//如果事务不为空并且事务含有回调方法，执行逻辑
                    steps.get(stepIndex).doStep();
                }
                // 超时检测：10秒内BLE没有响应则回调错误
                if (isCheck) {
                    // Armed before the timer starts, so any broadcast within 10 s disarms it; the
                    // timer reports only while its own step still awaits its response.
                    isAvable = true;
                    // Example: a timer is armed for step 1; a reply moves stepIndex to 2 and the
                    // next execute re-arms isAvable for step 2, so step 1's timer sees 1 != 2 and
                    // stays silent.
                    final int step = stepIndex;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // If the sleep is interrupted, the stack trace is printed and no
                                // timeout is reported.
                                Thread.sleep(10000);
                                if (isAvable && step == stepIndex) {
                                    if (callbacks != null) {
                                        // The timeout is reported with index 0 and code "2000",
                                        // whichever step was pending.
                                        callbacks
                                                .get(0)
                                                .callback(
                                                        GlobalConfig.ACTION_RECEIVE_ERROR,
                                                        0,
                                                        new String[]{
                                                                "2000",
                                                                "蓝牙没反应"});
                                    }
                                    // With stepCount at -1, stepIndex < stepCount is false, so the
                                    // next data broadcast ends the task.
                                    stepCount = -1;//如果中间插入了超时的暂停方法就把事务数量设置成-1，暂停整个事务
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }.start();
                }
            }
        }.start();
    }

    // 事务进展类
    class TaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Cleared even for a null action, which returns below without advancing the task.
            isAvable = false;
            String action = intent.getAction();
            String[] strRet;
            if (action == null) {
                return;
            }
            if (action.equals(GlobalConfig.ACTION_RECEIVE_DATA)) {
                simState = 2;
                // Reply strings come from the receiveData string-array extra and are passed
                // unchanged to the finished step's callback.
                strRet = intent.getStringArrayExtra("receiveData");
                Log.i("msg", "steps工作中-----" + stepIndex + "------" + strRet[0]);
                callbacks.get(stepIndex).callback(action, stepIndex, strRet);
                // Example: with three steps, the replies at index 0 and 1 each start execute for
                // the next step; the reply at index 2 makes stepIndex 3, equal to stepCount, and
                // ends the task.
                stepIndex++;
                if (stepIndex < stepCount) {
                    execute();
                } else {
                    Log.i("msg", "taskFinish");
                    taskFinish(context);
                }
            }
            if (action.equals(GlobalConfig.ACTION_RECEIVE_ERROR)) {
                Toast.makeText(context, "蓝牙数据发送失败", Toast.LENGTH_LONG).show();
                // 数据发送失败，回调错误，不执行下一步，结束事务
                if (callbacks != null && callbacks.get(0) != null) {
                    // An error reply passes the current stepIndex, whereas the timeout passes 0.
                    callbacks.get(0).callback(action, stepIndex,
                            new String[]{"1000", "数据发送失败"});
                }
                taskFinish(context);
            }

        }

    }

    /**
     * 事务完成之后调用的方法，注销广播并释放所有的属性
     */
    public void taskFinish(Context context) {
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must run only once per task.
        context.unregisterReceiver(taskReceiver);
        taskReceiver = null;
        // With steps and callbacks null, a later execute skips doStep and a pending watchdog skips
        // its callback.
        this.steps = null;
        this.callbacks = null;
        this.context = null;
        System.gc();
    }
}
