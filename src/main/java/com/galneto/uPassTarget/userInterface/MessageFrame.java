/*
 * Modal dialog owned by the main frame that shows one line of text above an Ok button, which
 * disposes it. Callers set the text first, since setText packs the dialog and centres it on its
 * parent. They then call setVisible(true), which blocks until Ok is pressed because the dialog is
 * modal.
 */
package com.galneto.uPassTarget.userInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageFrame extends JDialog implements ActionListener{
	private static final long serialVersionUID = 8556948160473562877L;
	private JLabel label;
	private JFrame parent;
	
	public MessageFrame(JFrame parent) {
		super(parent,"Event",true);
		setResizable(false);
		
		this.parent = parent;
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel pnlText = new JPanel();
		pnlText.setBackground(new Color(0xFFFFFF));
		pnlText.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		getContentPane().add(pnlText, BorderLayout.CENTER);
		
		label = new JLabel();
		label.setBackground(new Color(0xFFFFFF));
		pnlText.add(label);
		
		JPanel pnlButton = new JPanel();
		pnlButton.setBackground(new Color(0xFFFFFF));
		pnlButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		getContentPane().add(pnlButton, BorderLayout.SOUTH);
		
		JButton btnNewButton = new JButton("Ok");
		btnNewButton.setBackground(new Color(0xFFFFFF));
		btnNewButton.addActionListener(this);
		pnlButton.add(btnNewButton);
		
	}
	
	public void setText(String text)
	{
		if(label != null)
		{
			label.setText(text);
		}
		// Re-packing after each text change resizes the dialog to the new label width before it is
		// centred.
		pack();
		setLocationRelativeTo(parent);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		dispose();
	}

}
