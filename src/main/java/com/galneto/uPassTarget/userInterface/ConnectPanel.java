/*
 * Builds a Swing panel where the user picks either a serial port with a baud rate or a TCP
 * host:port address, and reports that choice through getConnectMethod, getConnectionName and
 * getBaudrate. Focus, caret and action events on the inputs select the matching radio button on
 * their own, and the TCP field shows a gray "host:port" placeholder that is cleared on focus and
 * restored when left empty. The serial port list comes from outside through setSerialPorts. It is
 * copied into the combo box by updateComPorts only when the user is not working with it, or when
 * its dropdown opens. A preferred port name stored earlier is selected as soon as it appears. An
 * optional button forwards a new action event, with this panel as its source, to the one
 * registered listener.
 */
package com.galneto.uPassTarget.userInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

public class ConnectPanel extends JPanel implements ActionListener, FocusListener, CaretListener, PopupMenuListener {
	/**
	 * getConnectMethod returns CONNECT_UNKNOWN only when neither radio button is selected.
	 */
	public static final int CONNECT_UNKNOWN = 0;
	public static final int CONNECT_SERIAL = 1;
	public static final int CONNECT_TCP = 3;
	
	private static final long serialVersionUID = 7820610103446638971L;
	
	/* Components */
	private JRadioButton rdbtnSerial, rdbtnTcp;
	private JComboBox<String> cmbSerialPort;	
	private JComboBox<Integer> cmbSerialBaud;
	private JTextField txtTcpAddress;
	private ButtonGroup btgConnection;
	private JButton btnImpinj;
	/**
	 * comPortsAvailable holds the latest list passed in; comPortsDisplayed holds the list last
	 * copied into the combo box, so an unchanged list is not rebuilt.
	 */
	private String[] comPortsAvailable, comPortsDisplayed;
	/**
	 * Kept because the preferred port may not be listed yet; updateComPorts selects it once it
	 * appears.
	 */
	private String comPortPref;
	private ActionListener listener;
	/**
	 * Children whose enabled state and background follow the panel's; the button is included only
	 * when it is created.
	 */
	private List<Component> components = new ArrayList<Component>();

