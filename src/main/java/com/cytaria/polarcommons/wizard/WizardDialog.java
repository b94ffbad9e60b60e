/*
 * Runs a modal wizard, using a CardLayout panel to hold pages that are registered by identifier
 * and a footer with Back, Next/Finish and Cancel buttons. Every button goes through one action
 * listener keyed on action commands. Back and Next ask the current WizardPage for the identifier
 * to move to. showPage calls onLeave on the old page and onEnter on the new one, and refreshes the
 * buttons when the page changes. Ending the wizard only hides the dialog and records a result code
 * for getResult.
 */
package com.cytaria.polarcommons.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * WizardDialog is a modal dialog which shows a series of WizardPage panels. You add a series of WizardPage objects,
 * each associated with a string identifier, to the dialog. You can then show the first page and each page determines
 * which page follows.
 * 
 * @see WizardPage
 */
@SuppressWarnings("serial")
public class WizardDialog extends JDialog {

	private JPanel cardPanel;
	private CardLayout cardLayout;
	
	private JPanel footerPanel;
	private Box buttonBox;
	
	/**
	 * Field initialisers run in textual order, so these labels are set before the button
	 * initialisers below read them.
	 */
	private String backLabel = "< Back";
	private String nextLabel = "Next >";
	private String finishLabel = "Finish";
	private String cancelLabel = "Cancel";
	
	protected JButton backButton = new JButton(backLabel);
	protected JButton nextButton = new JButton(nextLabel);
	protected JButton finishButton = new JButton(finishLabel);
	protected JButton cancelButton = new JButton(cancelLabel);
	
	/**
	 * Maps identifiers to WizardPage objects. The same strings name the cards in cardPanel, so
	 * both must stay in step.
	 */
	private HashMap pagesByIdentifier = new HashMap();
	private WizardPage currentPage;

	// 0 = finished, 1 = cancelled, 2 = no page to show
	private int result;
	protected int startMode;
	
	/**
	 * Being modal, setVisible(true) blocks the caller until close or the window's close box hides
	 * the dialog. Any exception from building the UI is swallowed.
	 */
	public WizardDialog (JFrame mainFrame, int startMode){
		super(mainFrame, true);
		
		this.startMode = startMode;
				
		try{
			initComponents();
			setSize( (int) ( Toolkit.getDefaultToolkit().getScreenSize().getWidth()*3/4 ),
					 (int) ( Toolkit.getDefaultToolkit().getScreenSize().getHeight()*2/4 ) );
			setLocation( (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() - this.getSize().width) /2,
						(int) (Toolkit.getDefaultToolkit().getScreenSize().getHeight() - this.getSize().height) / 2);
			// pack resizes the dialog to its components' preferred sizes, so the size from setSize
			// is used only to work out the location above.
			pack();
		} catch (Exception e){
			
		}
	}
	
	/**
	 * A null previous identifier makes showPage close the dialog with result 2.
	 */
	private void goBack(){
		showPage( currentPage.getPreviousIdentifier() );
	}
	
	private void cancel(){
		close(1);
	}
	
	/**
	 * A null or "Finish" next identifier does nothing here, because finishing is handled by the
	 * separate Finish button.
	 */
	private void goNext(){
		String nextIdentifier = currentPage.getNextIdentifier();
		if (nextIdentifier!=null && nextIdentifier.equals("Finish")==false){
			showPage( nextIdentifier );
		}
	}
	
	/**
	 * Unlike a page change, finishing calls onLeave on the current page before the result is set
	 * to 0.
	 */
	private void finish(){
		if (currentPage != null){
			currentPage.onLeave();
		}
		close(0);
	}
	
	protected final WizardPage getCurrentPage(){
		return currentPage;
	}
	
