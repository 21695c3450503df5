package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ParcelCreator")
public class SportGoals extends Result{

	private int day;
	private LinkedHashMap<Integer, Integer> goals;
	
	/**
	 * The map is stored as given, so later changes by the caller show up here.
	 */
	public SportGoals(int day, LinkedHashMap<Integer,Integer> goals) {
		this.day = day;
		this.goals = goals;
	}
	public SportGoals() {}
	
	/**
	 * The day comes from byte 4, and the entry count is the bytes after offset 5 divided by 3.
	 * Entry i starts at offset 5 + 3i: its goal is the two bytes 5 + 3i and 6 + 3i, its sport code
	 * the byte 7 + 3i. A repeated sport code overwrites its earlier goal but keeps its first
	 * insertion position.
	 */
	public static SportGoals parse (byte[] datas) {
		SportGoals sportGoals = new SportGoals();
		LinkedHashMap<Integer,Integer> goals = new LinkedHashMap<>();
		sportGoals.setDay(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)));
		int count = ((datas.length-5)/3);
		for (int i = 0; i < count; i += 1) {
			Integer goal = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5 + i * 3, 7 + i * 3));
			Integer sportCode = ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7 + i * 3, 8 + i * 3));
			goals.put(sportCode, goal);
		}
		sportGoals.setGoals(goals);
		return sportGoals;
	}
	
	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public LinkedHashMap<Integer,Integer> getGoals(){
		return goals;
	}
	public void setGoals(LinkedHashMap<Integer,Integer> goals) {
		this.goals = goals;
	}
	@Override
		public String toString() {
			String goalsText = "    goals\n";
			for (Map.Entry<Integer, Integer> entry : goals.entrySet()) {
				Integer sportCode = entry.getKey();
				Integer goal = entry.getValue();
				goalsText += "        sportCode: " + sportCode + ", goal: " + goal + "(kcal)\n";
			}
			return 	"SportGoals" + "\n" +
					goalsText;
		}
}
