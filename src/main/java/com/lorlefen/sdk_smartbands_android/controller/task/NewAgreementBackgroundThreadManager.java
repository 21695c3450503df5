package com.lorlefen.sdk_smartbands_android.controller.task;

import java.util.List;

/**
 * 任务管理: one queue of commands and the one BackgroundThread that writes them, in order.
 */
public class NewAgreementBackgroundThreadManager {
    private static NewAgreementBackgroundThreadManager instance;
    private final Queue<ITask> queue = new Queue<>();

    private NewAgreementBackgroundThreadManager() {
        new BackgroundThread("NewAgreementBackgroundThread", queue).start();
    }

    public static synchronized NewAgreementBackgroundThreadManager getInstance() {
        if (instance == null) {
            instance = new NewAgreementBackgroundThreadManager();
        }
        return instance;
    }

    public void addTask(ITask task) {
        queue.add(task);
    }

    public void addAllTask(List<ITask> tasks) {
        queue.addAll(tasks);
    }

    /**
     * Drops the head task, once its frame is written.
     */
    public void removeTask() {
        queue.remove();
    }
}
