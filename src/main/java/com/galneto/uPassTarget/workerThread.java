/*
 * Runs device operations on one background thread, in the order they are requested. Each public
 * method stores its arguments in fields and queues a bare command. run blocks on the queue, then
 * reads those fields and calls the matching uPassTarget method. The fields are read only when the
 * command is taken, so a second request made before then replaces the arguments of the first. The
 * loop never ends.
 */
package com.galneto.uPassTarget;

import com.galneto.uPassTarget.firmware.CustomerCodes;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class workerThread extends Thread
{
	private LinkedBlockingQueue<Commands>	queue;
	private uPassTarget device;
	private String inputFileName;
	private String outputFileName;
	private String connectionName;
	private int	baudrate;
	private CustomerCodes codes;
	
	private enum Commands
	{
		CONNECT_SERIAL,
		CONNECT_TCP,
		UPLOAD_NIS,
		SEND_HEARTBEAT,
		UPLOAD_HEX,
		SAVE_NIS,
		IMPINJ_FORWARD,
		DISCONNECT
		
	}
	
	public workerThread( uPassTarget device )
	{
		queue = new LinkedBlockingQueue<Commands>();
		this.device= device;
		
		this.setName( "workerThread" );
		// The thread starts only after the queue exists, since run calls queue.take() at once.
		this.start();
	}
	
	public void checkHeartbeat()
	{
		Thread.State state = this.getState();
		// A thread parked in queue.take() on an empty queue reports WAITING, so heartbeats are
		// queued only while the worker is idle and do not pile up behind a long upload.
		if( state == State.WAITING )
		{
			queue.add( Commands.SEND_HEARTBEAT );
		}
	}
	
	public void connectSerial( String comport, int baudrate )
	{
		this.connectionName = comport;
		this.baudrate = baudrate;
		queue.add( Commands.CONNECT_SERIAL );
	}
	
	public void connectTcp( String connectionName )
	{
		this.connectionName = connectionName;
		queue.add( Commands.CONNECT_TCP );
	}
	
	public void uploadNis( String inputFileName )
	{
		// isUploading is checked when the request is made; a request made while an upload is
		// running is dropped, not queued.
		if( device.isUploading() == false )
		{
			this.inputFileName = inputFileName;
			queue.add( Commands.UPLOAD_NIS );
		}
	}
	
	public void uploadHex( String inputFileName, CustomerCodes codes )
	{
		if( device.isUploading() == false )
		{
			this.inputFileName = inputFileName;
			this.codes = codes;
			queue.add( Commands.UPLOAD_HEX );
		}
	}
	
	public void saveNis( String inputFileName, String outputFileName, CustomerCodes codes )
	{
		if( device.isUploading() == false )
		{
			this.inputFileName = inputFileName;
			this.outputFileName = outputFileName;
			this.codes = codes;
			queue.add( Commands.SAVE_NIS );
		}
	}
	
	public void impinjForward()
	{
		queue.add( Commands.IMPINJ_FORWARD );
	}
	
	public void disconnect()
	{
		queue.add( Commands.DISCONNECT );
	}
	
	public void run()
	{
		while( true )
		{
			try 
			{

				Commands command = queue.take();
			
				switch( command )
				{
				case CONNECT_SERIAL:
					
					EventHandler.setEvent( Level.INFO, "Connect Serial:  "  + connectionName + ":" + baudrate );
					device.connectSerial( connectionName, baudrate );
					break;
				case CONNECT_TCP:
					EventHandler.setEvent( Level.INFO, "Connect TCP:  "  + connectionName );
					device.connectTCP( connectionName );
					break;
				case UPLOAD_NIS:
					// Connection status is checked when the command runs, not when it was queued;
					// if the device is not connected, the upload is skipped without a log entry.
					if( device.getConnectionStatus() == uPassTarget.CONNECTED )
					{
						EventHandler.setEvent( Level.INFO, "Upload NIS: " + inputFileName );
						device.uploadNis( inputFileName);
					}
					break;
				case SEND_HEARTBEAT:
					device.checkHeartbeat();
					break;
				case UPLOAD_HEX:
					if( device.getConnectionStatus() == uPassTarget.CONNECTED )
					{
						EventHandler.setEvent( Level.INFO, "Upload HEX: " + inputFileName );
						device.uploadHex( inputFileName, codes );
					}
					break;
				case SAVE_NIS:
					// Unlike the upload commands, this runs without a connection check.
					EventHandler.setEvent( Level.INFO, "Save Nis: " + inputFileName + " -> " + outputFileName  );
					device.saveNis( inputFileName, outputFileName, codes );
					break;
				case IMPINJ_FORWARD:
					if( device.getConnectionStatus() == uPassTarget.CONNECTED )
						device.sendImpinjForward();
					break;
				case DISCONNECT:
					device.disconnect();
					break;
				default:
					EventHandler.setEvent( Level.INFO, "Unkown command:  "  + command );
				
				}
			} 
			catch (InterruptedException e) 
			{
				// The interrupt is reported through EventHandler and the loop goes back to waiting
				// on the queue.
				EventHandler.setEvent( e, true );
			}
		}
	}
	
}
