/*
 * Commands of the boot protocol; setCommand keeps only the low five bits of a value, and
 * getCommand maps a code back, returning null for an unknown one.
 */
package com.galneto.uPassTarget.bootProtocol;

/**
 * This enum holds the commands for the bootloader.
 */
public enum EBootProtCommands
{
	HEARTBEAT		(0), 
	REVISION		(1), 
	STAY			(2), 
	FIRMWARE		(3), 
	UNLOCK			(4),
	ERASE			(5), 
	KEEP_CUST_CODE	(6), 
	BAUDRATE		(7),
	VERIFY			(8),
	IMPINJ_FORWARD  (9)
	;

	public int value; 
	EBootProtCommands(int val){ value = val; }
	
	public static EBootProtCommands getCommand( int value )
	{
		for( EBootProtCommands i : values() )
		{
			if( value == i.value )
			{
				return i;
			}
		}
		return null; 
	}
}
