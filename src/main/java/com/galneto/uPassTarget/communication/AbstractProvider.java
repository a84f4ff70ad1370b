/*
 * Base for byte transports: subclasses open, close and send, and pass each received byte through
 * handle to the registered IComHandler. The handler and name are shared state that reset clears,
 * which the serial and TCP providers do on close.
 */
package com.galneto.uPassTarget.communication;

public abstract class AbstractProvider {
	protected IComHandler handler;
	protected String name;
	
	public AbstractProvider(){
	}
	
	public abstract void send(byte[] data);
	public abstract void setBaudrate(int baud);
	public abstract void backupBaudrate();
	public abstract void restoreBaudrate();
	
	
	public abstract void open(String name);
	public abstract void close();
	public abstract boolean isOpen();
	
	public void setReceiveHandler(IComHandler handler){
		this.handler = handler;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Bytes that arrive before a handler is set, or after reset, are dropped.
	 */
	protected void handle(int data){
		if(handler != null) handler.handleData(data);
	}
	
	protected void reset(){
		handler = null;
		name = null;
	}
	
}
