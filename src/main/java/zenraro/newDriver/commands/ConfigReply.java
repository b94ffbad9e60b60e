/*
 * Decodes a channel selection from the reply payload. The layout is a default id byte, then an
 * included count with that many ids, then an excluded count with that many ids. A nonzero status
 * yields an empty selection.
 */
package zenraro.newDriver.commands;

import com.cytaria.polarplusmanager.dao.ChannelSelection;

public final class ConfigReply extends CommandReply {
    private ChannelSelection selection;

    public ConfigReply(byte[] buffer, int offset) throws CommandException {
        super(buffer, offset);
        selection = new ChannelSelection();

        try {
            if (this.status == 0) {
                offset += 16;
                selection = new ChannelSelection();
                // offset++ advances past each byte as it is read, so the two lists are read
                // strictly in order: default, included, excluded.
                selection.setDefaultId(buffer[offset++]);

                int remaining;
                // Counts are signed bytes. A count of 0x80 or more reads as negative, and that
                // list is skipped.
                for(remaining = buffer[offset++]; remaining > 0; --remaining) {
                    selection.addIncluded(buffer[offset++]);
                }

                for(remaining = buffer[offset++]; remaining > 0; --remaining) {
                    selection.addExcluded(buffer[offset++]);
                }
            }

        } catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final ChannelSelection getSelection() {
        return selection;
    }
}
