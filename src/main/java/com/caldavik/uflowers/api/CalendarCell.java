/*
 * Holds one slot of the month grid: its day number, whether it is enabled, and bit masks of the
 * care actions due that day, kept both as one combined mask and per flower id. Actions are merged
 * with bitwise OR, so they accumulate until clearActions and clearFlowerInfo reset them.
 */
package com.caldavik.uflowers.api;

import java.util.HashMap;

public class CalendarCell {

	/**
	 * The three action masks sit in separate bytes, so OR-ing them never mixes them and each can
	 * be tested with its own byte mask.
	 */
	public static final int SPRAY = 0xff0000;

	public static final int WATER = 0x00ff00;

	public static final int FERTIL = 0x0000ff;

	private boolean enable;

	private int value;

	private int actions;

	private HashMap<Long, Integer> flowersInfo;

	public CalendarCell() {
		init();
	}

	public CalendarCell(boolean enable, int value) {
		init();
		this.enable = enable;
		this.value = value;
	}

	private void init() {
		flowersInfo = new HashMap<Long, Integer>();
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(enable).append(",").append(value).append("]");
		return sb.toString();
	}

	public int getActions() {
		return actions;
	}

	/**
	 * ORs the mask in, e.g. WATER then SPRAY leaves 0xffff00; setting the same action twice
	 * changes nothing.
	 */
	public void setAction(int action) {
		actions |= action;
	}

	public void clearActions() {
		this.actions = 0;
	}

	public void clearFlowerInfo() {
		flowersInfo.clear();
	}

	/**
	 * Merges with any mask already stored for this id, e.g. WATER then FERTIL for one flower
	 * stores 0x00ffff.
	 */
	public void setFlowerInfo(Long id, Integer action) {
		Integer currentAction = flowersInfo.get(id);
		if (currentAction != null) {
			currentAction |= action;
		} else {
			currentAction = action;
		}
		flowersInfo.put(id, currentAction);
	}

	/**
	 * Returns the live map, so a holder of it sees later clears and merges.
	 */
	public HashMap<Long, Integer> getFlowersInfo() {
		return flowersInfo;
	}

}
