package com.galneto.uPassTarget;

import com.galneto.uPassTarget.bootProtocol.BootProtHandler;
import com.galneto.uPassTarget.bootProtocol.BootProtMsgExt;
import com.galneto.uPassTarget.bootProtocol.EBootProtCommands;
import com.galneto.uPassTarget.bootProtocol.IBootProtEvent;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtBaudrate;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtCustomerCodes;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtErase;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtFirmware;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtHeardbeat;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtImpinj;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtStay;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtUnlock;
import com.galneto.uPassTarget.bootProtocol.commands.BootProtVerify;
import com.galneto.uPassTarget.communication.AbstractProvider;
import com.galneto.uPassTarget.communication.SerialProvider;
import com.galneto.uPassTarget.communication.TcpProvider;
import com.galneto.uPassTarget.firmware.AbstractReader;
import com.galneto.uPassTarget.firmware.CustomerCodes;
import com.galneto.uPassTarget.firmware.Encryptor;
import com.galneto.uPassTarget.firmware.Firmware;
import com.galneto.uPassTarget.firmware.IntelHexLine;
import com.galneto.uPassTarget.firmware.IntelHexLineFactory;
import com.galneto.uPassTarget.firmware.IntelHexReader;
import com.galneto.uPassTarget.firmware.GalnetoNisReader;
import com.galneto.uPassTarget.firmware.GalnetoNisWriter;

import java.util.logging.Level;

/**
 * Host side of the boot protocol for one target. Replies arrive through messageReceived and are
 * handed to the thread blocked in sendAndWait.
 */
public class uPassTarget implements IBootProtEvent {

	public static final int DISCONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int CONNECTED = 2;
	public static final int IMPINJ = 3;
	/**
	 * Type family of the target. uploadNis ignores the low byte, e.g. 0x000001A7 & 0xFFFFFF00 =
	 * 0x00000100 matches.
	 */
	public static final int TYPE = 0x00000100;

	private AbstractReader reader;
	private AbstractProvider comProvider;
	private int connected = DISCONNECTED;
	private int heartbeatCounter = 0;
	private BootProtHandler handler;
	private volatile BootProtMsgExt received;
	private final Object receiveSync = new Object();
	private volatile boolean UploadBusy = false;

	public boolean isUploading() {
		return UploadBusy;
	}

	// /////////////////////////////////////////////////////
	// Public Methods
	// /////////////////////////////////////////////////////
	/**
	 * Call 10 time base at 10mS
	 */
	public void t10Update() {
		// Called every 10 ms, so 50 ticks give a heartbeat check every 500 ms, and only while
		// CONNECTED.
		heartbeatCounter++;
		if (heartbeatCounter >= 50) // 1/2 second
		{
			if (connected == CONNECTED)
				Application.worker.checkHeartbeat();
			heartbeatCounter = 0;
		}
	}

	// get connection status
	public int getConnectionStatus() {
		return connected;
	}

	public String getConnectionName() {
		if (comProvider != null)
			return comProvider.getName();
		else
			return "";
	}

	/**
	 *
	 * connect to TCP port
	 */
	public void connectTCP(String connectionName) {
		// Any earlier link is closed first. On failure the new provider is closed again and the
		// state ends DISCONNECTED.
		disconnect();
		connected = CONNECTING;
		comProvider = new TcpProvider();
		if (connect(connectionName))
			connected = CONNECTED;
		else {
			disconnect();
			EventHandler.setEvent(Level.WARNING, "No uPassTarget Found!", true);
			connected = DISCONNECTED;
		}
	}

	/**
	 * Connect to serial port do startup sequence to get target reader info
	 *
	 * @param connectionName
	 *            name of serial port
	 */
	public void connectSerial(String connectionName, int baud) {
		// A null port name leaves the current link and state untouched.
		if (connectionName != null) {
			disconnect();
			connected = CONNECTING;
			comProvider = new SerialProvider();
			// This rate is used only for the reset string. connect then switches the host to 9600
			// before the first heartbeat.
			comProvider.setBaudrate(baud);
			if (connect(connectionName))
				connected = CONNECTED;
			else {
				disconnect();
				EventHandler.setEvent(Level.WARNING, "No uPassTarget Found!", true);
				connected = DISCONNECTED;
			}
		}
	}

	/**
	 * check if device is still connected
	 */
	public void checkHeartbeat() {
		// A missed heartbeat reply drops the link and shows a warning.
		if (!sendHeartbeat()) {
			EventHandler.setEvent(Level.WARNING, "uPassTarget Disconnected!", true);
			disconnect();
		}
	}

	/**
	 * Disconnect from serial port
	 */
	public void disconnect() {
		connected = DISCONNECTED;
		if (comProvider != null)
			comProvider.close();
	}

