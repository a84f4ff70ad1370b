package com.galneto.uPassTarget.userInterface;

import com.galneto.uPassTarget.EventHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HeaderPanel extends JPanel {
    private BufferedImage logo;
    private JLabel lblLogo;
    private JLabel lblTitle;
    private JLabel lblCopyright;

    private List<Component> components = new ArrayList<Component>();
    private static final long serialVersionUID = -8583425155429563332L;

    public HeaderPanel() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        setLayout(gridBagLayout);

        try {
    		this.logo = ImageIO.read(getClass().getResource("/resource/logo.png"));
        	lblLogo = new JLabel(new ImageIcon(logo));
        	GridBagConstraints gbc_lblLogo = new GridBagConstraints();
        	gbc_lblLogo.insets = new Insets(5, 5, 5, 5);
        	gbc_lblLogo.gridx = 0;
        	gbc_lblLogo.gridy = 0;
        	add(lblLogo, gbc_lblLogo);
		} catch (IOException e) {
			// If the logo cannot be read, the header is built without it; the title keeps gridx 1,
			// so column 0 simply stays empty.
			EventHandler.setEvent(e, true);
		}

        lblTitle = new JLabel();
        lblTitle.setText("uPassTarget Updater V1.00");
        lblTitle.setFont(lblTitle.getFont().deriveFont(20f));
        GridBagConstraints gbc_lblTitle = new GridBagConstraints();
        gbc_lblTitle.insets = new Insets(5, 5, 5, 5);
        gbc_lblTitle.gridx = 1;
        gbc_lblTitle.gridy = 0;
        gbc_lblTitle.weightx = 1;
        gbc_lblTitle.anchor = GridBagConstraints.WEST;
        add(lblTitle, gbc_lblTitle);
        components.add(lblTitle);

        lblCopyright = new JLabel();
        lblCopyright.setText("© Example Corp.");
        // Derived from the title font, which is already enlarged to 20, so only the size 10
        // differs.
        lblCopyright.setFont(lblTitle.getFont().deriveFont(10f));
        GridBagConstraints gbc_lblCopyright = new GridBagConstraints();
        gbc_lblCopyright.insets = new Insets(5, 20, 5, 5);
        gbc_lblCopyright.gridx = 2;
        gbc_lblCopyright.gridy = 0;
        gbc_lblCopyright.anchor = GridBagConstraints.SOUTHEAST;
        add(lblCopyright, gbc_lblCopyright);
        components.add(lblCopyright);
	}

    public void setForeground(Color fg) {
        // Field initializers run after the JPanel constructor, so if that constructor calls this
        // override, components is still null and the call has to be ignored.
        if(components == null) {
            return;
        }
        for(Component c : components) {
            c.setForeground(fg);
        }
    }
}
