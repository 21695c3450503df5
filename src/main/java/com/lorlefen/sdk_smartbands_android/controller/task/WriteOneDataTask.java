/*
 * Sends one byte array to the wristband through WristBandDevice, waiting 240 ms first unless the
 * flag is cleared. BackgroundThread runs it and uses the identity of the getDatas() array to spot
 * repeats.
 */
package com.lorlefen.sdk_smartbands_android.controller.task;

import android.content.Context;

import com.lorlefen.sdk_smartbands_android.controller.WristBandDevice;

public class WriteOneDataTask  implements ITask {
    private byte[] datas;
    private Context context;
    private boolean flag = true;

    /**
     * Leaves datas and context null, so task() must not be called on such an instance;
     * datas.length needs a non-null array.
     */
    public WriteOneDataTask() {
        super();
    }

    public WriteOneDataTask(Context context, byte[] datas) {
        super();
        this.context = context;

        // The caller's array is kept as it is, not copied. Null becomes an empty array, which
        // task() skips.
        if (datas == null) {
            this.datas = new byte[0];
        } else {
            this.datas = datas;
        }
    }

    @Override
    public void task() {
        if (datas.length == 0) {
            return;
        }

        // flag stays true unless setFlag(false) is called, so by default each write waits 240 ms.
        if (flag) {
            try {
                Thread.sleep(240);
            } catch (InterruptedException e) {
                // The interrupt is logged and kept for the worker to see; the write still goes ahead.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        WristBandDevice.getInstance(context).writeDataToWristBand(datas);
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public byte[] getDatas() {
        return datas;
    }
}
