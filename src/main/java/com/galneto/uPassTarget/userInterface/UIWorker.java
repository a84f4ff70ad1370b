/*
 * Builds the main window, routes its button and timer actions, and keeps the panels in step with
 * the device state. The constructor creates the frame first, so the system look and feel is in
 * place. It then adds the header, connect panel, separator, file panel and info panel in that
 * top-to-bottom order and shows the window. An outside caller drives t10Update repeatedly. Each
 * tick turns queued events into message dialogs, refreshes the upload progress, maps the
 * connection status onto panel text and enabled states, and reloads the serial port list,
 * re-packing the frame only when setSerialPorts returns true. Button actions hand the real work to
 * Application.worker.
 */
package com.galneto.uPassTarget.userInterface;

import com.galneto.uPassTarget.Application;
import com.galneto.uPassTarget.EventHandler;
import com.galneto.uPassTarget.communication.SerialProvider;
import com.galneto.uPassTarget.firmware.AbstractReader;
import com.galneto.uPassTarget.firmware.CustomerCodes;
import com.galneto.uPassTarget.uPassTarget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Level;

import javax.swing.JSeparator;
import javax.swing.SwingWorker;

public class UIWorker implements ActionListener, WindowListener {
	public static final int USER = 0;
	public static final int GALNETO = 1;
	
	private uPassTarget device;
	
    private MainFrame mainFrame;
	private HeaderPanel headerPanel;
    private ConnectPanel connectPanel;
    private FilePanel filePanel;
    private InfoPanel infoPanel;

    /**
     * done runs on the Swing event thread after the empty background step, so the dialog is
     * created and shown there whichever thread queued the event.
     */
    private class EventDisplay extends SwingWorker<Void, Void>
    {
		private String text;
    	
    	public EventDisplay(String text)
    	{
    		this.text = text;
    		execute();
    	}
		@Override
		protected Void doInBackground() {
			return null;
		}
		@Override
		protected void done() {
			MessageFrame msg = new MessageFrame(mainFrame);
    		msg.setText(text);
    		msg.setVisible(true);
		}
    }
    
    public UIWorker(uPassTarget device, int userType) {
    	this.device = device;
    	this.mainFrame = new MainFrame();
    	this.mainFrame.addWindowListener(this);
    	
	    	createHeader();
	    	createConnect(userType);
	    	
	    	JSeparator separator = new JSeparator();
	    	separator.setBorder(null);
	    	mainFrame.add(separator);
	    	
	    	createFile(userType);
	    	createInfo();
	    
        this.mainFrame.setVisible(true);
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Commands come from the panel buttons through the registered listener and from t10Update,
		// which builds a synthetic timer event; any other command is logged as a warning.
		switch (e.getActionCommand()) {
		case "btnUpload":	// Customer Upload Button
			btnUploadHandler();
			break;
		case "btnImpinj":
			btnConnectHandler();
			Application.worker.impinjForward();
			break;
		case "btnSave":	// Save Button
			btnSaveHandler();
			break;
		case "timer":	// timer
			eventHandler();
			filePanel.setProgressBar(device.getUploadProgress());
			connectionStatusHandler();
			if(connectPanel.setSerialPorts(SerialProvider.getAvailablePorts()))
			{
				mainFrame.pack();
			}
			break;
		default:
			EventHandler.setEvent(Level.WARNING, e.toString());
		}
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
		
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
		
	}

	@Override
	public void windowClosing(WindowEvent arg0) {
		// Event reporting is stopped before EXIT_ON_CLOSE, set on the frame, ends the program.
		EventHandler.stopEvents();
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
		
	}

	@Override
	public void windowOpened(WindowEvent arg0) {
		
	}
	
