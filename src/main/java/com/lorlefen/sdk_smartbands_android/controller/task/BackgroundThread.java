/*
 * A worker thread that keeps taking the newest write task from a shared Queue and runs it,
 * skipping a task it has just run. A task counts as a repeat when its byte array is the same
 * instance as the last one run. Once such a repeat is seen 6000 ms or more after that array last
 * ran, the thread asks NewAgreementBackgroundThreadManager to remove a task. The thread exits when
 * interrupted.
 */
package com.lorlefen.sdk_smartbands_android.controller.task;

import android.util.Log;

/**
 * 同一个 task 连续出现超过 6 秒后会被移出队列
 */
public class BackgroundThread extends Thread {
    private final static String LOG_TAG = BackgroundThread.class.getSimpleName();
    private Queue<ITask> queue;
    /**
     * Array of the last task run. It starts as a private empty array, so the first task is never
     * taken for a repeat.
     */
    private byte[] datas = new byte[0];
    private long timeTask;
    private long timeContinue;
    int index;

    public BackgroundThread(String name, Queue<ITask> queue) {
        super(name);
        this.queue = queue;
    }

    @Override
    public void run() {
        // Loops without sleeping until the thread is interrupted, then ends.
        for (; ; ) {
            // Thread.interrupted clears the flag as it reads it; an interrupt re-set by
            // WriteOneDataTask ends the loop on the next pass.
            if (!Thread.interrupted()) {
                // Every queued element must be a WriteOneDataTask, since any other ITask throws
                // ClassCastException here.
                WriteOneDataTask task = (WriteOneDataTask) queue.getNew();

                // equals on arrays compares references, so only the same array instance counts as
                // a repeat; equal contents do not.
                if (datas != null && task != null && datas.equals(task.getDatas())) {
                    timeContinue = System.currentTimeMillis();
                    // timeTask is set right after the task last finished running, so the 6000 ms
                    // count starts from that run, not from the first repeat.
                    if (timeContinue - timeTask >= 6000) {
                        NewAgreementBackgroundThreadManager.getInstance().removeTask();
                    }
                    continue;
                }
                if (task != null) {
                    Log.d(LOG_TAG, this.getName() + ": task.task()");
                    datas = task.getDatas();
                    task.task();
                    timeTask = System.currentTimeMillis();
                } else {
                    Log.w(LOG_TAG, this.getName() + ": task is null.");
                }
            } else {
                return;
            }
        }
    }
}
