/*
 * Lets the user pick a .nis or .hex firmware file, optionally enter three numeric customer code
 * values, and trigger Save or Upload through one outside listener. Clicks on its own buttons and
 * checkbox return to actionPerformed, which either opens a file dialog here or sends the listener
 * a new event with this panel as source. Each edit of the file name runs the base class caret
 * check, which calls setCodesEnabled to switch the customer code row. The two inner panels create
 * their controls straight into this class's fields and into the shared components list, so those
 * fields are null until the constructor has built both panels.
 */
package com.galneto.uPassTarget.userInterface;

import com.galneto.uPassTarget.EventHandler;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

public class FileGalnetoPanel extends FilePanel {
	private static final long serialVersionUID = 6419720966856443594L;

	/**
	 * Absolute path picked in the save dialog, always ending in .nis; it stays null until a save
	 * is confirmed while a listener is attached.
	 */
	private String saveFile;

	private JLabel lblFile;
	private JButton btnBrowse;

	private JCheckBox chckbxCustCode;
	private JLabel lblCf;
	private JTextFieldValid txtCf;
	private JLabel lblDf;
	private JTextFieldValid txtDf;
	private JLabel lblGf;
	private JTextFieldValid txtGf;

	private JButton btnSave;
	private JButton btnUpload;

	/**
	 * Sits in components, so FilePanel.setEnabled reaches it as well as setCodesEnabled; its own
	 * setEnabled override then unticks the checkbox when disabling.
	 */
	private CustomerCodePanel customerCode;

	/**
	 * Create the panel.
	 */
	public FileGalnetoPanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();

		setLayout(gridBagLayout);

		// FILE FIELD
		lblFile = new JLabel();
		lblFile.setText("File:");
		GridBagConstraints gbc_lblFile = new GridBagConstraints();
		gbc_lblFile.insets = new Insets(5, 5, 5, 5);
		gbc_lblFile.gridx = 0;
		gbc_lblFile.gridy = 0;
		gbc_lblFile.fill = GridBagConstraints.BOTH;
		add(lblFile, gbc_lblFile);
		components.add(lblFile);

		txtFileName = new JTextField();
		// Each change to the file name runs FilePanel.caretUpdate, which colours the field and
		// turns the customer code row on or off.
		txtFileName.addCaretListener(this);
		GridBagConstraints gbc_txtFileName = new GridBagConstraints();
		gbc_txtFileName.insets = new Insets(5, 5, 5, 5);
		gbc_txtFileName.gridx = 1;
		gbc_txtFileName.gridy = 0;
		gbc_txtFileName.weightx = 1;
		gbc_txtFileName.fill = GridBagConstraints.BOTH;
		add(txtFileName, gbc_txtFileName);
		components.add(txtFileName);

		btnBrowse = new JButton();
		btnBrowse.setText("Browse");
		btnBrowse.addActionListener(this);
		GridBagConstraints gbc_btnBrowse = new GridBagConstraints();
		gbc_btnBrowse.insets = new Insets(5, 5, 5, 5);
		gbc_btnBrowse.gridx = 2;
		gbc_btnBrowse.gridy = 0;
		gbc_btnBrowse.fill = GridBagConstraints.BOTH;
		add(btnBrowse, gbc_btnBrowse);
		components.add(btnBrowse);

		// CUSTOMER CODES PANEL
		customerCode = new CustomerCodePanel(this);
		GridBagConstraints gbc_customerCode = new GridBagConstraints();
		gbc_customerCode.gridx = 0;
		gbc_customerCode.gridy = 1;
		gbc_customerCode.fill = GridBagConstraints.BOTH;
		gbc_customerCode.gridwidth = 3;
		add(customerCode, gbc_customerCode);
		components.add(customerCode);
		// Starts with the checkbox unticked and disabled; the row comes alive only once a .hex
		// file passes the caret check.
		customerCode.setEnabled(false);

