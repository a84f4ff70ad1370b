package com.galneto.uPassTarget;

import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class EventHandler {

	private final static Logger logger = Logger.getAnonymousLogger();
	private static LinkedList<String> eventList = new LinkedList<String>();
	private static FileHandler handler;

	public static void setLevel(Level newLevel) {
		logger.setLevel(newLevel);
	}

	/**
	 * Check if event list has new entries
	 *
	 * @return true if waiting, false if not
	 */
	public static boolean hasNewEvent() {
		return !eventList.isEmpty();
	}

	/**
	 * poll the oldest message in the event list
	 *
	 * @return oldest message, null if none
	 */
	public static String getNewEvent() {
		// Returns null when the queue is empty.
		return eventList.poll();
	}

	/**
	 * The log file is created on the first message loggable at the current level, so a
	 * SEVERE-level run without errors writes no file. If creation fails, it is tried again on the
	 * next loggable message. Displayed messages are queued whether or not the level lets them be
	 * logged.
	 */
	public static void setEvent(Level level, String event, boolean display) {
		if ((handler == null) && logger.isLoggable(level))
			setupLogger(); // setup the logger and handler

		logger.log(level, event); // log message to handler
		if (display) // have messages to display?
			eventList.add(event);
	}

	/**
	 * Log message but dont display
	 *
	 * @param level
	 *            importance of message
	 * @param event
	 *            message
	 */
	public static void setEvent(Level level, String event) {
		setEvent(level, event, false);
	}

	/**
	 * Add error message to log and optionally display it
	 *
	 * @param event
	 *            exception
	 * @param display
	 *            true to display else false
	 */
	public static void setEvent(Exception event, boolean display) {
		setEvent(Level.SEVERE, event.toString(), display);
	}

	/**
	 * Add error message to log dont display
	 *
	 * @param event
	 *            exception
	 */
	public static void setEvent(Exception event) {
		setEvent(Level.SEVERE, event.toString(), false);
	}

	// close file handler
	public static void stopEvents() {
		if (handler != null)
			handler.close();
	}

	/**
	 * Setup the logger to write to a file called uPassTarget with max size of 1 mega byte and
	 * to use 2 files
	 */
	private static void setupLogger() {
		try {
			// append to file
			handler = new FileHandler("uPassTarget%g.log", 1024 * 1024, 2, true);
			handler.setFormatter(new SimpleFormatter());
			logger.addHandler(handler);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
