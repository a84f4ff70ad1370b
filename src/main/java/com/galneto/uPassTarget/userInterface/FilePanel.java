/*
 * Base for the firmware file panels: it keeps the single outside listener, the file name field,
 * the progress bar and a list of child controls that setEnabled and setBackground pass on to. Its
 * caretUpdate validates the file name on each change and calls the subclass's setCodesEnabled.
 * Subclass constructors must assign txtFileName and pbrProcess and register their children in
 * components.
 */
package com.galneto.uPassTarget.userInterface;

import com.galneto.uPassTarget.Settings;
import com.galneto.uPassTarget.firmware.AbstractReader;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.commons.io.FilenameUtils;

abstract public class FilePanel extends JPanel implements ActionListener, CaretListener {
	private static final long serialVersionUID = 44810119590678495L;

	/**
	 * Holds a single listener; each addActionListener call replaces the one before.
	 */
	protected ActionListener listener;
	protected List<Component> components = new ArrayList<Component>();

	protected JProgressBar pbrProcess;
	protected JTextField txtFileName;

	public void addActionListener(ActionListener l) {
		listener = l;
	}

	public void setProgressBar(int value) {
		if (pbrProcess != null) {
			pbrProcess.setValue(value);
		}
	}

	public void setProgressBarColor(Color color) {
		if (pbrProcess != null) {
			pbrProcess.setForeground(color);
		}
	}

	public abstract void setUploadEnabled(boolean enabled);

	public abstract void setCodesEnabled(boolean enabled);

	public abstract void setSaveEnabled(boolean enabled);

	public String getSourceFile() {
		return txtFileName.getText();
	}

	public int getSourceType() {
		String fileName = getSourceFile();

		if (FilenameUtils.isExtension(fileName, "nis")) {
			return 0;
		} else {
			return -1;
		}
	}

	public String getSaveFile() {
		return null;
	}

	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);

		// Overrides can run from the JPanel constructor, before this field's initializer, so
		// components may still be null here.
		if (components != null) {
			for (Component component : components) {
				// Text fields are skipped because their background shows whether the input is
				// valid.
				if (!(component instanceof JTextField)) {
					component.setBackground(bg);
				}
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (components != null) {
			for (Component component : components) {
				// Nested panels in the list also receive the call, so their own setEnabled
				// overrides run.
				component.setEnabled(enabled);
			}
		}
	}

	@Override
	public void caretUpdate(CaretEvent e) {

		if (e.getSource() == txtFileName) {
			if (txtFileName.getText().equals("")) {
				txtFileName.setBackground(new Color(0xFFFFFF));
				setCodesEnabled(false);
			} else if (AbstractReader.isFileExisting(txtFileName.getText())) {
				if (getSourceType() == 0) {
					txtFileName.setBackground(new Color(0xFFFFFF));
					setCodesEnabled(false);
				} else if (getSourceType() == 1 && new Settings().isCodeLookup()) {
					txtFileName.setBackground(new Color(0xFFFFFF));
					setCodesEnabled(true);
				} else {
					txtFileName.setBackground(new Color(0xFF8700));
					setCodesEnabled(false);
				}
			} else {
				txtFileName.setBackground(new Color(0xFF8700));
				setCodesEnabled(false);
			}
		}
	}

	public boolean isCustomerCodes() {
		return false;
	}

	public abstract boolean isCustomerCodesValid();

	public int getCfCodes() {
		return 0;
	}

	public int getDfCodes() {
		return 0;
	}

	public int getGfCodes() {
		return 0;
	}
}
