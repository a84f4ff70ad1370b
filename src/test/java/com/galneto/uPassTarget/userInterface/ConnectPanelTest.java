package com.galneto.uPassTarget.userInterface;

import static org.junit.Assert.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Test;

public class ConnectPanelTest {

	@Test
	public void baudRateTypedInTheBox() {
		ConnectPanel panel = new ConnectPanel(UIWorker.USER);
		// This depends on the baud rate box being the panel's third component and editable.
		JTextField editor = (JTextField) ((JComboBox<?>) panel.getComponent(2)).getEditor().getEditorComponent();
		editor.setText("4800");
		editor.postActionEvent(); // Enter
		assertEquals(4800, panel.getBaudrate());
		editor.setText("fast");
		editor.postActionEvent();
		assertEquals(0, panel.getBaudrate()); // no baud rate, as when none is given on the command line
	}
}
