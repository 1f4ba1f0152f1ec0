package com.rd.lib.ui;

public interface Orientable {
	// in degrees
	public void setOrientation(int angle);
}
