/*
 * Shows a two-tab settings dialog. Its controls are filled from the BioConfig singleton when the
 * dialog is constructed, and written back to it when OK is pressed. The startup tab edits initial
 * relative humidity, substrate class, x-axis scaling and the system information toggle. The limits
 * tab picks a signal model and shows its two limits in read-only fields that a combo listener
 * refreshes: each limit appears as given and also converted through Growth2MI. The dialog listens
 * to its own OK and Cancel buttons, which only hide it, while closing the window disposes it.
 */
package de.syvalio.bio.gui;

import de.syvalio.Translator;
import de.syvalio.bio.BioConfig;
import de.syvalio.bio.transform.Growth2MI;
import de.syvalio.post.data.ExpositionClass;
import de.syvalio.post.data.SignalModel;
import de.syvalio.post.gui.verifier.NumberVerifier;
import de.syvalio.post.util.help.JavaHelp;
import de.syvalio.unit.UnitDescription;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class Options extends JDialog implements ActionListener {
	private static final long serialVersionUID = 8644294213477740095L;

	/**
	 * Action commands set on the OK and Cancel buttons and compared in actionPerformed to tell the
	 * two apart.
	 */
	private static final String OK = "ok";
	private static final String CANCEL = "cancel";

	private final JComboBox<SignalModel> cbSignalModel;
	private final JComboBox<SporeDialog.SubstrateClass> cbSubstrateClass;
	private final JComboBox<String> cbAxis;
	private final JCheckBox cbResourceBar;
	/**
	 * Checks the humidity field and is also where actionPerformed reads the value to save, through
	 * getValue.
	 */
	private final NumberVerifier verifier;
	private JTextField tfRH;

	public Options() throws HeadlessException {
		super(JOptionPane.getRootFrame());

		setTitle(Translator.translate("options"));
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// One constraints object is reused for every cell: gridy advances per row, labels sit in
		// column 0 with weightx 0 and inputs in column 1 with weightx 1, so the inputs take all
		// extra width.
		GridBagConstraints c = new GridBagConstraints();

		JComponent box = Box.createVerticalBox();
		getContentPane().add(box, BorderLayout.CENTER);

		JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
		box.add(tabbedPane);

		// basics
		JPanel jpanelStartup = new JPanel(new GridBagLayout());
		tabbedPane.add(Translator.translate("startup"), jpanelStartup);

		// default values
		BioConfig cfg = BioConfig.getInstance();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.ipadx = 0;
		c.ipady = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(4, 4, 4, 4);

		// relative humidity
		JLabel lRelHum = new JLabel(Translator.translate("initial.rh") + " " + UnitDescription.unit(UnitDescription.NONE));
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		jpanelStartup.add(lRelHum, c);

		this.tfRH = new JTextField(8);
		this.verifier = new NumberVerifier(tfRH, 0, 1);
		Number tmp = cfg.getInitialRHValue();
		// A stored humidity outside 0..1 is shown as 0.5, e.g. 1.2 or -0.1 both open as 0.5, so
		// the field starts inside the bounds given to the verifier.
		if (1.0 < tmp.doubleValue() || tmp.doubleValue() < 0.0) tmp = 0.5;
		this.tfRH.setText(this.verifier.getFormat().format(tmp));
		this.tfRH.setInputVerifier(this.verifier);
		// The verifier is attached twice: as input verifier it runs when focus leaves the field,
		// and as document listener it sees every text change.
		this.tfRH.getDocument().addDocumentListener(this.verifier);
		c.gridx = 1;
		c.weightx = 1;
		jpanelStartup.add(this.tfRH, c);

		// substrate class
		JLabel lSubstrateClass = new JLabel(Translator.translate("substrate.class"));
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		jpanelStartup.add(lSubstrateClass, c);

		this.cbSubstrateClass = new JComboBox<>(SporeDialog.SubstrateClass.values());
		this.cbSubstrateClass.setSelectedItem(cfg.getSubstrateClass());
		c.gridx = 1;
		c.weightx = 1;
		jpanelStartup.add(this.cbSubstrateClass, c);

		// axis scaling
		JLabel lAxis = new JLabel(Translator.translate("axis.scaling.x"));
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		jpanelStartup.add(lAxis, c);

		this.cbAxis = new JComboBox<>();
		this.cbAxis.addItem(Translator.translate("hours"));
		this.cbAxis.addItem(Translator.translate("quarters"));
		this.cbAxis.addItem(Translator.translate("months"));
		// The stored axis setting is an index into these three items in this order (0 hours, 1
		// quarters, 2 months) and is saved back as the selected index, so reordering the items
		// changes what stored values mean.
		this.cbAxis.setSelectedIndex(cfg.getInitialAxis());
		c.gridx = 1;
		c.weightx = 1;
		jpanelStartup.add(this.cbAxis, c);

		// resource bar enabled
		JLabel lResourceBar = new JLabel(Translator.translate("showSystemInformation"));
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		jpanelStartup.add(lResourceBar, c);

		this.cbResourceBar = new JCheckBox();
		this.cbResourceBar.setSelected(cfg.showSystemInformation());
		c.gridx = 1;
		c.weightx = 1;
		jpanelStartup.add(this.cbResourceBar, c);

		// limits
		JPanel jpanelLimits = new JPanel(new GridBagLayout());
		tabbedPane.add(ExpositionClass.translation(), jpanelLimits);
		this.cbSignalModel = new JComboBox<>(BioSignalModel.getAll());
		this.cbSignalModel.setToolTipText(Translator.translate("signal.limits.interior.tooltip"));
		c.gridx = 0;
		// The model combo spans all four columns of the limits grid; gridwidth goes back to 1
		// right after so each label and field below takes one column.
		c.gridwidth = 4;
		c.weightx = 1;
		jpanelLimits.add(this.cbSignalModel, c);
		c.gridwidth = 1;
		JLabel limit1MouldIndex = new JLabel(Translator.translate("signal.limit1") + " " + UnitDescription.unit(UnitDescription.NONE));
		JLabel limit1MouldGrowth = new JLabel(Translator.translate("signal.limit1") + " " + UnitDescription.unit(UnitDescription.MILLI_METER_PER_YEAR));
		JTextField tfL1MouldIndex = new JTextField(8);
		JTextField tfL1Growth = new JTextField(8);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		jpanelLimits.add(limit1MouldIndex, c);
		c.gridx++;
		c.weightx = 1;
		jpanelLimits.add(tfL1MouldIndex, c);
		c.gridx++;
		c.weightx = 0;
		jpanelLimits.add(limit1MouldGrowth, c);
		c.gridx++;
		c.weightx = 1;
		jpanelLimits.add(tfL1Growth, c);
		JLabel limit2MouldIndex = new JLabel(Translator.translate("signal.limit2") + " " + UnitDescription.unit(UnitDescription.NONE));
		JLabel limit2MouldGrowth = new JLabel(Translator.translate("signal.limit2") + " " + UnitDescription.unit(UnitDescription.MILLI_METER_PER_YEAR));
		JTextField tfL2MouldIndex = new JTextField(8);
		JTextField tfL2Growth = new JTextField(8);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		jpanelLimits.add(limit2MouldIndex, c);
		c.gridx++;
		c.weightx = 1;
		jpanelLimits.add(tfL2MouldIndex, c);
		c.gridx++;
		c.weightx = 0;
		jpanelLimits.add(limit2MouldGrowth, c);
		c.gridx++;
		c.weightx = 1;
		jpanelLimits.add(tfL2Growth, c);
		// The four limit fields are display only: they are disabled and filled solely by the combo
		// listener below.
		Stream.of(tfL1MouldIndex, tfL2MouldIndex).forEach(tf -> {
			tf.setEnabled(false);
			tf.setToolTipText(Translator.translate("mould.index"));
		});
		Stream.of(tfL1Growth, tfL2Growth).forEach(tf -> {
			tf.setEnabled(false);
			tf.setToolTipText(Translator.translate("mould.growth"));
		});
		// A null selection clears all four fields; otherwise each limit is shown as the model
		// gives it and, beside it, converted with Growth2MI.val, both through formatSignalLimit.
		this.cbSignalModel.addActionListener(e -> {
			SignalModel model = (SignalModel) this.cbSignalModel.getSelectedItem();
			if (null == model) {
				tfL1MouldIndex.setText(""); //$NON-NLS-1$
				tfL1Growth.setText(""); //$NON-NLS-1$
				tfL2MouldIndex.setText(""); //$NON-NLS-1$
				tfL2Growth.setText(""); //$NON-NLS-1$
			} else {
				// mould index / mould growth
				Growth2MI growth2MI = Growth2MI.getInstance();
				tfL1MouldIndex.setText(this.formatSignalLimit(model.l1()));
				tfL1Growth.setText(this.formatSignalLimit(growth2MI.val(model.l1())));
				tfL2MouldIndex.setText(this.formatSignalLimit(model.l2()));
				tfL2Growth.setText(this.formatSignalLimit(growth2MI.val(model.l2())));
			}
		});
		// Selecting the stored model after the listener is attached makes JComboBox fire an action
		// event, which fills the limit fields when the dialog opens.
		this.cbSignalModel.setSelectedItem(cfg.getSignalModel());

		box.add(Box.createVerticalStrut(4));

		box = Box.createHorizontalBox();
		box.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// Leading glue pushes the OK, Cancel and Help buttons to the right edge.
		box.add(Box.createHorizontalGlue());
		getContentPane().add(box, BorderLayout.SOUTH);

		box.add(Box.createVerticalStrut(4));
		JButton okButton = new JButton(Translator.translate("ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand(OK);
		box.add(okButton);
		// As the root pane's default button, OK is triggered by Enter anywhere in the dialog.
		getRootPane().setDefaultButton(okButton);
		box.add(Box.createHorizontalStrut(4));
		JButton cancelButton = new JButton(Translator.translate("cancel"));
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand(CANCEL);
		box.add(cancelButton);
		box.add(Box.createHorizontalStrut(4));
		JButton help = new JButton(Translator.translate("help"));
		// Help is wired to its help topic only and never reaches actionPerformed.
		JavaHelp.enableHelpButton(help, "menus.view.options"); //$NON-NLS-1$
		box.add(help);
	}

	/**
	 * Limits equal to Double.MAX_VALUE or infinite are shown as ---; any other value gets two
	 * decimals in the default locale, e.g. 0.8 gives 0.80.
	 */
	private String formatSignalLimit(double l) {
		if (l == Double.MAX_VALUE || Double.isInfinite(l)) return "---"; //$NON-NLS-1$
		return String.format("%.2f", l); //$NON-NLS-1$
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (OK.compareTo(cmd) == 0) {
			BioConfig cfg = BioConfig.getInstance();

			// Auto-save is off while the five setters run and switched back on after the last one;
			// keep any new setter inside this bracket.
			cfg.setAutoSave(false);

			// The field's current text is verified before getValue is read, so the saved humidity
			// comes from that check.
			this.verifier.verify(this.tfRH);

			cfg.setSignalModel((SignalModel) this.cbSignalModel.getSelectedItem());
			cfg.setInitialRH(this.verifier.getValue());
			cfg.setSubstrateClass((SporeDialog.SubstrateClass) this.cbSubstrateClass.getSelectedItem());
			cfg.setInitialAxis(this.cbAxis.getSelectedIndex());
			cfg.setShowSystemInformation(this.cbResourceBar.isSelected());

			cfg.setAutoSave(true);
			
			// Only hides the dialog; the fields keep their values for a later setVisible(true).
			this.setVisible(false);
		} else if (CANCEL.compareTo(cmd) == 0) {
			// Cancel writes nothing to the configuration.
			this.setVisible(false);
		}
	}
}
