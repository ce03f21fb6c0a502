/*
 * One BLE command: its raw bytes plus a TaskType, which CommandDispatcher passes to
 * executeBLECommand. The type defaults to WRITE.
 */
package com.melrolia.smartsports.service.ble;

public class CommandTask {

    public static enum TaskType {
        WRITE,
        NOTIFICATION_S_2_1,
        NOTIFICATION_S_2_2,
        READ_S_1_1,
        READ_S_1_2,
    }

    byte[] mValue;
    TaskType mTaskType = TaskType.WRITE;

    public void setTaskType(TaskType taskType) {
        this.mTaskType = taskType;
    }

    public TaskType getTaskType() {
        return mTaskType;
    }

    /**
     * Keeps the caller's array itself, so later changes to that array change the bytes sent.
     */
    public void setCommandValue(byte[] value) {
        this.mValue = value;
    }

    public byte[] getCommandValue() {
        return mValue;
    }
}
