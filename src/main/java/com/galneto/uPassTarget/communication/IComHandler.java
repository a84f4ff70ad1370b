/*
 * Callback that a provider calls once for each incoming byte, passed as an int.
 */
package com.galneto.uPassTarget.communication;

public interface IComHandler {
	void handleData(int data);
}
