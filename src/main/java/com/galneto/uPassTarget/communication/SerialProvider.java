/*
 * Serial transport on jSSC: open closes any earlier port, opens the named one at the stored baud
 * and registers this object as its event listener. Each event reads every available byte, logs it
 * as hex and passes it to the handler one byte at a time. A backup slot lets callers change speed
 * and later return to the saved one.
 */
package com.galneto.uPassTarget.communication;

import com.galneto.uPassTarget.EventHandler;

import java.util.logging.Level;

import javax.xml.bind.DatatypeConverter;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class SerialProvider extends AbstractProvider implements SerialPortEventListener {

	private static final int DEFAULT_BAUD = 9600;
	
	private SerialPort port = null;
	private String comName;
	
	/**
	 * Reused by open, so a rate set while the port is closed takes effect on the next open.
	 */
	private int Baud = DEFAULT_BAUD;
	private int backupBaud = DEFAULT_BAUD;
	
	public SerialProvider(){		
	}
	
	public static String[] getAvailablePorts(){
		return SerialPortList.getPortNames();
	}
	
	@Override
	public void open(String name) {
		close();
		try {
			port = new SerialPort(name);
			comName = name;
			port.openPort();
			// Applied before the listener is added, and it also sets the display name.
			setBaudrate(Baud);
			port.addEventListener(this);
		} catch (SerialPortException e1) {
			EventHandler.setEvent(e1, true);
		}
	}

	@Override
	public void send(byte[] data) {
		if(isOpen()){
			try {
				EventHandler.setEvent(Level.INFO, name+" Bytes Send: "+DatatypeConverter.printHexBinary(data));
				port.writeBytes(data);
			} catch (SerialPortException e) {
				EventHandler.setEvent(e,true);
			}
		}
	}

	@Override
	public void close() {
		if(isOpen()){
			reset();
			try {
				port.closePort();
			} catch (SerialPortException e) {
				EventHandler.setEvent(e);
			}
		}
		// Cleared even when closePort throws, so isOpen then reports false.
		port = null;
	}

	@Override
	public boolean isOpen() {
		if(port != null) return port.isOpened();
		return false;
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		try {
			byte[] dataArray = port.readBytes();
			if(dataArray != null){
				EventHandler.setEvent(Level.INFO, name+" Bytes received: "+DatatypeConverter.printHexBinary(dataArray));
				for(byte data : dataArray){
					// Java bytes are signed, so 0xFF reaches handle as -1, unlike a TCP stream
					// read, which gives 0 to 255.
					handle(data);
				}
			}
		} catch (SerialPortException e) {
			EventHandler.setEvent(e, true);
		}
	}

	@Override
	public void setBaudrate(int baud) {
		try {
			if(port != null){				
				// 8 data bits, 1 stop bit, no parity; if this throws, neither name nor Baud
				// changes.
				port.setParams(baud, 8, 1, 0);				
				name = comName +" "+baud+" Baud";
			}else{
				name = comName +" "+baud+" Baud";
			}			
			Baud = baud;
		} catch (SerialPortException e) {
			EventHandler.setEvent(e, true);
		}
	}

	@Override
	public void backupBaudrate() {
		backupBaud = Baud;
	}

	@Override
	public void restoreBaudrate() {
		setBaudrate(backupBaud);
	}

}
