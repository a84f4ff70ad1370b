/*
 * Simpler firmware panel that accepts only .nis files and offers Browse and Upload, with no save
 * target and no customer codes. Row 0 holds the label, file field and Browse; row 1 holds the
 * progress bar across two columns and Upload. Browse fills the field after an extension check,
 * which fires the base class caret validation; Upload sends the listener a "btnUpload" event with
 * this panel as source. The code and save switches do nothing and isCustomerCodesValid always
 * returns true, so callers can treat this panel like the other FilePanel.
 */
package com.galneto.uPassTarget.userInterface;

import com.galneto.uPassTarget.EventHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

public class FileUserPanel extends FilePanel {
	private static final long serialVersionUID = -3771781631992045365L;

	private JLabel lblFile;
	private JButton btnBrowse;
	private JButton btnUpload;

	/**
	 * Create the panel.
	 */
	public FileUserPanel() {

		GridBagLayout gridBagLayout = new GridBagLayout();

		setLayout(gridBagLayout);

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
		// Edits run FilePanel.caretUpdate, which colours the field by whether the file exists and
		// its type.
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

		// PROGRESS BAR
		pbrProcess = new JProgressBar();
		pbrProcess.setStringPainted(true);
		GridBagConstraints gbc_pbrProcess = new GridBagConstraints();
		gbc_pbrProcess.insets = new Insets(5, 5, 5, 5);
		gbc_pbrProcess.gridx = 0;
		gbc_pbrProcess.gridy = 1;
		// Spans the label and field columns, so the Upload button lines up under Browse.
		gbc_pbrProcess.gridwidth = 2;
		gbc_pbrProcess.fill = GridBagConstraints.BOTH;
		add(pbrProcess, gbc_pbrProcess);
		components.add(pbrProcess);

		btnUpload = new JButton();
		btnUpload.setText("Upload");
		btnUpload.addActionListener(this);
		GridBagConstraints gbc_btnUpload = new GridBagConstraints();
		gbc_btnUpload.insets = new Insets(5, 5, 5, 5);
		gbc_btnUpload.gridx = 2;
		gbc_btnUpload.gridy = 1;
		gbc_btnUpload.fill = GridBagConstraints.BOTH;
		add(btnUpload, gbc_btnUpload);
		components.add(btnUpload);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == btnBrowse) {
			showFileSelection();
		} else if (e.getSource() == btnUpload) {
			if (listener != null) {
				// The command string lets the shared listener tell Upload apart; the source gives
				// access to getSourceFile.
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "btnUpload");
				listener.actionPerformed(event);
			}
		}
	}

	private void showFileSelection() {
		JFileChooser fc = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Galneto Firmware File (*.nis)", "nis");
		fc.setFileFilter(filter);
		fc.setAcceptAllFileFilterUsed(false);

		if (getSourceFile() != null) {
			// When the path names a file, the chooser opens in that file's parent folder.
			fc.setCurrentDirectory(new File(getSourceFile()));
		}

		// A null parent means the dialog is not tied to this panel's window and is centred on the
		// screen.
		if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			// Check if extention is valid

			if (FilenameUtils.isExtension(fc.getSelectedFile().getAbsolutePath(), "nis")) {
				txtFileName.setText(fc.getSelectedFile().getAbsolutePath());
			} else {
				EventHandler.setEvent(Level.WARNING, "Invalid Firmware File Extention", true);
			}
		}
	}

	@Override
	public void setUploadEnabled(boolean enabled) {
		// Ignored while the panel is disabled; setEnabled(true) later enables the button anyway.
		if (super.isEnabled()) {
			btnUpload.setEnabled(enabled);
		}
	}

	@Override
	public void setCodesEnabled(boolean enabled) {}

	@Override
	public void setSaveEnabled(boolean enabled) {}

	@Override
	public boolean isCustomerCodesValid() {
		// With no codes to enter, the codes always count as valid.
		return true;
	}
}