	/**
	 * Create the panel.
	 */
	public ConnectPanel(int userType) {


		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		rdbtnSerial = new JRadioButton();
		rdbtnSerial.setSelected(true);
        GridBagConstraints gbc_rdbtnSerial = new GridBagConstraints();
        gbc_rdbtnSerial.insets = new Insets(5, 5, 5, 5);
        gbc_rdbtnSerial.gridx = 0;
        gbc_rdbtnSerial.gridy = 0;        
	    gbc_rdbtnSerial.fill = GridBagConstraints.BOTH;
		add(rdbtnSerial, gbc_rdbtnSerial);
		components.add(rdbtnSerial);

		cmbSerialPort = new JComboBox<String>();
		cmbSerialPort.setBorder(null); 
		cmbSerialPort.addFocusListener(this);
		cmbSerialPort.addPopupMenuListener(this);
        GridBagConstraints gbc_cmbSerialPort = new GridBagConstraints();
        gbc_cmbSerialPort.insets = new Insets(5, 5, 5, 5);
        gbc_cmbSerialPort.gridx = 1;
        gbc_cmbSerialPort.gridy = 0;
	    gbc_cmbSerialPort.fill = GridBagConstraints.BOTH;
		add(cmbSerialPort, gbc_cmbSerialPort);		
		components.add(cmbSerialPort);

		cmbSerialBaud = new JComboBox<Integer>();		
		cmbSerialBaud.setBorder(null);	
		cmbSerialBaud.setEditable(true);
		cmbSerialBaud.addItem(new Integer(1200));
		cmbSerialBaud.addItem(new Integer(2400));
		cmbSerialBaud.addItem(new Integer(9600));
		cmbSerialBaud.addItem(new Integer(19200));	
		cmbSerialBaud.addItem(new Integer(38400));
		cmbSerialBaud.addItem(new Integer(57600));
		cmbSerialBaud.addItem(new Integer(115200));
		cmbSerialBaud.setSelectedIndex(0);
		// The listener is added after setSelectedIndex(0) so that call fires nothing, while the
		// following setSelectedItem(115200) does fire actionPerformed and selects the serial
		// button.
		cmbSerialBaud.addActionListener(this);
		cmbSerialBaud.setSelectedItem(new Integer(115200));
		// Typing in the baud rate editor selects the serial connection
        JTextComponent tc = (JTextComponent) cmbSerialBaud.getEditor().getEditorComponent();
        tc.addCaretListener(this);		
        GridBagConstraints gbc_cmbSerialBaud = new GridBagConstraints();
        gbc_cmbSerialBaud.insets = new Insets(5, 5, 5, 5);
        gbc_cmbSerialBaud.gridx = 2;
        gbc_cmbSerialBaud.gridy = 0;
	    gbc_cmbSerialBaud.fill = GridBagConstraints.BOTH;
		add(cmbSerialBaud, gbc_cmbSerialBaud);
		components.add(cmbSerialBaud);

		rdbtnTcp = new JRadioButton();
		GridBagConstraints gbc_rdbtnTcp = new GridBagConstraints();
		gbc_rdbtnTcp.insets = new Insets(5, 5, 5, 5);
		gbc_rdbtnTcp.gridx = 0;
		gbc_rdbtnTcp.gridy = 1;
		add(rdbtnTcp, gbc_rdbtnTcp);
		components.add(rdbtnTcp);
		
		txtTcpAddress = new JTextField();
		txtTcpAddress.setText("host:port");
		txtTcpAddress.setForeground(SystemColor.GRAY);
		txtTcpAddress.addActionListener(this);
		txtTcpAddress.addFocusListener(this);
		GridBagConstraints gbc_txtTcpAddress = new GridBagConstraints();
		gbc_txtTcpAddress.insets = new Insets(5, 5, 5, 5);
		gbc_txtTcpAddress.gridx = 1;
		gbc_txtTcpAddress.gridy = 1;		
		gbc_txtTcpAddress.gridwidth = 2;		
		gbc_txtTcpAddress.weightx = 1;		
		gbc_txtTcpAddress.fill = GridBagConstraints.BOTH;
		add(txtTcpAddress, gbc_txtTcpAddress);		
		components.add(txtTcpAddress);
		
		btgConnection = new ButtonGroup();
		btgConnection.add(rdbtnSerial);
		btgConnection.add(rdbtnTcp);	
		
		// For any other user type btnImpinj stays null, so actionPerformed never matches it.
		if (userType == UIWorker.GALNETO) {
			btnImpinj = new JButton();
			btnImpinj.setText("<html>Connect<br />to Impinj</html>");
			btnImpinj.addActionListener(this);
	        GridBagConstraints gbc_btnImpinj = new GridBagConstraints();
	        gbc_btnImpinj.gridheight = 2;
	        gbc_btnImpinj.insets = new Insets(5, 5, 5, 5);
	        gbc_btnImpinj.gridx = 3;
	        gbc_btnImpinj.gridy = 0;        
	        gbc_btnImpinj.fill = GridBagConstraints.BOTH;
			add(btnImpinj, gbc_btnImpinj);
			components.add(btnImpinj);
		}		
	}
	
	// Type/Name/Baud preference
	public void setPrefenceConnection(int type, String name, int baud) {
		// Type values other than TCP and serial leave the panel unchanged. A serial port name is
		// only stored here and is applied on the next list update. Because the baud combo is
		// editable, a rate that is not in the list is still set.
		if (type==CONNECT_TCP) {
			rdbtnTcp.setSelected(true);
			txtTcpAddress.setText(name);
			txtTcpAddress.setForeground(SystemColor.BLACK);
		} else if (type==CONNECT_SERIAL) { 
			rdbtnSerial.setSelected(true);
			comPortPref = name;
			cmbSerialBaud.setSelectedItem(new Integer(baud));
		}
	}

