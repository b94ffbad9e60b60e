/*
 * On zero status, parses an IpAddressInfo starting 16 bytes past readPos; otherwise payload stays
 * null. Any parse error, including a short array, becomes CommandException(2).
 */
package zenraro.newDriver.commands;

public final class PayloadResponse extends CommandReply {

    private IpAddressInfo payload;

    public PayloadResponse(byte[] bytes, int readPos) throws CommandException {
        super(bytes, readPos);
        this.payload = null;

        try {
            readPos = readPos + 16;
            if (this.status != 0) {
                return;
            }
            this.payload = new IpAddressInfo(bytes, readPos);
        }
        catch (Exception e) {
            throw new CommandException(2);
        }
    }

    public final IpAddressInfo getPayload() {
        return payload;
    }
}