	/**
	 * Upload Galneto NIS format file
	 *
	 * @param inputFileName
	 */
	public void uploadNis(String inputFileName) {
		// UploadBusy stays true for the whole call and is cleared on every path, including early
		// breaks.
		UploadBusy = true;
		reader = new GalnetoNisReader();
		reader.setFile(inputFileName);
		reader.initialize();
		// Only files of the TYPE family, low byte ignored, are sent. The reader is closed either
		// way.
		if ((reader.getType() & 0xFFFFFF00) == TYPE) {
			if (sendUnlock(TYPE)) {
				if (sendErase()) {
					// The target is asked to keep its own customer codes only when the file
					// carries none.
					sendKeepCustomerCodes(!reader.isCustomerCodes());
					while (reader.ready()) {
						byte[] data = reader.read(); // read next line
						if (data == null) {
							EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
							break;
						}

						if (!sendFirmware(data)) {
							EventHandler.setEvent(Level.WARNING, "Upload of NIS Failed!", true);
							break;
						}
						// Done is reported only after the last line has been acknowledged.
						if (reader.isEOF())
							EventHandler.setEvent(Level.WARNING, "Upload done!", true);
					}

				}
			}
		}
		reader.close();
		UploadBusy = false;
	}

	/**
	 * Upload Hex file the target device optional set customer codes
	 *
	 * @param inputFileName
	 *            to Hex file
	 * @param codes
	 *            for customer codes (null to ignore)
	 */
	// create Firmware pass hex file line after line read from file
	public void uploadHex(String inputFileName, CustomerCodes codes) {

		UploadBusy = true;
		Encryptor encryptor = new Encryptor();
		// Without an encryption key nothing is read or sent, and the reader from any earlier
		// upload is kept.
		if (setupEncryptor(encryptor)) {
			reader = new IntelHexReader();
			reader.setFile(inputFileName);
			reader.initialize();

			// setup firmware object
			Firmware firmware = new Firmware(encryptor, this);
			if (codes != null && codes.isValid())
				firmware.setCustomerCodes(codes.address, codes.data);

			// upload the file
			if (sendUnlock(TYPE)) {
				if (sendErase()) {
					// When codes are given, the target is told not to keep its existing customer
					// codes.
					if (codes != null)
						sendKeepCustomerCodes(false);
					while (reader.ready()) {
						byte[] data = reader.read(); // read next line
						if (data == null) {
							EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
							break;
						}
						IntelHexLine line = IntelHexLineFactory.parseLine(data);
						if (line == null) {
							EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
							break;
						}
						if (!firmware.processIntelHexLine(line)) {
							EventHandler.setEvent(Level.WARNING, "Upload of HEX Failed!", true);
							break;
						}
						if (reader.isEOF())
							EventHandler.setEvent(Level.WARNING, "Upload done!", true);
					}
				} else
					EventHandler.setEvent(Level.WARNING, "Upload of HEX Failed!", true);
			} else
				EventHandler.setEvent(Level.WARNING, "Upload of HEX Failed!", true);
			// clean + exit
			reader.close();
		}
		UploadBusy = false;
	}

	/**
	 * Save Intel hex format as Galneto NIS and optionally add customer codes
	 *
	 * @param inputFileName
	 *            of hex file
	 * @param outputFileName
	 *            of nis file
	 * @param codes
	 *            optional to add customer codes
	 */
	public void saveNis(String inputFileName, String outputFileName, CustomerCodes codes) {
		// Same hex pipeline as uploadHex but written to a NIS file, so no connection is needed.
		// UploadBusy still marks the call as busy.
		UploadBusy = true;

		Encryptor encryptor = new Encryptor();
		if (setupEncryptor(encryptor)) {
			GalnetoNisWriter writer = new GalnetoNisWriter();
			if (codes != null)
				writer.setUploadCustomerCodes();
			writer.setFile(outputFileName);
			writer.setType(TYPE);
			// The writer gets its type and customer-code flag before any line is processed.
			writer.initialize();

			reader = new IntelHexReader();
			reader.setFile(inputFileName);
			reader.initialize();

			Firmware firmware = new Firmware(encryptor, writer);
			if (codes != null)
				if (codes.isValid())
					firmware.setCustomerCodes(codes.address, codes.data);

			while (reader.ready()) {
				byte[] data = reader.read();
				if (data == null) {
					EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
					break;
				}
				IntelHexLine line = IntelHexLineFactory.parseLine(data);
				if (line == null) {
					EventHandler.setEvent(Level.WARNING, "Invalid firmware file", true);
					break;
				}
				if (!firmware.processIntelHexLine(line)) {
					EventHandler.setEvent(Level.WARNING, "Save of NIS Failed!", true);
					break;
				}
				if (reader.isEOF())
					EventHandler.setEvent(Level.WARNING, "Save done!", true);
			}
			reader.close();
			writer.close();
		}
		UploadBusy = false;
	}

