/*
 * Lists five fixed vibration timing sequences, each tagged with an integer id, and maps a stored
 * id back to its constant.
 */
package com.drabenix.wearminilauncher.common;

public enum  VibrationPattern {
	VERY_SHORT(0, new long[] {0, 300}),
	SHORT(1, new long[] {0, 300, 200, 300}),
	NORMAL(2, new long[] {0, 300, 200, 300, 200, 300}),
	LONG(3, new long[] {0, 300, 200, 300, 200, 300, 200, 300}),
	VERY_LONG(4, new long[] {0, 300, 200, 300, 200, 300, 200, 300, 200, 300});

	private final int id;
	private final long[] pattern;

	VibrationPattern(int id, long[] pattern) {
		this.id = id;
		this.pattern = pattern;
	}

	public int getId() {
		return id;
	}

	public long[] getPattern() {
		return pattern;
	}

	/**
	 * Linear scan over values(); any id outside 0–4, e.g. a stored 7, falls back to NORMAL rather
	 * than null.
	 */
	static public VibrationPattern getById(int id) {
		for (VibrationPattern pattern : values()) {
			if (id == pattern.getId()) {
				return pattern;
			}
		}

		return NORMAL;
	}
}
