package zenraro.application.user;

import com.cytaria.polarplusmanager.log.TraceLog;
import com.cytaria.polarplusmanager.userinterface.ErrorLabel;
import com.cytaria.polarplusmanager.userinterface.PaintedPanel;
import com.cytaria.polarplusmanager.userinterface.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * The ProgressDialog is a modal dialog that displays progress information
 * when performing long operations and lets the user abort them.
 */
public final class ProgressDialog extends JDialog implements TraceLog
{
    //............................................................. Attributes

    /** Main panel. */
    private JPanel mainPanel = new JPanel();

    /** Main panel layout. */
    private BorderLayout mainLayout = new BorderLayout();

    /** Info panel. */
    private JPanel infoPanel = new JPanel();

    /** Info panel layout. */
    private BorderLayout infoLayout = new BorderLayout();

    /** Info title label. */
    private ErrorLabel infoTitleLabel = new ErrorLabel();

    /** Info text label. */
    private ErrorLabel infoTextLabel = new ErrorLabel();

    /** Border. */
    private Border border;

    /** Progress panel. */
    private JPanel progressPanel = new JPanel();

    /** Progress panel layout. */
    private GridLayout progressLayout = new GridLayout();

    /** Progress bar label. */
    private ErrorLabel progressLabel = new ErrorLabel();

    /** Progress bar. */
    private JProgressBar progressBar = new JProgressBar();

    /** Abort button. */
    private JButton abortButton = new JButton();

    /** True if user aborted the action, false otherwise. */
    private boolean aborted = false;

    /** Scale factor. */
    private float scale = 1.0f;

    /** Offset in percents to add to the progress value. */
    private float offset = 0.0f;

    //.............................................. Construction / Destruction

    /**
     * Unique public constructor.
     */
    public ProgressDialog()
    {
        // The dialog's owner is the main window held by DeviceManager.
        super(DeviceManager.getInstance().getMainWindow());

        try
        {
            buildUi();
        }
        catch (Exception e)
        {
        }
    }

    //............................................................ Operations

