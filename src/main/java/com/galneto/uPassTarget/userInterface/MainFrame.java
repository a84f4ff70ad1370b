/*
 * Top-level window that stacks the panels added to it from top to bottom and ends the program when
 * closed. The system look and feel is set in the constructor, so panels created after it pick up
 * that look.
 */
package com.galneto.uPassTarget.userInterface;

import com.galneto.uPassTarget.EventHandler;

import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class MainFrame extends JFrame {
	private static final long serialVersionUID = 4891315375862943549L;

	public MainFrame() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException|IllegalAccessException|UnsupportedLookAndFeelException e) {
			EventHandler.setEvent(e, true);
		}
		
        URL iconURL = getClass().getResource("/resource/logo.png");
        ImageIcon icon = new ImageIcon(iconURL);

        setTitle("uPassTarget Updater");
        setIconImage(icon.getImage());
        
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
	}
	
    public void setVisible(boolean aFlag) {
        super.setVisible(aFlag);
        // Packing after showing fits the window to its content, and the window is then centred on
        // the screen.
        pack();
        setLocationRelativeTo(null);
    }

    public void pack() {
        setMinimumSize(getSize()); // prevent JFrame from shrinking
        super.pack();
        // The limit is cleared again so later resizing by the user is not restricted; before the
        // first show the size is 0 by 0, so the first pack sizes the window freely.
        setMinimumSize(null);
    }
	
	
}