	// timer
	public void t10Update()
	{
		// Runs the timer branch of actionPerformed on whatever thread calls this method.
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "timer");
		actionPerformed(e);
	}
	
	// connect button
	private void btnConnectHandler()
	{
		switch (connectPanel.getConnectMethod())
		{
		case ConnectPanel.CONNECT_SERIAL:
			Application.worker.connectSerial(connectPanel.getConnectionName(), connectPanel.getBaudrate());
			break;
		case ConnectPanel.CONNECT_TCP:
			Application.worker.connectTcp(connectPanel.getConnectionName());
			break;
		}
	}
	
	// upload
	
	private void btnUploadHandler()
	{
		// Connect, upload and disconnect are issued on the worker in that order. Source type 0
		// uploads an NIS file; any other type uploads a hex file, with customer codes only when
		// the panel has them enabled.
		btnConnectHandler();
		
		if(filePanel.getSourceType() == 0)
    	{
    		Application.worker.uploadNis(filePanel.getSourceFile());
    	} else {
    			CustomerCodes customerCodes = null;
    			if(filePanel.isCustomerCodes())
        		{
    				int cf = filePanel.getCfCodes();
    				int df = filePanel.getDfCodes();
    				int gf = filePanel.getGfCodes();
        			customerCodes = new CustomerCodes(cf, df, gf);
        		}
        		Application.worker.uploadHex(filePanel.getSourceFile(), customerCodes);
    	}
    		Application.worker.disconnect();
    }
	
	// save to NIS
	
    private void btnSaveHandler() {
		// customerCodes stays null when codes are not enabled, and saveNis receives that null.
		CustomerCodes customerCodes = null;
		if(filePanel.isCustomerCodes())
		{
			int cf = filePanel.getCfCodes();
			int df = filePanel.getDfCodes();
			int gf = filePanel.getGfCodes();
			customerCodes = new CustomerCodes(cf, df, gf);
		}
		Application.worker.saveNis(filePanel.getSourceFile(), filePanel.getSaveFile(), customerCodes);
	}
	
	// Events
	private void eventHandler()
	{
		// Drains every pending event in one tick, so several queued events open several dialogs.
		while(EventHandler.hasNewEvent())
		{
			new EventDisplay(EventHandler.getNewEvent()).execute();
		}
	}
	
	// Connection Handler
	private void connectionStatusHandler()
	{
		switch (device.getConnectionStatus()) {
		case uPassTarget.DISCONNECTED:
			infoPanel.setDisconnected();
			connectPanel.setEnabled(true);
			filePanel.setEnabled(true);
			// Saving is enabled only while disconnected, and only with an existing source file of
			// type 1 and valid customer codes.
			if(AbstractReader.isFileExisting(filePanel.getSourceFile()) && filePanel.getSourceType() == 1 && filePanel.isCustomerCodesValid())
			{
				filePanel.setSaveEnabled(true);
			}
			break;
		case uPassTarget.CONNECTING:
			infoPanel.setConnecting();
			connectPanel.setEnabled(false);
			filePanel.setEnabled(false);
			break;
		case uPassTarget.CONNECTED:
			// Enabled states are left as the connecting state set them, so the panels stay
			// disabled while connected.
			infoPanel.setConnected(device.getConnectionName());
			break;
		case uPassTarget.IMPINJ:
			// This status shows the Disconnected text but keeps both panels disabled, as in the
			// connecting state.
			infoPanel.setDisconnected();
			connectPanel.setEnabled(false);
			filePanel.setEnabled(false);
			break;
		}
	}
	
	// Header settings
	
	private void createHeader()
	{
		headerPanel = new HeaderPanel();
		headerPanel.setBackground(new Color(0x008ACC));
		headerPanel.setForeground(new Color(0xFFFFFF));
        mainFrame.add(headerPanel);
	}
	
	// Connect settings
	
    private void createConnect(int userType) {
    	connectPanel = new ConnectPanel(userType);
    	connectPanel.setBackground(new Color(0xFFFFFF));
    	connectPanel.addActionListener(this);
    	// A set network address takes priority over the serial preference; the TCP preference
    	// passes baud rate 0.
    	if(Application.iNet != null)
    	{
    		connectPanel.setPrefenceConnection(ConnectPanel.CONNECT_TCP, Application.iNet, 0);
    	} else if(Application.isSerialPref())
    	{
    		connectPanel.setPrefenceConnection(ConnectPanel.CONNECT_SERIAL, Application.comPort, Application.baudRate);
    	}
        mainFrame.add(connectPanel);
	}
    
    // File settings
    private void createFile(int userType) {
    	// Value 1 picks the alternate file panel; every other value, including USER, picks the
    	// user panel.
    	if(userType == GALNETO)
		{
        	filePanel = new FileGalnetoPanel();
		} else { // USER
		 	filePanel = new FileUserPanel();
		}
    	
    	filePanel.setBackground(new Color(0xFFFFFF));
    	filePanel.setProgressBarColor(new Color(0x008ACC));
    	filePanel.addActionListener(this);
    	mainFrame.add(filePanel);
	}
	
    // Info Panel
    
    private void createInfo() {
    	infoPanel = new InfoPanel();
    	infoPanel.setBackground(new Color(0x008ACC));
    	infoPanel.setForeground(new Color(0xFFFFFF));
    	mainFrame.add(infoPanel);
	}

}
