package zenraro.application.user;

import com.cytaria.polarplusmanager.StreamChannel;

/**
 * It is used as the generic content model for the table models.
 */
public abstract class RowItem extends StreamChannel {

    public final boolean
    isEnabled() {
        return this.enabled;
    }


    public final void
    setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }


    public abstract String
    getLabel();


    /**
     * Each subclass must return its own RowItem copy, so callers need no cast.
     */
    @Override
    public abstract RowItem
    clone();
}