		// ACTION BUTTONS
		ActionPanel actionPanel = new ActionPanel(this);
		GridBagConstraints gbc_actionPanel = new GridBagConstraints();
		gbc_actionPanel.gridx = 0;
		gbc_actionPanel.gridy = 2;
		gbc_actionPanel.fill = GridBagConstraints.BOTH;
		gbc_actionPanel.gridwidth = 3;
		add(actionPanel, gbc_actionPanel);
		components.add(actionPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Dispatches on the identity of the event source, since every control shares this one
		// listener.
		if (e.getSource() == btnBrowse) {
			showFileSelection();
		} else if (e.getSource() == btnUpload) {
			if (listener != null) {
				// The outer listener gets this panel as source and tells the action apart by its
				// command string.
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "btnUpload");
				listener.actionPerformed(event);
			}
		} else if (e.getSource() == btnSave) {
			showFileSave();
		} else if (e.getSource() == chckbxCustCode) {
			// Only the three text fields follow the checkbox; the labels keep whatever state
			// CustomerCodePanel.setEnabled last gave them.
			setCustCodeEnable(chckbxCustCode.isSelected());
		} else {
			// Any other source is only printed to standard output.
			System.out.println(e);
		}
	}

	@Override
	public void setUploadEnabled(boolean enabled) {
		// While the whole panel is disabled the request is dropped, so a later setEnabled(true)
		// enables the button whatever was asked here.
		if (super.isEnabled()) {
			btnUpload.setEnabled(enabled);
		}
	}

	@Override
	public void setCodesEnabled(boolean enabled) {
		customerCode.setEnabled(enabled);
	}

	@Override
	public void setSaveEnabled(boolean enabled) {
		if (super.isEnabled()) {
			btnSave.setEnabled(enabled);
		}
	}

	@Override
	public String getSaveFile() {
		return saveFile;
	}

	@Override
	public int getSourceType() {
		String fileName = getSourceFile();

		// Maps the extension to a type code: 0 for .nis, 1 for .hex, -1 otherwise; for example
		// app.hex gives 1. The base class knows only .nis.
		if (FilenameUtils.isExtension(fileName, "nis")) {
			return 0;
		} else if (FilenameUtils.isExtension(fileName, "hex")) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public boolean isCustomerCodes() {
		boolean rc = false;

		// Needs both the ticked checkbox and all three values in range, so valid values with the
		// box unticked still give false.
		if (chckbxCustCode.isSelected() && isCustomerCodesValid()) {
			rc = true;
		}

		return rc;
	}

	@Override
	public boolean isCustomerCodesValid() {
		boolean rc = false;

		// Depends only on the fields' last validation, not on the checkbox or whether the row is
		// enabled.
		if (txtCf.isNumberValid() && txtDf.isNumberValid() && txtGf.isNumberValid()) {
			rc = true;
		}

		return rc;
	}

	@Override
	public int getCfCodes() {
		// getNumber returns 0 for invalid text, which looks the same as a real 0, so check
		// isCustomerCodesValid first.
		return txtCf.getNumber();
	}

	@Override
	public int getDfCodes() {
		return txtDf.getNumber();
	}

	@Override
	public int getGfCodes() {
		return txtGf.getNumber();
	}

	private void setCustCodeEnable(boolean enable) {
		txtCf.setEnabled(enable);
		txtDf.setEnabled(enable);
		txtGf.setEnabled(enable);
	}

	private void showFileSelection() {
		JFileChooser fc = new JFileChooser();

		FileNameExtensionFilter nisFilter = new FileNameExtensionFilter("Galneto Firmware File (*.nis)", "nis");
		FileNameExtensionFilter hexFilter = new FileNameExtensionFilter("Intel Hex Firmware File (*.hex)", "hex");
		// The combined filter is the default, but a typed name can still carry another extension,
		// which the check below catches.
		FileNameExtensionFilter hexNisFilter = new FileNameExtensionFilter("Firmware File (*.hex, *.nis)", "hex", "nis");

		fc.setFileFilter(hexNisFilter);
		fc.addChoosableFileFilter(hexFilter);
		fc.addChoosableFileFilter(nisFilter);
		fc.setAcceptAllFileFilterUsed(false);

		if (getSourceFile() != null) {
			// When the path names a file, JFileChooser opens in that file's parent folder.
			fc.setCurrentDirectory(new File(getSourceFile()));
		}

		if (fc.showOpenDialog(FileGalnetoPanel.this) == JFileChooser.APPROVE_OPTION) {
			String file = fc.getSelectedFile().getAbsolutePath();

			// A chosen name without .nis or .hex leaves the field unchanged and raises a warning
			// through EventHandler.
			if (FilenameUtils.isExtension(file, new String[] { "nis", "hex" })) {
				// Setting the text fires the caret check, which may enable the customer code row
				// for a .hex file.
				txtFileName.setText(fc.getSelectedFile().getAbsolutePath());
			} else {
				EventHandler.setEvent(Level.WARNING, "Invalid Firmware File Extention", true);
			}
		}
	}

	private void showFileSave() {
		JFileChooser fc = new JFileChooser();

		FileNameExtensionFilter nisFilter = new FileNameExtensionFilter("Galneto Firmware File (*.nis)", "nis");
		fc.setFileFilter(nisFilter);
		fc.setAcceptAllFileFilterUsed(false);

		if (getSourceFile() != null) {
			// Suggests the source's folder and base name with .nis; for example C:\fw\app.hex
			// becomes C:\fw\app.nis.
			String temp = FilenameUtils.getFullPath(getSourceFile());
			temp += FilenameUtils.getBaseName(getSourceFile());
			temp += ".nis";
			fc.setSelectedFile(new File(temp));
		}

		if (fc.showSaveDialog(FileGalnetoPanel.this) == JFileChooser.APPROVE_OPTION) {
			// With no listener attached, the chosen path is thrown away and saveFile keeps its old
			// value.
			if (listener != null) {
				saveFile = fc.getSelectedFile().getAbsolutePath();

				// A typed name such as out becomes out.nis, so saveFile always ends in .nis.
				if (!FilenameUtils.isExtension(saveFile, "nis")) {
					saveFile += ".nis";
				}

				// The listener is expected to read the target path through getSaveFile after this
				// event.
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "btnSave");
				listener.actionPerformed(event);
			}
		}
	}

	/**
	 * Progress bar row: the bar takes the spare width (weightx 1) and the two buttons keep their
	 * natural size.
	 */
	private class ActionPanel extends JPanel {
		private static final long serialVersionUID = -1869643680217245884L;

		public ActionPanel(ActionListener l) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);

			// PROGRESS BAR
			pbrProcess = new JProgressBar();
			pbrProcess.setStringPainted(true);
			GridBagConstraints gbc_pbrProcess = new GridBagConstraints();
			gbc_pbrProcess.insets = new Insets(5, 5, 5, 5);
			gbc_pbrProcess.fill = GridBagConstraints.BOTH;
			gbc_pbrProcess.weightx = 1;
			add(pbrProcess, gbc_pbrProcess);
			components.add(pbrProcess);

			// SAVE BUTTON
			btnSave = new JButton();
			btnSave.setText("Save");
			// l is the outer panel, so both buttons report to its actionPerformed.
			btnSave.addActionListener(l);
			GridBagConstraints gbc_btnSave = new GridBagConstraints();
			gbc_btnSave.insets = new Insets(5, 5, 5, 5);
			gbc_btnSave.fill = GridBagConstraints.BOTH;
			add(btnSave, gbc_btnSave);
			components.add(btnSave);

			// UPLOAD BUTTON
			btnUpload = new JButton();
			btnUpload.setText("Upload");
			btnUpload.addActionListener(l);
			GridBagConstraints gbc_btnUpload = new GridBagConstraints();
			gbc_btnUpload.insets = new Insets(5, 5, 5, 5);
			gbc_btnUpload.fill = GridBagConstraints.BOTH;
			add(btnUpload, gbc_btnUpload);
			components.add(btnUpload);
		}
	}

	private class CustomerCodePanel extends JPanel {
		private static final long serialVersionUID = -6637973580847827108L;

		public CustomerCodePanel(ActionListener l) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);

			// WRITE CUSTOMER CODES
			chckbxCustCode = new JCheckBox();
			chckbxCustCode.setText("Write Customer Codes");
			chckbxCustCode.addActionListener(l);
			GridBagConstraints gbc_chckbxCustCode = new GridBagConstraints();
			gbc_chckbxCustCode.insets = new Insets(5, 5, 5, 5);
			gbc_chckbxCustCode.weightx = 1;
			gbc_chckbxCustCode.anchor = GridBagConstraints.WEST;
			add(chckbxCustCode, gbc_chckbxCustCode);
			components.add(chckbxCustCode);

			// LABEL CF
			lblCf = new JLabel();
			lblCf.setText("CF:");
			GridBagConstraints gbc_lblCf = new GridBagConstraints();
			gbc_lblCf.insets = new Insets(0, 5, 0, 5);
			add(lblCf, gbc_lblCf);
			components.add(lblCf);

			// VALUE CF
			txtCf = new JTextFieldValid();
			// setText validates at once against the still zero range, so "10" is briefly marked
			// invalid until setRange below revalidates it.
			txtCf.setText("10");
			// Ranges are CF 0–999, DF 0–9999 and GF 0–255; the defaults 10, 0 and 10 all fall
			// inside them.
			txtCf.setRange(0, 999);
			txtCf.setColumns(3);
			GridBagConstraints gbc_txtCf = new GridBagConstraints();
			gbc_txtCf.insets = new Insets(5, 5, 5, 5);
			gbc_txtCf.fill = GridBagConstraints.BOTH;
			add(txtCf, gbc_txtCf);
			components.add(txtCf);

			// LABEL DF
			lblDf = new JLabel();
			lblDf.setText("DF:");
			GridBagConstraints gbc_lblDf = new GridBagConstraints();
			gbc_lblDf.insets = new Insets(5, 5, 5, 5);
			gbc_lblDf.fill = GridBagConstraints.BOTH;
			add(lblDf, gbc_lblDf);
			components.add(lblDf);

			// VALUE DF
			txtDf = new JTextFieldValid();
			txtDf.setText("0");
			txtDf.setRange(0, 9999);
			txtDf.setColumns(4);
			GridBagConstraints gbc_txtDf = new GridBagConstraints();
			gbc_txtDf.insets = new Insets(5, 5, 5, 5);
			gbc_txtDf.fill = GridBagConstraints.BOTH;
			add(txtDf, gbc_txtDf);
			components.add(txtDf);

			// LABEL GF
			lblGf = new JLabel();
			lblGf.setText("GF:");
			GridBagConstraints gbc_lblGf = new GridBagConstraints();
			gbc_lblGf.insets = new Insets(5, 5, 5, 5);
			gbc_lblGf.fill = GridBagConstraints.BOTH;
			add(lblGf, gbc_lblGf);
			components.add(lblGf);

			// VALUE GF
			txtGf = new JTextFieldValid();
			txtGf.setText("10");
			txtGf.setRange(0, 255);
			txtGf.setColumns(3);
			GridBagConstraints gbc_txtGf = new GridBagConstraints();
			gbc_txtGf.insets = new Insets(5, 5, 5, 5);
			gbc_txtGf.fill = GridBagConstraints.BOTH;
			add(txtGf, gbc_txtGf);
			components.add(txtGf);
		}

		@Override
		public void setEnabled(boolean b) {
			// Disabling unticks the checkbox so isCustomerCodes reports false; enabling leaves it
			// unticked while still enabling the fields.
			if (!b) {
				chckbxCustCode.setSelected(false);
			}

			chckbxCustCode.setEnabled(b);

			lblCf.setEnabled(b);
			txtCf.setEnabled(b);

			lblDf.setEnabled(b);
			txtDf.setEnabled(b);

			lblGf.setEnabled(b);
			txtGf.setEnabled(b);
		}
	}

	/**
	 * Integer field that checks its own text against [min, max] on every caret update, painting
	 * orange on failure and going back to its normal background otherwise.
	 */
	private class JTextFieldValid extends JTextField implements CaretListener {
		private static final long serialVersionUID = 8102689234693129142L;

		/**
		 * Remembered normal background; the setBackground override updates it, while validation
		 * calls super.setBackground so the orange warning never replaces it.
		 */
		private Color bg = this.getBackground();
		private int min = 0, max = 0;
		private boolean isValid;

		public JTextFieldValid() {
			addCaretListener(this);
		}

		public void setRange(int min, int max) {
			this.min = min;
			this.max = max;
			// Validates again at once, so a range change updates the colour and isValid without
			// waiting for user input.
			fireCaretUpdate(null);
		}

		@Override
		public void setBackground(Color bg) {
			this.bg = bg;
			super.setBackground(bg);
		}

		@Override
		public void setText(String t) {
			super.setText(t);
			// Forces validation after text set in code, without relying on a caret event.
			fireCaretUpdate(null);
		}

		@Override
		public void caretUpdate(CaretEvent e) {
			String text = getText();

			// An optional minus sign and 1 to 9 digits keep parseInt from overflowing;
			// "1234567890" fails the pattern, and "-5" parses but fails the range check.
			if (text.matches("^-?\\d{1,9}$")) {
				int number = Integer.parseInt(text);
				if (number >= min && number <= max) {
					super.setBackground(bg);
					isValid = true;
				} else {
					super.setBackground(new Color(0xFF8700));
					isValid = false;
				}
			} else {
				super.setBackground(new Color(0xFF8700));
				isValid = false;
			}

		}

		public boolean isNumberValid() {
			return isValid;
		}

		public int getNumber() {
			int rc = 0;
			// Invalid text gives 0 rather than throwing.
			if (isValid) {
				String text = getText();
				rc = Integer.parseInt(text);
			}

			return rc;
		}
	}
}
