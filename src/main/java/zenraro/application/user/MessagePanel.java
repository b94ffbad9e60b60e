package zenraro.application.user;

import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.UiConstants;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Status bar of the main window: one line of text showing the last status message.
 */
public final class MessagePanel extends PaintedPanel {

	private final JLabel messageLabel = new JLabel(" ");

	public MessagePanel() {
		super(new BorderLayout());
		messageLabel.setFont(UiConstants.tahomaPlainFont);
		messageLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(messageLabel, BorderLayout.CENTER);
	}

	/**
	 * Shows the message; a null or empty message clears the bar.
	 */
	public final void setMessage(String message) {
		messageLabel.setText((message == null || message.length() == 0) ? " " : message);
	}

	public final void clear() {
		setMessage(null);
	}
}
