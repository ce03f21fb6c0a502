/*
 * Sends BLE commands one at a time. addTask queues CommandTask objects and wakes the dispatcher
 * thread. run takes one task, posts EXECUTE_TASK to a Handler, and blocks on the task lock.
 * handleMessage starts a five-second timer and passes the bytes to BLEService.executeBLECommand.
 * The lock is released by onTaskComplete, by a failed send, or by the timer finishing, which also
 * shows a Toast. One shared instance exists, and each getInstance call replaces the stored
 * service.
 */
package com.melrolia.smartsports.service.ble;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.melrolia.smartsports.service.BLEService;
import com.melrolia.smartsports.utils.Utils;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommandDispatcher extends Thread implements Handler.Callback {

    private static final String TAG = "CommandDispatcher";
    private final Queue<CommandTask> mTaskQueue = new ConcurrentLinkedQueue<CommandTask>();
    private Object mQueueLock = new Object();
    private Object mTaskLock = new Object();
    public static final int EXECUTE_TASK = 1;
    private Handler mHandler;
    /**
     * Built during class initialization, so the Handlers and the CountDownTimer bind to the Looper
     * of the thread that loads the class, and that thread must have one.
     */
    private static final CommandDispatcher INSTANCE = new CommandDispatcher();
    private CommandTask mCurrentRunningTask;
    private CountDownTimer mTimeOut;
    /**
     * In seconds; multiplied by 1000, this gives a 5000 ms timer with 1000 ms ticks.
     */
    private final int FLAG_TIME_OUT_VALUE = 5;
    /**
     * Static and overwritten on every getInstance call, so commands and Toasts go through the
     * service passed most recently.
     */
    private static BLEService mService;

    /**
     * Thread.start may run only once, and checking isAlive under the instance monitor stops
     * concurrent callers from both starting it.
     */
    public static CommandDispatcher getInstance(BLEService service) {
        synchronized (INSTANCE) {
            if (!INSTANCE.isAlive()) {
                INSTANCE.start();
            }
        }
        mService = service;
        return INSTANCE;
    }

    private CommandDispatcher() {
        mHandler = new Handler(this);
        initTimeOut();
    }

    private void initTimeOut() {
        mTimeOut = new CountDownTimer(FLAG_TIME_OUT_VALUE * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The message shows -1 when no task is current.
                final String commandStr = mCurrentRunningTask == null ? "-1" :
                        Utils.bytes2HexString(mCurrentRunningTask.getCommandValue());
                Log.d(TAG, "command time out" + commandStr);
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mService, "Command Time Out: " + commandStr,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                // Wakes the dispatcher so it moves on to the next task even though no reply came.
                releaseCurrenLock();
            }
        };
    }

    Handler myHandler = new Handler();

    /**
     * Cancels the timeout and releases the current task, whatever bytes are passed.
     * mCurrentRunningTask must be non-null, or the log line throws NullPointerException.
     */
    public void onTaskComplete(byte[] task) {
        Log.d(TAG, "onTaskComplete()");
        Log.d(TAG, "onTaskComplete()->" + Utils.bytes2HexString(task));
        Log.d(TAG, "onTaskComplete()->" + Utils.bytes2HexString(mCurrentRunningTask.getCommandValue()));

        if (Utils.bytes2HexString(task).equals(
                Utils.bytes2HexString(mCurrentRunningTask.getCommandValue()))) {

        }
        releaseCurrenLock();
    }

    /**
     * The timer is cancelled first, so one left running cannot finish later and release the next
     * task's lock.
     */
    private void releaseCurrenLock() {
        mTimeOut.cancel();
        Log.d(TAG, "time out cancel");
        synchronized (getTaskLock()) {
            getTaskLock().notify();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the Handler's Looper thread, not on the dispatcher thread that posted the
        // message.
        switch (msg.what) {
            case EXECUTE_TASK:
                if (mCurrentRunningTask != null) {
                    // Started before the send: the write callback may come inside it and cancel it.
                    mTimeOut.start();
                    boolean response = mService.executeBLECommand(
                            mCurrentRunningTask.getCommandValue(),
                            mCurrentRunningTask.getTaskType());
                    // On success the timer keeps running, and onTaskComplete or the timeout
                    // releases the lock.
                    if (response) {
                        Log.d(TAG, "time out start");
                    } else {
                        Log.d(TAG, "send command fail");
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mService, "Send command fail",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Let the dispatcher thread move on to the next task
                        releaseCurrenLock();
                    }
                }
                break;
        }
        // Returning false passes the message on to Handler.handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    /**
     * Adding before taking the lock is fine. run checks for emptiness and waits under the same
     * lock, so this notify cannot fall between that check and the wait.
     */
    public void addTask(CommandTask... mTasks) {
        mTaskQueue.addAll(Arrays.asList(mTasks));
        synchronized (mQueueLock) {
            mQueueLock.notify();
        }
    }

    @Override
    public void run() {
        while (true) {
            synchronized (mQueueLock) {
                // This is an if, not a loop. If poll still returns null after waking, the null
                // check below skips the task and the loop runs again.
                if (mTaskQueue.isEmpty()) {
                    try {
                        mQueueLock.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            try {
                // ConcurrentLinkedQueue.poll returns null when the queue is empty instead of
                // throwing.
                mCurrentRunningTask = mTaskQueue.poll();
            } catch (NoSuchElementException e) {
            } catch (Exception e) {
            }
            if (mCurrentRunningTask != null) {
                synchronized (getTaskLock()) {
                    try {
                        // The task lock is held from before the send until wait releases it, so
                        // releaseCurrenLock cannot notify before this thread is waiting. If
                        // sendEmptyMessage returns false, the loop goes on without waiting.
                        if (mHandler.sendEmptyMessage(EXECUTE_TASK)) {
                            getTaskLock().wait();
                        }
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    protected Object getTaskLock() {
        return mTaskLock;
    }

    /**
     * Returns the task run last polled. It stays set after completion until the next poll replaces
     * it with a task or null.
     */
    public CommandTask getCurrentRunningTask() {
        return mCurrentRunningTask;
    }

}
