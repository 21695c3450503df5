/*
 * Holds a user's height, weight, gender flag, age and goal, filled either by the constructor, by
 * the setters or by parse from fixed packet bytes, and printed by toString.
 */
package com.lorlefen.sdk_smartbands_android.model;

import android.annotation.SuppressLint;

import com.lorlefen.sdk_smartbands_android.controller.util.ByteUtil;

import java.util.Arrays;

@SuppressLint("ParcelCreator")
public class UserInfo extends Result{
	private int height;
	private int weight;
	/**
	 * Set true by parse when the gender byte is above zero; toString shows true as Man and false
	 * as Woman.
	 */
	private boolean gender;
	private int age;
	private int goal;
	
	public UserInfo(int height, int weight, boolean gender, int age, int goal) {
		this.height = height;
		this.weight = weight;
		this.gender = gender;
		this.age = age;
		this.goal = goal;
	}
	public UserInfo() {}
	
	/**
	 * Height, weight, gender and age each take one byte at offsets 4 to 7, and the goal takes the
	 * two bytes at offsets 8 and 9. Bytes 0 to 3 are not read, so the packet needs at least 10
	 * bytes for every field to come from real data.
	 */
	public static UserInfo parse(byte[] datas) {
		UserInfo userInfo = new UserInfo();
		userInfo.setHeight(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 4, 5)));
		userInfo.setWeight(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 5, 6)));
		// Any raw value above zero gives true, and zero gives false.
		userInfo.setGender((ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 6, 7))) > 0);
		userInfo.setAge(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 7, 8)));
		userInfo.setGoal(ByteUtil.bytesToInt(Arrays.copyOfRange(datas, 8, 10)));
		return userInfo;
	}
	
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public boolean getGender() {
		return gender;
	}
	public void setGender(boolean gender) {
		this.gender = gender;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getGoal() {
		return goal;
	}
	public void setGoal(int goal) {
		this.goal = goal;
	}
	public int getWeight(){
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	@Override
	public String toString() {
		String gen = "Man";
		if(!gender) gen = "Woman";
		return 	"UserInfo" + "\n" +
				"    height = " + height + "\n" +
				"    weight = " + weight + "\n" +
				"    gender = " + gen + "\n" +
				"    age = " + age + "\n" +
				"    goal = " + goal;
	}
	
}
