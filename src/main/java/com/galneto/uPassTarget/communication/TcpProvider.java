/*
 * TCP transport: open connects to host[:port], with the port defaulting to 10002, and starts a
 * listener thread that feeds the socket's bytes one at a time to the receive handler. close flags
 * that thread and then closes the streams and the socket, which ends its blocking read. The baud
 * methods do nothing here.
 */
package com.galneto.uPassTarget.communication;

import com.galneto.uPassTarget.EventHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.xml.bind.DatatypeConverter;

public class TcpProvider extends AbstractProvider {


	private Socket socket = null;
	private OutputStream out;
	private InputStream in;

	ComListener comListener;

	public TcpProvider(){

	}


	@Override
	public void open(String name) {
		try{
			close();
			// A name without a port, such as "reader", becomes "reader:10002" and is stored as the
			// name in that form.
			URI uri = new URI("tcp://" + name);
			if (uri.getPort() == -1) {
				name = name + ":" + 10002;
				uri = new URI("tcp://" + name);
			}

			// An authority that does not parse as a server leaves the host null, so no socket is
			// created.
			if (uri.getHost() != null) {
				socket = new Socket(uri.getHost(),uri.getPort());
				out = socket.getOutputStream();
				in = socket.getInputStream();
				this.name = name;
				// The thread starts from its own constructor, after in and out are assigned.
				comListener = new ComListener();
			} else {
				EventHandler.setEvent(Level.WARNING, "Invalid URI (" + uri + ")!", true);
			}
		} catch (SecurityException | IllegalArgumentException | IOException
				| URISyntaxException e) {
			EventHandler.setEvent(e, true);
		}

	}



	@Override
	public void close() {
		if(isOpen()){
			reset();
			// Cleared first so that the IOException the socket close causes in the blocked read is
			// not reported.
			comListener.running = false;
			try {
				if(out != null) out.close();
				if(in != null) in.close();
				socket.close(); 
			} catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
			out = null;
			in = null;
			socket = null;
		}
	}

	@Override
	public boolean isOpen() {
		// Checks only that a socket object exists, not that the peer is still connected.
		if(socket != null) return true;
		return false;
	}

	private class ComListener extends Thread{
		public volatile boolean running;
		public ComListener(){
			running = true;
			setName("ComListener");
			start();
		}

		@Override
		public void run() {
			try {
				int data;
				// read returns -1 at end of stream, which ends the thread; any other value is 0 to
				// 255.
				while((data = in.read()) != -1 ){
					EventHandler.setEvent(Level.INFO, name+" Bytes received: "+Integer.toHexString(data));
					handle(data);
				}
			} catch (IOException e) {
				if(running)EventHandler.setEvent(e, true);
			}

		}
	}

	@Override
	public void setBaudrate(int baud) {

	}

	@Override
	public void send(byte[] data) {
		if(out != null){
			try {
				EventHandler.setEvent(Level.INFO, name+" Bytes Send: "+DatatypeConverter.printHexBinary(data));
				out.write(data);
				out.flush();
			} catch (IOException e) {
				EventHandler.setEvent(e, true);
			}
		}

	}


	@Override
	public void backupBaudrate() {

	}


	@Override
	public void restoreBaudrate() {

	}

}
