/*
 * Displays a ServiceDescriptor's type, name and provider in three non-editable text fields. The
 * constructor lays out the fields and fills them once from the descriptor. isInputValid always
 * returns true, and commitValue and setEnabled do nothing, so the panel never changes the
 * descriptor and the mode only reaches AbstractFieldPanel.
 */
package com.cytaria.polarplusmanager.userinterface.ipmux;

import zenraro.tables.descriptor.ServiceDescriptor;

import com.cytaria.polarplusmanager.userinterface.ErrorLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTextField;

/** Read-only panel for a DVB service descriptor. */
public final class ServiceDescriptorPanel extends AbstractFieldPanel  {
	private ErrorLabel serviceTypeLabel   = new ErrorLabel();
	private JTextField serviceTypeField   = new JTextField();
	private ErrorLabel serviceNameLabel   = new ErrorLabel();
	private JTextField serviceNameField   = new JTextField();
	private ErrorLabel providerLabel      = new ErrorLabel();
	private JTextField providerField      = new JTextField();

	/** Wrapped descriptor. */
	private ServiceDescriptor descriptor;

	/** Constructor. */
	public ServiceDescriptorPanel(ServiceDescriptor descriptor, byte mode) {
		super(mode);
		// Any exception is dropped; for example, a null descriptor makes populateFields throw,
		// which leaves the fields blank.
		try {
			this.descriptor = descriptor;
			buildLayout();
			populateFields();
		} catch (Exception e) {}
	}

	/** Build GUI layout. */
	private void buildLayout() {
		setOpaque(false);
		serviceTypeLabel.setText("Service type");
		serviceNameLabel.setText("Service name");
		providerLabel.setText("Service provider");

		// The fields are made read-only here because setEnabled is empty, so they stay read-only
		// whatever the caller passes to it.
		serviceTypeField.setEditable(false);
		serviceNameField.setEditable(false);
		providerField.setEditable(false);
		
		this.setLayout(new GridBagLayout());
		// Labels get weight 0.5 and fields weight 1, so the fields take two thirds of the extra
		// width; the last row's vertical weight of 1 keeps all rows at the top.
		add(serviceTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		add(serviceTypeField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		add(serviceNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.5, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		add(serviceNameField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
		add(providerLabel, new GridBagConstraints(0, 2, 1, 1, 0.5, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
		add(providerField, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
	}

	/** Populate text fields. */
	private void populateFields() {
		// The numeric service type becomes display text through the static getServiceTypeName
		// lookup.
		serviceTypeField.setText(ServiceDescriptor.getServiceTypeName(descriptor.getServiceType()));
		serviceNameField.setText(descriptor.getServiceName());
		providerField    .setText(descriptor.getProviderName());
	}

	/** @see AbstractFieldPanel#isInputValid() */
	@Override
	public final boolean isInputValid() {
		// There is nothing to check, since no field here is editable.
		return true;
	}

	/** @see AbstractFieldPanel#commitValue() */
	@Override
	public final void commitValue() {
	}

	/** Enable / disable panel. */
	@Override
	public final void setEnabled(boolean b) {
	}
   
}
