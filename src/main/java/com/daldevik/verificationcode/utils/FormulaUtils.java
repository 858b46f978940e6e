/*
 * Builds an eight-digit code from a digit string and the current minute. getTimeArray turns the
 * time into six numbers, and createPwds turns the string into eight digits. mergeArray appends
 * those digits after the time values, followed by the total of everything before it. createLastPwd
 * reduces the fifteen merged values to two weighted sums, and each sum yields four digits. The
 * weights table has fifteen entries, matching that merged length.
 */
package com.daldevik.verificationcode.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class FormulaUtils {
	private static FormulaUtils instance;
	/**
	 * Per-position multipliers for the second sum in createLastPwd; entry i pairs with merged[i].
	 */
	private static final int[] weights = new int[] { 9857, 9187, 8467, 7823,
			7283, 6829, 6389, 6133, 5639, 5521, 4831, 3847, 3359, 2767, 1283 };

	/**
	 * Creates the single instance on the first call, checking again under the class lock so that
	 * concurrent first calls build only one.
	 */
	public static FormulaUtils getInstence() {
		if (instance == null) {
			synchronized (FormulaUtils.class) {
				if (instance == null)
					instance = new FormulaUtils();
			}
		}

		return instance;
	}

	private FormulaUtils() {
	}

	/**
	 * 由密码和时间数组生成最后8位密码
	 * 
	 * @param pwd
	 * @param times
	 * @return
	 */
	public int[] getPwd(String pwd, int[] times) {
		int[] pwds = createPwds(pwd);
		L.v("pwds>>" + Arrays.toString(pwds));

		int[] newArray = mergeArray(times, pwds);

		L.v("生成数组>>" + Arrays.toString(newArray));

		return createLastPwd(newArray, weights);
	}

	/**
	 * 生成最后8位密码
	 * 
	 * @param merged
	 * @param weights2
	 * @return
	 */
	public int[] createLastPwd(int[] merged, int[] weights2) {
		int temp1 = 0;
		int i = 0;
		for (i = 0; i < merged.length; i++) {
			// Each value is multiplied by i + i², so position 0 adds nothing and position 3 is
			// weighted by 12.
			temp1 += merged[i] * (i + (int) Math.pow(i, 2));
		}

		temp1 = temp1 ^ 0xAFFA;

		int temp2 = 0;

		for (i = 0; i < merged.length; i++) {
			// The second sum weights each value by its table entry times i², so position 0 again
			// adds nothing.
			temp2 += merged[i] * weights2[i] * (int) Math.pow(i, 2);
		}

		temp2 = temp2 ^ 0xAFFA;

		int[] pwd = new int[8];
		// Each sum gives its hundreds digit, its tens digit, a check digit from those two plus the
		// sum, and the units digit of sum/23; e.g. temp1 = 45678 gives 6, 7, (6+45678+7)%10 = 1
		// and 45678/23 = 1986 → 6.
		pwd[0] = temp1 % 1000 / 100;
		pwd[1] = temp1 % 100 / 10;
		pwd[2] = (pwd[0] + temp1 + pwd[1]) % 10;
		pwd[3] = temp1 / 23 % 10;

		pwd[4] = temp2 % 1000 / 100;
		pwd[5] = temp2 % 100 / 10;
		pwd[6] = (pwd[4] + temp2 + pwd[5]) % 10;
		pwd[7] = temp2 / 23 % 10;

		return pwd;

	}

	/**
	 * 8位密码合并数组
	 * 
	 * @param date
	 * @param pwd
	 * @return
	 */
	private int[] mergeArray(int[] date, int[] pwd) {
		// One extra slot holds the running total; with 6 time values and 8 digits the result has
		// 15 entries, the last being the sum of the other 14.
		int[] sum = new int[date.length + pwd.length + 1];
		int dataLenght = date.length;
		int lastNum = 0;
		int count = sum.length;
		L.v("sum count>>" + count);
		int pwdIndex = 0;
		for (int i = 0; i <= count; i++) {
			if (dataLenght > i) {
				lastNum += date[i];
				sum[i] = date[i];
			}

			// Slots after the time values, stopping before the last slot, take the digits in
			// order.
			if (i >= dataLenght && i < count - 1) {

				sum[i] = pwd[pwdIndex];
				lastNum += pwd[pwdIndex];
				pwdIndex++;
			}
		}
		sum[count - 1] = lastNum;

		return sum;
	}

	/**
	 * 获取当前时间封装好的数组
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static int[] getTimeArray() {

		long currentTime = DateUtils.getTiming();
		// Formats in the Asia/Shanghai zone whatever the device zone; e.g. 2017_03_25_13_33
		// becomes [20, 17, 3, 25, 13, 33], with the year split into two-digit halves.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String time = dateFormat.format(new Date(currentTime));
		String[] fields = time.split("_");

		String yearFirstDigits = fields[0].substring(0, 2);
		String yearLastDigits = fields[0].substring(2, 4);

		int[] timeArray = new int[fields.length + 1];

		timeArray[0] = Integer.parseInt(yearFirstDigits);
		timeArray[1] = Integer.parseInt(yearLastDigits);
		int count = fields.length;
		// Fields 1 to 4 (month to minute) fill slots 2 to 5.
		for (int i = 2; i <= count; i++) {
			timeArray[i] = Integer.parseInt(fields[i - 1]);
		}

		return timeArray;
	}

	/**
	 * 生成8位密码
	 * 
	 * @return
	 */
	public int[] createPwds(String pwd) {
		int[] pwds = new int[8];
		int pwdsLength = pwds.length;
		int count = pwd.length();
		for (int i = 0; i < pwdsLength; i++) {
			if (i < count) {
				char c = pwd.charAt(i);
				// Each character becomes its offset from '0', so digits map to 0–9; positions past
				// the string's end get 10, and characters after the eighth are ignored.
				pwds[i] = c - '0';
			} else {
				pwds[i] = 10;
			}

		}
		return pwds;
	}

	public static void main(String[] args) {
		FormulaUtils instence = FormulaUtils.getInstence();
		int[] is = new int[] { 20, 17, 3, 25, 13, 33, 1, 2, 3, 4, 5, 6, 7, 10,
				149 };
	}

}