	public boolean setSerialPorts(String[] ports) {
		comPortsAvailable = ports;
		// The list is swapped only when the combo has no focus and the serial choice is either not
		// active or still empty, so a port in use is not replaced under the user. Otherwise the
		// new list waits until the dropdown opens. Returns true only when items were rebuilt.
		if ((!cmbSerialPort.hasFocus()) && ((!rdbtnSerial.isSelected()) || (cmbSerialPort.getItemCount()==0))) {
			return updateComPorts();
		} else
			return false;
	}
	
	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void addActionListener(ActionListener l) {
		listener = l;
	}
	
	public int getConnectMethod() {	
		if (rdbtnSerial.isSelected())
			return CONNECT_SERIAL;
		else if (rdbtnTcp.isSelected())
			return CONNECT_TCP;
		else
			return CONNECT_UNKNOWN;
	}
	
	public String getConnectionName() {
		if (rdbtnSerial.isSelected())
			return (String) cmbSerialPort.getSelectedItem();
		else if (rdbtnTcp.isSelected())
			return txtTcpAddress.getText();
		else
			return null;		
	}
	
	public int getBaudrate() {
		Object baud = cmbSerialBaud.getSelectedItem();
		// The editable combo may hold a value that is not an Integer; any such value yields 0.
		return (baud instanceof Integer) ? ((Integer) baud).intValue() : 0;
	}
	
	public void setEnabled(boolean b) {
		// Swing can call this during JPanel construction, before the components field is
		// initialised, so it may still be null.
		if (components != null) {
			for (Component component: components) {
			    component.setEnabled(b);
			}
		}
	}
	
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (components != null) {
			for (Component component: components) {
			    // Text fields keep their own background.
			    if (!(component instanceof JTextField))
			    	component.setBackground(bg);
			}
		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cmbSerialBaud)
			rdbtnSerial.setSelected(true);
		else if (e.getSource() == btnImpinj) {
			if (listener != null) {
				// The event is re-sent with this panel as its source and "btnImpinj" as its
				// command.
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "btnImpinj");
				listener.actionPerformed(event);
			}
		}
	}
	
	public void focusGained(FocusEvent e) {		
		if (e.getSource() == txtTcpAddress) {
			rdbtnTcp.setSelected(true);
			// Text the user typed that equals "host:port" is treated as the placeholder and
			// cleared too.
			if (txtTcpAddress.getText().equals("host:port"))
				txtTcpAddress.setText("");
			txtTcpAddress.setForeground(SystemColor.BLACK);
		} 
		else if (e.getSource() == cmbSerialPort)
			rdbtnSerial.setSelected(true);
	}

	public void focusLost(FocusEvent e) {
		// While TCP is selected and the field is empty, getConnectionName returns the placeholder
		// "host:port".
		if ((e.getSource() == txtTcpAddress) && (txtTcpAddress.getText().equals(""))) {
			txtTcpAddress.setText("host:port");
			txtTcpAddress.setForeground(SystemColor.GRAY);
		}
	}
	
	public void caretUpdate(CaretEvent e) {
		// Fires on any caret move in the baud editor, not only on typing.
		rdbtnSerial.setSelected(true);
	}

	public void popupMenuCanceled(PopupMenuEvent e){}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e){}
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Opening the dropdown brings in any list held back by setSerialPorts; the result is not
		// used.
		if (e.getSource() == cmbSerialPort)
			updateComPorts();
	}
	
    private boolean updateComPorts() {
		// Arrays.equals compares contents, and two nulls count as equal, so nothing happens before
		// the first setSerialPorts call.
		if (!Arrays.equals(comPortsAvailable, comPortsDisplayed)) {
			cmbSerialPort.removeAllItems();
			for (String portName: comPortsAvailable) {
				cmbSerialPort.addItem(portName);
				/* Auto select COM ports based on preferences */
				if (portName.equals(comPortPref))
					cmbSerialPort.setSelectedItem(comPortPref);
			}				
			cmbSerialPort.revalidate();
			comPortsDisplayed = comPortsAvailable;
			return true;	
		} else
			return false;
    }

}
