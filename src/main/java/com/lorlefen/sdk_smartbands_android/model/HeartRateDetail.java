/*
 * Decodes one hour of per-minute heart-rate readings from a device byte array. The result is a
 * record index plus an insertion-ordered map from each minute's timestamp to its reading. parse
 * fills both fields, and toString and getJson then walk the map in that order. details must be set
 * before either call, because a null map throws NullPointerException at entrySet.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;
import com.lorlefen.sdk_smartbands_android.controller.util.DateUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class HeartRateDetail extends Result {

    private Integer index;
    /**
     * After parse this holds one entry per minute 0 to 59 of the decoded hour, in that order.
     */
    private LinkedHashMap<DateUtil, Integer> details;

    public HeartRateDetail() {

    }

    public LinkedHashMap<DateUtil, Integer> getDetails() {
        return details;
    }

    public void setDetails(LinkedHashMap<DateUtil, Integer> details) {
        this.details = details;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    @Override
    public String toString() {
        String detailsString = "    details" + "\n";
        for (Map.Entry<DateUtil, Integer> entry : details.entrySet()) {
            DateUtil date = entry.getKey();
            Integer ppm = entry.getValue();
            detailsString += "        " + date.toString() + " heart rate " + ppm  +  "\n";
        }

        return "HeartRateDetail\n" +
                "    index = " + index  +  "\n" +
                detailsString;
    }

    /**
     * Produces {"heartRateData":{"index":...,"details":[[date string, reading], ...]}}. Any
     * exception while building is printed, and the outer object is returned as it stands, possibly
     * empty, instead of being thrown.
     */
    public JSONObject getJson() {

        JSONObject json = new JSONObject();

        try {
            JSONArray detailList = new JSONArray();
            for (Map.Entry<DateUtil, Integer> entry : details.entrySet()) {
                DateUtil date = entry.getKey();
                Integer ppm = entry.getValue();
                JSONArray item = new JSONArray();
                item.put(date.toString());
                item.put(ppm);
                detailList.put(item);

            }

            JSONObject heartRateData = new JSONObject();
            heartRateData.put("index", index);
            heartRateData.put("details", detailList);

            json.put("heartRateData", heartRateData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }


    /**
     * Byte 10+i holds the reading for minute i, so the 60 readings span bytes 10 to 69 and minute
     * 59 comes from byte 69. Bytes 0 to 3 are not read.
     */
    public static HeartRateDetail parse(byte[] datas) {
        HeartRateDetail heartRateDetail = new HeartRateDetail();

        // 第5~6个字节，索引
        heartRateDetail.setIndex(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 6)));

        // 第7个字节年
        int year = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7))+2000;

        // 第8个字节是月
        int month = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)) + 1;

        // 第9个字节日
        int day = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 9)) + 1;

        // 第10个字节是小时
        int hour =  ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 9, 10));

        LinkedHashMap<DateUtil, Integer> _details = new LinkedHashMap<>();
        for (int i = 0; i <= 59; i++) {
            DateUtil date = new DateUtil(year, month, day, hour, i);

            // 如果年月日全是0xFF，则日期只返回当前小时每分钟
            if (year-2000 == 0xFF && month-1 == 0xFF && day-1 == 0xFF) {
                date = new DateUtil();
                date.setMinute(i);
                date.setSecond(0);
            }

            Integer ppm = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 10+i, 11+i));
            _details.put(date, ppm);
        }
        heartRateDetail.setDetails(_details);

        return heartRateDetail;
    }
}
