/*
 * Builds a command that carries a numbered list of FileTransfer items. addItems numbers each item
 * from 1 through setPrefix and adds its computeSize to replyLength. write emits the item count
 * after the header, then each item's serialize output in the order added.
 */
package zenraro.newDriver.commands;

import java.util.Enumeration;
import java.util.Vector;

public final class ListCommand extends Command
{
    private Vector items;
    private byte itemCount;
    
    public ListCommand(final int option) {
        super(4, option);
        this.items = null;
        this.itemCount = 0;
        this.items = new Vector(0);
        // One byte for the item count, counted before any item is added.
        this.replyLength = 1;
    }
    
    private void addItem(final FileTransfer fileTransfer) {
        ++this.itemCount;
        fileTransfer.setPrefix(this.itemCount);
        this.items.add(fileTransfer);
        this.replyLength += fileTransfer.computeSize();
    }
    
    @Override
    public final int write(final byte[] array, final int offset) throws CommandException {
        try {
            int position = super.write(array, offset);
            array[position] = this.itemCount;
            ++position;
            for (int i = 0; i < this.itemCount; ++i) {
                final FileTransfer fileTransfer = (FileTransfer)this.items.get(i);
                position = fileTransfer.serialize(array, position);
            }
            return position;
        }
        catch (Exception ex) {
            throw new CommandException(3);
        }
    }
    
    /**
     * Every element must be a FileTransfer; numbering continues from any earlier call.
     */
    public final void addItems(final Vector vector) {
        final Enumeration<FileTransfer> elements = vector.elements();
        while (elements.hasMoreElements()) {
            this.addItem(elements.nextElement());
        }
    }
}
