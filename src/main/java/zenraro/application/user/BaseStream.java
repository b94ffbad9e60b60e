package zenraro.application.user;

/**
 * Base of the configured streams of a device (services, outputs, multiplexes): the rows of the
 * service tables. It holds the stream id, its label with the label's encoding, its owner and a
 * modified flag. The stream status of StreamChannel is also read and set here under the names
 * the device code uses (mode, action, route mode; kind is in RowItem).
 */
public abstract class BaseStream extends RowItem {

	/** Stream (service) id. */
	protected short id = 0;

	/** Label of the stream and the encoding of the label. */
	protected String label = "";
	protected String encoding = "ISO-8859-1";

	/** Identifier of the stream in its list, and its position in the list (-1 none). */
	protected int identifier = 0;
	protected int index = -1;

	/** Set when the stream has changes not yet sent to the device. */
	protected boolean modified = false;

	/** The device or item the stream belongs to. */
	protected Object owner = null;

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}

	public short getServiceId() {
		return id;
	}

	public void setServiceId(short id) {
		this.id = id;
	}

	public int getIdentifier() {
		return identifier;
	}

	public void setIdentifier(int identifier) {
		this.identifier = identifier;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return label;
	}

	public String getServiceName() {
		return getName();
	}

	public String getDisplayName() {
		return getName();
	}

	public String getLabelAndEncoding() {
		return label;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getNameCharset() {
		return encoding;
	}

	/**
	 * Sets the label and its encoding; a null encoding falls back to ISO-8859-1.
	 */
	public void setLabelAndEncoding(String label, String encoding) {
		this.label = label;
		this.encoding = (encoding != null) ? encoding : "ISO-8859-1";
	}

	public void setName(String label, String encoding) {
		setLabelAndEncoding(label, encoding);
	}

	public void setNameAndEncoding(String label, String encoding) {
		setLabelAndEncoding(label, encoding);
	}

	public void setNameAndCharset(String label, String encoding) {
		setLabelAndEncoding(label, encoding);
	}

	public void setServiceName(String label, String encoding) {
		setName(label, encoding);
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setDirty(boolean modified) {
		setModified(modified);
	}

	/** The stream status (see StreamChannel.getStatusName): 0 no config, 1 stop, 2 and 3 running. */
	public byte getMode() {
		return (byte) getStatus();
	}

	/**
	 * What a bulk configuration does with the stream: 0 (no config) skips it, 1 (stop) creates
	 * it stopped, anything else creates it running.
	 */
	public int getAction() {
		return getStatus();
	}

	public String getStatusText() {
		return getStatusName();
	}

	/** Sets the status through the status machine; action as in StreamChannel.setStatus. */
	public void setRouteMode(int status, byte action) {
		setStatus(status, action);
	}

	public void setMode(int status, byte action) {
		setStatus(status, action);
	}

	public void setKindAndFlags(int status, byte action) {
		setStatus(status, action);
	}

	public void setStatusCode(int status, byte action) {
		setStatus(status, action);
	}

	public void setDelivery(int status, byte action) {
		setStatus(status, action);
	}

	public void setInputMode(int status, byte action) {
		setStatus(status, action);
	}

	/**
	 * Each subclass returns its own copy.
	 */
	@Override
	public abstract BaseStream clone();
}
