/*
 * Decodes a packet listing the sport ids a device supports: byte 4 becomes maxCant and each
 * following byte becomes one id.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;

@SuppressLint("ParcelCreator")
public class SupportedSports extends Result{
	private static final long serialVersionUID = 1L;
	private int maxCant;
	private int[] ids;
	
	public int getMaxCant() {
		return maxCant;
	}
	public void setMaxCant(int maxCant) {
		this.maxCant = maxCant;
	}
	public int[] getIds(){
		return ids;
	}
	public void setIds(int[] ids) {
		this.ids = ids;
	}
	@Override
	public String toString() {
		return 	"SupportedSports"+ "\n" +
				"    maxCant = " + maxCant + "\n" +
				"    ids = " + Arrays.toString(ids);
	}
	
	
	public static SupportedSports parse(byte[] datas) {
		SupportedSports supportedSports = new SupportedSports();
		// Byte 3 minus one is the declared id count, capped by the bytes present after offset 4
		// and floored at zero. For example, byte 3 of 4 in an 8-byte packet gives min(3, 3) = 3
		// ids, and a negative byte gives an empty array.
		int declared = datas[3] - 1;
		int available = datas.length - 5;
		int[] ids = new int[Math.max(0, Math.min(declared, available))];	
		supportedSports.setMaxCant(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)));			
		// Llenar array con los ids de deportes
		for(int i = 0; i < ids.length; i += 1){
            ids[i] = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5 + i, 6 + i));
        }
		supportedSports.setIds(ids);
		return supportedSports;
	}
	
}
