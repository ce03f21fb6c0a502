/*
 * Passes the start and stop of a run to the BLE service's sync manager and relays real-time chip
 * data to one registered callback.
 */
package com.melrolia.smartsports.service.runcore;

import com.melrolia.smartsports.service.BLEService;

import java.util.Date;

// 运动芯片的业务处理类
public class ChipWorker extends Worker {
    private static final String TAG = "ChipWorker";
    // 回调实例
    ChipCallback mChipCallback;
    // 蓝牙服务
    BLEService mService;

    // 注册蓝牙服务
    public ChipWorker(BLEService service) {
        mService = service;
    }

    // 通知芯片类开始运动的通知
    public void startRun(Date date) {
        mService.getSyncManager().startRun();
    }

    // 通知芯片类停止跑步的通知
    public void stopRun(Date date) {
        mService.getSyncManager().stopRun();
    }

    // 注册芯片回调接口
    public void registerChipCallback(ChipCallback callback) {
        mChipCallback = callback;
    }

    // 通知芯片回调函数实数据变化
    public void notifyRealTimeData(int distance, int steps) {
        // The callback carries distance only, and registerChipCallback must have run before the
        // first call.
        mChipCallback.realTimeDataChanged(distance);
    }

    // 回调函数接口
    public interface ChipCallback {
        public void realTimeDataChanged(int distance);
    }

}
