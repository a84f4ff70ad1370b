/*
 * Starts the updater: command-line switches are parsed into static fields, and the -N privileged
 * mode is kept only if a key matches an encryption of this machine's hardware address. Then either
 * one hex file is converted to NIS and nothing else runs, or the device, worker and UI are built
 * and driven by a 10 ms timer. Other classes read comPort, baudRate, iNet and worker. worker must
 * exist before the timer starts, because device.t10Update calls Application.worker.checkHeartbeat.
 */
package com.galneto.uPassTarget;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Switch;
import com.galneto.uPassTarget.firmware.AbstractReader;
import com.galneto.uPassTarget.firmware.Encryptor;
import com.galneto.uPassTarget.userInterface.UIWorker;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FilenameUtils;

public class Application {

	private static Timer timer10;
	private static UIWorker uiWorker;
	private static uPassTarget device;
	private static int userType = 0; // 1 for Galneto mode
	private static String fileName;
	private static boolean convert;
	public static String comPort;
	public static int baudRate;
	public static String iNet;
	public static workerThread worker;

	public static void main(String[] args) {
		// Only severe events are logged by default. This runs before parseArg so that the -L
		// switch can raise the level to INFO.
		EventHandler.setLevel(Level.SEVERE);
		parseArg(args);
		if (userType == 1) { // only if galneto flag is used
			// The key saved in user preferences is tried first. The user is prompted only if the
			// settings file holds a key entry, and any failure drops back to userType 0.
			if (!checkUnlock(null)) {
				if (new Settings().isEncryptionKey()) {
					String key = JOptionPane.showInputDialog(null, "Password");
					if (!checkUnlock(key))
						userType = 0;
				} else
					userType = 0;
			}
		}
		EventHandler.setEvent(Level.INFO, "uPassTarget Updater Started");

		device = new uPassTarget();
		if (convert) {
			terminalConvert();
		} else {
			worker = new workerThread(device);
			uiWorker = new UIWorker(device, userType);
			timer10 = new Timer(true);
			// Daemon timer, first run after 10 ms and then every 10 ms; uPassTarget counts 50 of
			// these ticks for its half-second heartbeat.
			timer10.scheduleAtFixedRate(new TimerTask10(), 10, 10);
		}
	}

	// check if serial port and baudrate were given on the command line
	public static boolean isSerialPref() {
		// An omitted -B yields the default 0, so it counts as no serial preference even when a
		// port is given.
		if (comPort != null && baudRate != 0)
			return true;
		else
			return false;
	}

	/**
	 * Parse input args from command line
	 *
	 * @param args
	 *            from command line
	 */
	private static void parseArg(String[] args) {

		JSAP jsap = new JSAP();
		Switch swN = new Switch("Galneto").setShortFlag('N');
		Switch swL = new Switch("logging").setShortFlag('L');
		Switch swC = new Switch("convert").setShortFlag('C');
		FlaggedOption optF = new FlaggedOption("file").setShortFlag('F');
		FlaggedOption optP = new FlaggedOption("Port").setShortFlag('P');
		FlaggedOption optB = new FlaggedOption("Baud").setShortFlag('B').setStringParser(
				JSAP.INTEGER_PARSER).setDefault("0");
		FlaggedOption optI = new FlaggedOption("inet").setShortFlag('I');
		try {
			jsap.registerParameter(swN);
			jsap.registerParameter(swL);
			jsap.registerParameter(swC);
			jsap.registerParameter(optF);
			jsap.registerParameter(optP);
			jsap.registerParameter(optB);
			jsap.registerParameter(optI);
		} catch (JSAPException e) {
			e.printStackTrace();
		}
		JSAPResult config = jsap.parse(args);

		if (config.getBoolean("Galneto"))
			userType = 1;

		if (config.getBoolean("logging"))
			EventHandler.setLevel(Level.INFO);

		convert = config.getBoolean("convert");

		fileName = config.getString("file");

		comPort = config.getString("Port");

		// getInt is valid here because the Baud option has an integer parser and a default of "0".
		baudRate = config.getInt("Baud");

		iNet = config.getString("inet");
	}

	/**
	 * Returns true only in privileged mode with a settings key and an existing file ending in
	 * .hex; the output name swaps ".hex" for ".nis", so fw.hex becomes fw.nis.
	 */
	private static boolean terminalConvert() {
		boolean rc = false;
		if (userType == 1)
			if (new Settings().isEncryptionKey())
				if (AbstractReader.isFileExisting(fileName) && FilenameUtils.isExtension(fileName, "hex")) {
					device.saveNis(fileName, fileName.replace(".hex", ".nis"), null);
					rc = true;
				}
		return rc;
	}

	/**
	 * Method to unlock uploading to Galneto readers. compares mac address + password
	 * to encrypted mac address to check if are allowed to upload
	 *
	 * @param userKey
	 * @return true if unlocked
	 */
	private static boolean checkUnlock(String userKey) {
		boolean unlocked = false;
		byte[] mac = getMacAddress();
		if (mac != null) {
			Encryptor encryptor = new Encryptor();
			encryptor.initialize();
			byte[] encryptKey = encryptor.encryptPadded(mac);
			// printHexBinary yields uppercase hex, so a typed key only matches when entered in
			// uppercase.
			String unlockKey = DatatypeConverter.printHexBinary(encryptKey);

			// stored password saved in registry
			Preferences prefs = Preferences.userNodeForPackage(Application.class);
			if (userKey == null)
				userKey = prefs.get("key", null);
			if (userKey != null) {
				if (unlockKey.equals(userKey)) {
					// A matching key is written back to preferences so later starts unlock without
					// a prompt.
					prefs.put("key", userKey);
					unlocked = true;
				}
			}
		}
		return unlocked;
	}

	/**
	 * Get valid network interface address from the PC.
	 *
	 * @return byte array of interface address
	 */
	private static byte[] getMacAddress() {
		// Takes the first interface in enumeration order with a non-null hardware address; with
		// none, or on SocketException, null is returned and checkUnlock fails.
		byte[] mac = null;
		NetworkInterface network = null;
		try {
			Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				network = e.nextElement();
				mac = network.getHardwareAddress();
				if (mac != null)
					break;
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return mac;
	}

	// ///////////////////////////////////////////
	// ////////////// TIMER ////////////////////
	// /////////////////////////////////////////
	private static class TimerTask10 extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread each tick, device before UI.
			device.t10Update();
			uiWorker.t10Update();
		}
	}
}
