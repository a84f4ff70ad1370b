/*
 * Reassembles boot-protocol frames from a byte stream and passes each frame whose two CRC bytes
 * match to the callbacks registered for its command. handleData feeds each byte into a state
 * machine that waits for a start byte, reads the info/length byte, collects that many data bytes
 * and then checks the two CRC bytes. Callbacks fire once: InstallCallback adds them, and
 * callback() removes each one after it runs, with both holding the list's lock.
 */
package com.galneto.uPassTarget.bootProtocol;

import com.galneto.uPassTarget.communication.IComHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BootProtHandler implements IComHandler
{
	private enum States
	{
		STATE_COMMAND,
		STATE_INFO,
		STATE_DATA,
		STATE_CRC1,
		STATE_CRC2
	}
	private States 					state			= States.STATE_COMMAND;
	/**
	 * Frame being built; a new instance is made at each start byte, so a message handed to a
	 * callback is not overwritten by later bytes.
	 */
	private BootProtMsgExt			recMsg;
	private byte 					dataReceived;
	private List<BootProtCallback> 	callBack 		= new ArrayList<BootProtCallback>();

	@Override
	public void handleData(int data) 
	{
		HandleStatemachine( (byte)data );
	}
	
	public void InstallCallback( EBootProtCommands command, IBootProtEvent callback )
	{
		synchronized( callBack )
		{
			callBack.add( new BootProtCallback(command, callback) );
		}
	}
	
	private void HandleStatemachine( byte data )
	{
		switch( state )
		{
		case STATE_COMMAND:
			// A start byte has 101 in its top three bits, e.g. 0xA3 (command 3) is accepted while
			// 0x23 or 0xC3 are skipped.
			if( ( data & 0xE0 ) == 0xA0 )
			{
				recMsg = new BootProtMsgExt();
				recMsg.setNextByte( data );
				state = States.STATE_INFO;
			}
			break;
		case STATE_INFO:
			recMsg.setNextByte( data );
			// A zero length means no data follows, so the expected CRC is computed now and the
			// next byte is the first CRC byte.
			if( recMsg.getLength() == 0 )
			{
				recMsg.addCrc();
				state = States.STATE_CRC1;
			}
			else
			{
				dataReceived = 0;
				state = States.STATE_DATA;
			}
			break;
		case STATE_DATA:
			recMsg.setNextByte( data );
			dataReceived++;
			if( recMsg.getLength() == dataReceived )
			{
				// addCrc writes the expected CRC after the data without moving the read position,
				// so the two getNextByte calls below return its high byte and then its low byte.
				recMsg.addCrc();
				state = States.STATE_CRC1;
			}
			break;
		case STATE_CRC1:
			if( recMsg.getNextByte() == data )
			{
				state = States.STATE_CRC2;
			}
			else
			{
				// On a mismatch the frame is dropped; this byte is not retested as a start byte.
				state = States.STATE_COMMAND;
			}
			break;
		case STATE_CRC2:
			if( recMsg.getNextByte() == data )
			{
				callback();
			}
			// Whether or not the CRC matched, the next byte is treated as a possible start byte.
			state = States.STATE_COMMAND;
			break;
		default:
			state = States.STATE_COMMAND;
		}
	}
	private void callback()
	{
		synchronized( callBack )
		{
			Iterator<BootProtCallback> iterator = callBack.iterator();
			while( iterator.hasNext() )
			{
				BootProtCallback callback = iterator.next();
				
				// command holds the enum's value and getCommand returns the low five bits of byte
				// 0, so both are plain ints; a matching entry is removed after it fires, so it
				// sees at most one frame.
				if( callback.command == recMsg.getCommand() )
				{
					callback.Callback(recMsg);
					iterator.remove();
				}
			}
		}
	}

	public class BootProtCallback
	{
		public final int 				command;
		private final IBootProtEvent 	callback;

		public BootProtCallback( EBootProtCommands command, IBootProtEvent call )
		{
			callback= call;
			this.command = command.value;
		}

		public void Callback( BootProtMsgExt msg )
		{
			callback.messageReceived(msg);
		}
	}
}
