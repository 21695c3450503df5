package com.lorlefen.sdk_smartbands_android.controller.task;

import java.util.LinkedList;
import java.util.List;

/**
 * 线程安全的先进先出队列; getNew 只读取队首, 不移除
 */
public class Queue<T> {
    private final LinkedList<T> items = new LinkedList<>();

    public synchronized void add(T item) {
        items.addLast(item);
        notifyAll();
    }

    public synchronized void addAll(List<? extends T> list) {
        items.addAll(list);
        notifyAll();
    }

    /**
     * Returns the head without removing it, waiting while the queue is empty; null if that wait is
     * interrupted, with the thread's interrupt status kept.
     */
    public synchronized T getNew() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.getFirst();
    }

    /**
     * Drops the head; does nothing when the queue is empty.
     */
    public synchronized void remove() {
        if (!items.isEmpty()) {
            items.removeFirst();
        }
    }
}
