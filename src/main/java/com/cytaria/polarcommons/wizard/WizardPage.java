/*
 * A single wizard page: a panel, an identifier, and hooks that subclasses override to name the
 * next and previous pages and to react when entered or left. The default methods return null,
 * which disables Back, Next and Finish.
 */
package com.cytaria.polarcommons.wizard;

import javax.swing.JPanel;

/**
 * WizardPage represents a single page of a WizardDialog.
 */
public class WizardPage {
	
	/**
	 * Set by WizardDialog.addPage.
	 */
	private WizardDialog dialog;
	
	private JPanel panel;
	private String identifier;
		
	public WizardPage(){
		this.identifier = "defaultPanelIdentifier";
		this.panel = new JPanel();
	}
	
	public WizardPage(String identifier, JPanel panel){
		this.identifier = identifier;
		this.panel = panel;
	}
	
	public final JPanel getPanel(){
		return panel;
	}

	public final String getIdentifier() {
		return identifier;
	}
	
	public final void setDialog(WizardDialog dialog){
		this.dialog = dialog;
	}

	public final WizardDialog getDialog() {
		return dialog;
	}
	
	/**
	 * Returning "Finish" makes the dialog show its Finish button, and null disables Next and
	 * Finish.
	 */
	public String getNextIdentifier(){
		return null;
	}
	
	public String getPreviousIdentifier(){
		return null;
	}

	public void onEnter(){
		
	}
	
	/**
	 * Called by showPage before switching away and by finish before the dialog closes.
	 */
	public void onLeave(){
		
	}
}
