package zenraro.application.user;

import zenraro.satdata.ElementaryStream;

/**
 * An elementary stream shown in a PID list, with the flags ListItemRenderer paints:
 * highlighted (bold green), hidden (red) and locked (blue).
 */
public final class ChannelItem {

	private final ElementaryStream channel;
	private boolean highlighted = false;
	private boolean hidden = false;
	/** Locked items (CA and CAT PIDs) are found in the list only by this flag. */
	private boolean locked = false;

	public ChannelItem(ElementaryStream channel) {
		this.channel = channel;
	}

	public ChannelItem(ElementaryStream channel, boolean locked) {
		this.channel = channel;
		this.locked = locked;
	}

	/** A PID of a stream: highlighted when it belongs to the service, hidden when it is also a section. */
	public ChannelItem(ElementaryStream channel, boolean highlighted, boolean hidden) {
		this.channel = channel;
		this.highlighted = highlighted;
		this.hidden = hidden;
	}

	public final ElementaryStream getChannel() {
		return channel;
	}

	public final boolean getHighlighted() {
		return highlighted;
	}

	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public final boolean getHidden() {
		return hidden;
	}

	public final boolean getLocked() {
		return locked;
	}

	/** The list shows the stream's own label. */
	public final String toString() {
		return channel.toString();
	}
}
