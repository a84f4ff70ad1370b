/*
 * Shows a single status line for the connection: Disconnected, an animated Connecting with up to
 * three dots, or Connected with a name. connectingCounter drives the animation, and the other two
 * states reset it, so each new connect attempt starts with no dots.
 */
package com.galneto.uPassTarget.userInterface;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class InfoPanel extends JPanel {
	private static final long serialVersionUID = -2468336199411427668L;
	
	private List<Component> components = new ArrayList<Component>();
	
	private JLabel lblInfo;
	
	private int connectingCounter = 0;

	public InfoPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		
		lblInfo = new JLabel();
        GridBagConstraints gbc_lblInfo = new GridBagConstraints();
        gbc_lblInfo.insets = new Insets(10, 10, 10, 10);
        gbc_lblInfo.fill = GridBagConstraints.BOTH;
        add(lblInfo, gbc_lblInfo);
        components.add(lblInfo);
        
        setDisconnected();
	}
	
	public void setDisconnected()
	{
		lblInfo.setText("Disconnected");
		connectingCounter = 0;
	}
	
	public void setConnecting()
	{
		lblInfo.setText("Connecting");
		for(int i = 0; i < connectingCounter; i+=50)
		{
			lblInfo.setText(lblInfo.getText()+".");
		}
		// Each call adds one dot per started block of 50, rounded up: counter 0 gives none, 1 to
		// 50 gives one, and 101 to 150 gives three. The post-increment compares the old value, so
		// after the call at 150 the counter wraps to 0 and the cycle repeats every 151 calls.
		if(connectingCounter++ > 149)
		{
			connectingCounter = 0;
		}
	}
	
	public void setConnected(String ConnName)
	{
		lblInfo.setText("Connected | "+ConnName);
		connectingCounter = 0;
	}
	
	public void setForeground(Color fg) {
        if(components == null) {
            return;
        }
        for(Component c : components) {
            c.setForeground(fg);
        }
    }

}
