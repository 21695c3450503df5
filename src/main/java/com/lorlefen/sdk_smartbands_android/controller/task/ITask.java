/*
 * Single-method contract for work that the background thread runs by calling task().
 */
package com.lorlefen.sdk_smartbands_android.controller.task;

/**
 * 任務接口
 */
public interface ITask {

    public void task();

}