	protected void initComponents(){
		
		// Closing the window sets result 1 directly without calling onLeave, unlike finish.
		addWindowListener(new WindowAdapter(){
			@Override
			public final void windowClosing(WindowEvent event){
				result = 1;
			}
		});
		
		cardLayout = new CardLayout(10, 10);
		cardPanel = new JPanel(cardLayout);
		cardPanel.setOpaque(false);
		cardPanel.setPreferredSize(new Dimension(
				(int)(Toolkit.getDefaultToolkit().getScreenSize().getWidth()*2/4),
				(int)(Toolkit.getDefaultToolkit().getScreenSize().getHeight()*1/3)
		));
		
		// One shared listener dispatches on the action command strings assigned to the four
		// buttons below.
		ActionListener actionListener = new ActionListener(){
			
			public final void actionPerformed(ActionEvent event){
				String command = null;
				command = event.getActionCommand();
				if (command.equals("BackButtonIdentifier")){
					goBack();
				} else if (command.equals("NextButtonIdentifier")){
					goNext();
				} else if (command.equals("FinishButtonIdentifier")){
					finish();
				} else if (command.equals("CancelButtonIdentifier")){
					cancel();
				}
			}
			
		};
		
		backButton.setActionCommand("BackButtonIdentifier");
		backButton.addActionListener(actionListener);
		
		nextButton.setActionCommand("NextButtonIdentifier");
		nextButton.addActionListener(actionListener);
		
		finishButton.setActionCommand("FinishButtonIdentifier");
		finishButton.addActionListener(actionListener);
		
		cancelButton.setActionCommand("CancelButtonIdentifier");
		cancelButton.addActionListener(actionListener);
		
		// The order is back (0), strut (1), next/finish (2), strut (3), cancel (4). updateButtons
		// depends on index 2 holding exactly one of the two buttons.
		buttonBox = new Box(BoxLayout.X_AXIS);
		buttonBox.setBorder(new EmptyBorder(new Insets(5,30,5,10)));
		buttonBox.add(backButton, 0);
		buttonBox.add(Box.createHorizontalStrut(10));
		// Index 2 of buttonBox is the Next/Finish slot that updateButtons swaps.
		buttonBox.add(nextButton, 2);
		buttonBox.add(Box.createHorizontalStrut(30));
		buttonBox.add(cancelButton, 4);
		
		footerPanel = new JPanel(new BorderLayout());
		footerPanel.setOpaque(false);
		footerPanel.add(new JSeparator(), BorderLayout.NORTH);
		footerPanel.add(buttonBox, BorderLayout.EAST);
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(cardPanel, BorderLayout.CENTER);
		contentPanel.add(footerPanel, BorderLayout.SOUTH);
		
		getContentPane().add(contentPanel);
	
	}

	protected void close(int result){
		this.result = result;
		setVisible(false);
	}

	/**
	 * Requires a current page. Back is enabled only when a previous identifier exists. When the
	 * next identifier is "Finish", Finish takes slot 2; otherwise Next does. With a null next
	 * identifier both are disabled.
	 */
	protected final void updateButtons(){
		WizardPage currentPanel = getCurrentPage();
		String nextPageIdentifier = null;
		if (currentPanel.getPreviousIdentifier()!=null) backButton.setEnabled(true);
		else backButton.setEnabled(false);
		
		nextPageIdentifier = currentPanel.getNextIdentifier();
		if (nextPageIdentifier!=null){
			finishButton.setEnabled(true);
			nextButton.setEnabled(true);
			if (nextPageIdentifier.equals("Finish")){
				buttonBox.remove(2);
				buttonBox.add(finishButton,2);
			}else{
				buttonBox.remove(2);
				buttonBox.add(nextButton,2);
			}
			
		}else{
			nextButton.setEnabled(false);
			finishButton.setEnabled(false);
		}
	}
	
	public final int getResult(){
		return result;
	}
	
	public final String getBackLabel(){
		return backLabel;
	}
	
	public final String getNextLabel(){
		return nextLabel;
	}
	
	public final String getFinishLabel(){
		return finishLabel;
	}
	
	public final String getCancelLabel(){
		return cancelLabel;
	}
	
	/**
	 * The page is added to both the card panel and the map under the same identifier, and is told
	 * its dialog. Reusing an identifier replaces the map entry.
	 */
	public final void addPage(String identifier, WizardPage panel){
		cardPanel.add(panel.getPanel(), identifier);
		pagesByIdentifier.put(identifier, panel);
		panel.setDialog(this);
	}
	
	/**
	 * A null identifier ends the wizard with result 2. Otherwise the old page's onLeave runs
	 * before the lookup, so an unknown identifier throws WizardException after onLeave but leaves
	 * currentPage unchanged.
	 */
	public final void showPage(Object identifier){
		WizardPage previousPage = null, nextPage = null;
		
		if (identifier==null){
			close(2);
			return;
		}
		
		previousPage = getCurrentPage();
		if (previousPage != null){
			previousPage.onLeave();
		}
		
		nextPage = (WizardPage) pagesByIdentifier.get(identifier);
		if (nextPage==null) throw new WizardException();
		
		this.currentPage = nextPage;
		// Showing the same page again skips the button refresh but still runs onLeave and onEnter.
		if (this.currentPage.equals(previousPage)==false)  updateButtons();
		
		getCurrentPage().onEnter();
		
		// The card is chosen by identifier.toString(), which must match the String key given to
		// addPage.
		cardLayout.show(cardPanel,identifier.toString());
	}
	
	@Override
	public void setBackground(Color background){
		super.setBackground(background);
		getContentPane().setBackground(background);
		// JDialog's own initialisation calls this from super(...), before the panels exist.
		if (cardPanel == null)
			return;
		cardPanel.setBackground(background);
		footerPanel.setBackground(background);
	}

	/**
	 * Only the Next button is affected; Finish keeps whatever state updateButtons gave it.
	 */
	public final void setNextEnabled(boolean mode){
		nextButton.setEnabled(mode);
	}
	
}
