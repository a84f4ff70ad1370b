package com.galneto.uPassTarget.firmware;

import com.galneto.uPassTarget.EventHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

/**
 * Base for line readers. initialize() counts lines into lineNof and reopens the file; read()
 * advances lineCur, which drives getProgress() and isEOF().
 */
public abstract class AbstractReader {
	/**
	 * variables for input file storage
	 */
	protected File inputFile;
	protected boolean ready = false;
	protected BufferedReader inputReader;
	protected int lineNof; // number of lines in this stream
	protected int lineCur; // current line in this stream

	/**
	 * type of the nis file
	 */
	protected int type = 0;

	/**
	 * get type of the nis file
	 */
	public int getType() {
		return type;
	}

	/**
	 * set type of the nis file
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * whether data is available or not
	 */ 
	public boolean ready() {
		return ready;
	}

	/**
	 * get progress (percentage)
	 */
	public int getProgress() {
		// Guards the division: an empty or uninitialised stream reports 0. Otherwise the
		// percentage is an integer, e.g. 3 of 12 lines gives 25.
		if (lineNof > 0) {
			return lineCur * 100 / lineNof;
		}
		return 0;
	}

	/**
	 * set name of file to read
	 */
	public void setFile(String fileName) {
		inputFile = new File(fileName);
	}

	/**
	 * prepare this object for use
	 */
	public abstract void initialize();

	/**
	 * read a line from this stream
	 */
	public abstract byte[] read();

	/**
	 * close the file
	 */
	public void close() {
		if (inputReader != null) {
			try {
				inputReader.close();
			}
			catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
		}
	}

	/**
	 * whether the firmware is a customer codes update or not
	 */
	public boolean isCustomerCodes() {
		return false;
	}

	/**
	 * check whether a file exists
	 */
	public static boolean isFileExisting(String fileName) {
		File file = new File(fileName);
		// True only for an existing path that is not a directory.
		if(file.exists() && !file.isDirectory()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * whether the end of all lines has been reached or not
	 */	
	public boolean isEOF() {
		// Exact equality, so the starting value of lineCur (0 or 1, set by the subclass) must
		// match how lineNof was counted.
		if (lineCur == lineNof) {
			return true;
		}
		else {
			return false;
		}
	}
}
