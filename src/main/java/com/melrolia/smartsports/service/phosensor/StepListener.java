/*
 * Callback interface for step counting with two no-argument methods, onStep and passValue.
 */
package com.melrolia.smartsports.service.phosensor;

/**
 * 记步的回调函数接口
 */
public interface StepListener {
	public void onStep();
	
	public void passValue();
}
