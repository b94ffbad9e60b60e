package zenraro.application.user;

import com.cytaria.polarplusmanager.StreamChannel;

/**
 * It is used as the generic content model for the table models.
 */
public abstract class RowItem extends StreamChannel {

    // A row's state is its status (see StreamChannel.setStatus): no config until one is set.
    {
        state = status;
    }

    public final boolean
    isEnabled() {
        return this.enabled;
    }


    public final void
    setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }


    /**
     * Sets the enabled flag and the status that goes with it (2 running when enabled, 1 stop
     * otherwise), applied with the given status action (see setStatus).
     */
    public final void
    setEnabled( boolean enabled, byte action ) {
        this.enabled = enabled;
        setStatus( enabled ? 2 : 1, action );
    }


    /**
     * Kind of the entry, which is its status (see StreamChannel.getStatusName).
     */
    public int
    getKind() {
        return getStatus();
    }


    public abstract String
    getLabel();


    /**
     * Sets the name of the row with its charset: its description (a transcoded service's is its
     * label, see MultiInputService).
     */
    public void
    setLabel( String label, String format ) {
        setDescription( label, format );
    }


    /**
     * Charset of the name of the row.
     */
    public String
    getFormat() {
        return getCharset();
    }


    /**
     * Each subclass must return its own RowItem copy, so callers need no cast.
     */
    @Override
    public abstract RowItem
    clone();
}
