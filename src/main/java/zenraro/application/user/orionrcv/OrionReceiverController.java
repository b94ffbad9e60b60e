package zenraro.application.user.orionrcv;

import java.util.HashMap;

/**
 * The driver of an Orion receiver device: the OrionReceiver controller over its two units.
 */
public final class OrionReceiverController extends OrionReceiver
	{
	/**
	 * Key 0 must hold the DvbsDevice and key 1 the BridgeDevice (see OrionReceiver).
	 */
	public OrionReceiverController( HashMap devices )
		{
		super( devices );
		}
	}