    /**
     * Build the user interface.
     */
    private void buildUi() throws Exception
    {
        infoTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoTitleLabel.setText("Action Info");
        border = BorderFactory.createLineBorder(Color.white,1);
        infoTextLabel.setBorder(border);
        infoTextLabel.setMaximumSize(new Dimension(350, 19));
        infoTextLabel.setMinimumSize(new Dimension(350, 19));
        infoTextLabel.setPreferredSize(new Dimension(350, 19));
        infoTextLabel.setToolTipText("");
        infoTextLabel.setText(" ");
        infoLayout.setHgap(10);
        infoLayout.setVgap(10);
        infoPanel.setLayout(infoLayout);
        infoPanel.setOpaque(false);
        infoPanel.add(infoTitleLabel, BorderLayout.WEST);
        infoPanel.add(infoTextLabel, BorderLayout.CENTER);
        progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
        progressLabel.setText("Progression");
        progressBar.setMinimum(0);
        // The maximum is 105, but setProgress never sets more than 98. The bar therefore tops out
        // at 98/105, about 93% full.
        progressBar.setMaximum(105);
        progressBar.setStringPainted(true);
        progressLayout.setColumns(1);
        progressLayout.setHgap(10);
        progressLayout.setRows(0);
        progressLayout.setVgap(10);
        progressPanel.setLayout(progressLayout);
        progressPanel.setOpaque(false);
        progressPanel.add(progressLabel, null);
        progressPanel.add(progressBar, null);
        abortButton.setText("Abort");
        abortButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                abort();
            }
        });
        mainLayout.setVgap(5);
        mainPanel.setLayout(mainLayout);
        mainPanel.setOpaque(false);
        mainPanel.add(infoPanel, BorderLayout.NORTH);
        mainPanel.add(progressPanel, BorderLayout.CENTER);

        switch(ThemeManager.getInstance().getLayoutMode())
        {
            case 1:

                abortButton.setPreferredSize(new Dimension(130, 25));

                // Buttons Main panel
                JPanel buttonPanel = new JPanel();
                buttonPanel.setOpaque(false);
                buttonPanel.add(abortButton);

                mainPanel.add(buttonPanel,BorderLayout.SOUTH);
            break;
            default:
                mainPanel.add(abortButton,BorderLayout.SOUTH);
        }

        // Content pane
        setContentPane(new PaintedPanel());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // Dialog  properties
        setSize(new Dimension(300, 150));
        setTitle("Progression");
        // Modal, so making the dialog visible blocks the showing thread. Progress calls must come
        // from another thread.
        setModal(true);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                abort();
            }
        });
        // Closing the window does not hide the dialog. It only triggers abort() through the
        // listener above, and the owner must hide the dialog itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Pack
        pack();
    }

    /**
     * Throws a UserActionAbortException if the user has aborted the current action.
     */
    private void checkAborted() throws UserActionAbortException
    {
        if (aborted)
        {
            // Once aborted, every setter throws. Worker code stops at its next progress or status
            // call.
            throw new UserActionAbortException();
        }
    }

    /**
     * Used in tandem with setProgress, returns the current scale factor.
     */
    public synchronized float getScale()
    {
        return this.scale;
    }

    /**
     * Used in tandem with setProgress, returns the current offset.
     */
    public synchronized float getOffset()
    {
        return this.offset;
    }

    /**
     * Returns true if the user aborted the current operation, false otherwise.
     */
    public synchronized boolean isAborted()
    {
        return this.aborted;
    }

    /**
     * Sets the scale factor that will be applied to the next reportProgress calls.
     */
    public synchronized void setScale(float scale) throws UserActionAbortException
    {
        checkAborted();
        this.scale = scale;
    }

    /**
     * Report progress to the progress utility and sets the text for this
     * progress. The scale and offset are applied to the progress fraction
     * so they should be used in tandem with the setScale method.
     */
    public synchronized void reportProgress(String text, float fraction) throws UserActionAbortException
    {
        // offset is the last displayed percent. For example, with scale 20 and offset 40, a
        // fraction of 0.5 shows 50, and a further 0.5 shows 60, because each result becomes the
        // next offset.
        setProgress(text,(fraction*scale)+offset);
    }

    /**
     * Sets the text and the progress of the operation being done, the value is expressed as a percentage.
     */
    public synchronized void setProgress(String text, float percent) throws UserActionAbortException
    {
        checkAborted();
        infoTextLabel.setText(" "+text);

        // Clamps the value to 0..98. Values below 0 become 0, and anything above 97 becomes 98; 97
        // itself is kept.
        if (percent < 0) percent = 0;
        else if (percent > 97) percent = 98;
        // The clamped value is stored, so later reportProgress calls build on what was actually
        // displayed.
        this.offset = percent;
        progressBar.setValue((int)percent);
        progressBar.setString(String.valueOf((int)percent)+"%");
    }

    /**
     * Sets a status text to be added to the progress info label just after the text "Progression".
     */
    public synchronized void setStatus(String status) throws UserActionAbortException
    {
        checkAborted();
        // A null status restores the plain label.
        if (status == null) progressLabel.setText("Progression");
        else progressLabel.setText("Progression ("+status+")");
        // The label text length changes, so the layout is recomputed.
        progressLabel.revalidate();
    }

    //.............................................................. Listeners

    /**
     * Called when the user presses the Abort button or closes this dialog.
     */
    final synchronized void abort()
    {
    	LOGGER.info("User Abort ++++++++++++++++++");
        // aborted is set before the driver call, so checkAborted throws even if flushBuffer
        // fails. Disabling the button stops repeated presses.
        aborted = true;
        abortButton.setEnabled(false);
        try
        {
            DeviceManager deviceManager = DeviceManager.getInstance();
            // Any exception here, including one from a missing current device, is ignored. The
            // abort flag is already set.
            deviceManager.getCurrentDevice().getDriver().flushBuffer();
        }
        catch (Exception e)
        {
        }
    }
}