	private boolean setupEncryptor(Encryptor encryptor) {
		boolean rc;
		Settings settings = new Settings();
		if (settings.isEncryptionKey()) {
			encryptor.initialize();
			rc = true;
		} else {
			EventHandler.setEvent(Level.WARNING, "Couldn't load encryption key", true); // Failed to
																						// obtain
																						// encryption
																						// key
			rc = false;
		}
		return rc;
	}

	// get upload progress
	public int getUploadProgress() {
		// Returns 0 before the first upload or save. Afterwards the last reader's progress stays
		// reported.
		int rc = 0;
		if (reader != null)
			rc = reader.getProgress();
		return rc;
	}

	/**
	 * Send Unlock command
	 *
	 * @return true if success
	 */
	public boolean sendUnlock(long type) {
		boolean rc = false;
		BootProtUnlock msg = new BootProtUnlock();
		msg.setType(type);
		// 100 ms covers ordinary replies. Erase and verify get 500 ms.
		if (sendAndWait(msg, 100)) // Send and wait for a reply
		{
			msg = new BootProtUnlock(received);
			rc = msg.isAcknowledged();
		}
		return rc;
	}

	/**
	 * Send an firmware message
	 *
	 * @param data
	 *            firmware data to send
	 * @return true if responded
	 */
	public boolean sendFirmware(byte[] data) {
		boolean rc = false;
		BootProtFirmware firmMsg = new BootProtFirmware();
		firmMsg.setData(data);
		if (sendAndWait(firmMsg, 100)) // Send and wait for a reply
		{
			firmMsg = new BootProtFirmware(received);
			rc = firmMsg.isAcknowledged();
		}
		return rc;
	}

	/**
	 * Send Erase command
	 *
	 * @return true if acknowledged correctly
	 */
	public boolean sendErase() {
		boolean rc = false;
		BootProtErase msg = new BootProtErase();
		// Longer timeout than the other commands.
		if (sendAndWait(msg, 500)) // Send and wait for a reply
		{
			msg = new BootProtErase(received);
			rc = msg.isAcknowledged();
		}
		return rc;
	}

	/**
	 * Send Verify firmware with checksum
	 *
	 * @return true if flash is verified
	 */
	public boolean sendVerify() {
		boolean rc = false;
		BootProtVerify msg = new BootProtVerify();
		if (sendAndWait(msg, 500)) // Send and wait for a reply
		{
			msg = new BootProtVerify(received);
			rc = msg.isVerified();
		}
		return rc;
	}

	/**
	 * Send Heartbeat message to keep connection is OK
	 *
	 * @return true if received reply
	 */
	public boolean sendHeartbeat() {
		boolean rc = false;
		BootProtHeardbeat msg = new BootProtHeardbeat();
		if (sendAndWait(msg, 100)) // Send and wait for a reply
		{
			msg = new BootProtHeardbeat(received);
			rc = msg.isAcknowledged();
		}
		return rc;
	}

	/**
	 * Send stay in bootloader
	 *
	 * @return true if Ok
	 */
	public boolean sendStay() {
		boolean rc = false;
		BootProtStay msg = new BootProtStay();
		msg.setStay(true);
		if (sendAndWait(msg, 100)) // Send and wait for a reply
		{
			msg = new BootProtStay(received);
			rc = msg.isAcknowledged();
		}
		return rc;
	}

	/**
	 * Send increase baudrte command
	 *
	 * @return true if reply correctly
	 */
	public boolean sendBaudrate() {
		// The old rate is saved first, so connect can restore it if the target does not answer at
		// 115200.
		comProvider.backupBaudrate();
		BootProtBaudrate msg = new BootProtBaudrate();
		msg.setBaudrate((byte) 6);
		// no response from this command
		comProvider.send(msg.getBytes());
		// delay for target settle time
		try {
			// The target sends no reply to this command. The host waits 100 ms for it to switch,
			// then changes its own rate and confirms with a heartbeat.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			EventHandler.setEvent(e, true);
		}
		comProvider.setBaudrate(115200);
		return sendHeartbeat();
	}

	/**
	 *
	 * @param keep
	 *            codes
	 * @return true if acknowledged
	 */
	public boolean sendKeepCustomerCodes(boolean keep) {
		boolean rc = false;
		BootProtCustomerCodes msg = new BootProtCustomerCodes();
		msg.setKeep(keep);
		if (sendAndWait(msg, 100)) // Send and wait for a reply
		{
			msg = new BootProtCustomerCodes(received);
			rc = msg.isAcknowledged();
		}
		return rc;
	}

	/**
	 * Send command to forward data to Impinj device
	 */
	public void sendImpinjForward() {
		// disconnect sets DISCONNECTED, so IMPINJ must be assigned after it.
		BootProtImpinj msg = new BootProtImpinj();
		comProvider.send(msg.getBytes());
		disconnect();
		connected = IMPINJ;
	}

	// /////////
	// ///////////////////////////////////////////
	// // Private Methods
	// /////////////////////////////////////////////////////

	// state machine for connect to serial port and enter bootstrap and set
	// baudrate
	private boolean connect(String name) {
		// Steps run in order: open, install the reply handler, reset into the bootloader,
		// heartbeat, stay, then raise the baud rate. If the raise fails, the previous rate is
		// restored and after 1 s one heartbeat must succeed there. Only reaching state 8 counts as
		// connected.
		byte connectionState = 0;
		boolean connecting = true;
		while (connecting) {
			switch (connectionState) {
			case 0: // open com port
				if (comProvider != null) {
					comProvider.open(name);
					connectionState = 1;

				} else {
					EventHandler.setEvent(Level.WARNING, "Connection failed (no COM provider)");
					connecting = false;
				}
				break;

			case 1: // setup event receiver
				if (comProvider.isOpen()) {
					// The handler must be installed before the first message is sent, since
					// sendAndWait registers its callback on it.
					handler = new BootProtHandler();
					comProvider.setReceiveHandler(handler);
					connectionState = 2;
				} else {
					EventHandler.setEvent(Level.WARNING, "Connection failed (Comprovider is closed)");
					connecting = false;
				}
				break;

			case 2: // reset the target in bootloader
				sendCrLfReset();
				comProvider.setBaudrate(9600);
				connectionState = 3;
				break;

			case 3: // send heartbeat
				if (sendHeartbeat())
					connectionState = 4;
				else {
					EventHandler.setEvent(Level.WARNING, "Connection failed (no responce on heartbeat)");
					connecting = false;
				}
				break;

			case 4: // send stay on bootloader
				if (sendStay())
					connectionState = 6;
				else {
					EventHandler.setEvent(Level.WARNING, "Connection failed (no responce on bootloader stay)");
					connecting = false;
				}
				break;

			case 6:
				if (sendBaudrate())
					connectionState = 8;
				else
					try {
						comProvider.restoreBaudrate();
						Thread.sleep(1000);
						connectionState = 7;
					} catch (InterruptedException e) {
						connecting = false;
						EventHandler.setEvent(e, true);
					}
				break;

			case 7:
				if (sendHeartbeat())
					connectionState = 8;
				else {
					EventHandler.setEvent(Level.WARNING, "Connection failed (no heartbead after baudrate revert)");
					connecting = false;
				}
				break;

			case 8: // DONE
				connecting = false;
				break;

			default: // INCORRECT SETUP
				connecting = false;
				EventHandler.setEvent(Level.WARNING, "Connection failed (incorrect state)");
				break;
			}
		}
		if (connectionState == 8)
			return true;
		else
			return false;
	}

	// send reset string terminated by \r\n to activate the reader
	private void sendCrLfReset() {
		// Sent at the caller's rate, then 500 ms for the target to restart before the host
		// switches to 9600.
		final byte[] data = { '0', '1', 'F', 'A', 'u', 'T', 'A', 'R', 'G', '\r', '\n' };
		comProvider.send(data);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			EventHandler.setEvent(e, true);
		}
	}

	/**
	 * Send a message and block until the correct reply is returned
	 *
	 * @param message
	 *            to send
	 * @param timeOut
	 *            to wait for reply (in mS)
	 * @return true if response correct
	 */
	private boolean sendAndWait(BootProtMsgExt message, int timeOut) {
		// received is cleared before sending, so a reply to an earlier command is not taken for
		// this one. The callback is installed before sending. Waits up to timeOut ms. Returns
		// false on timeout or when the reply carries another command code.
		boolean rc = true;
		received = null;
		handler.InstallCallback(EBootProtCommands.getCommand(message.getCommand()), this);
		comProvider.send(message.getBytes());
		try {
			synchronized (receiveSync) {
				receiveSync.wait(timeOut);
			}
		} catch (InterruptedException e) {
			EventHandler.setEvent(e, true);
		}

		if (received == null)
			rc = false;
		else {
			if (received.getCommand() != message.getCommand())
				rc = false;
		}
		return rc;
	}

	@Override
	public void messageReceived(BootProtMsgExt message) {
		// received is volatile and set before notify, so the woken sender reads this message.
		received = message;
		synchronized (receiveSync) {
			receiveSync.notify();
		}
	}
}
