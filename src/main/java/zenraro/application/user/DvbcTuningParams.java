/*
 * Adds a cable operator id, zero until set, to the base tuning parameters, and exposes it through
 * the inherited field lookup and text form.
 */
package zenraro.application.user;

import zenraro.satdata.TuningParams;

/**
 * Cable tuning parameters: the base tuning parameters plus the cable operator (broadcaster) id.
 */
public final class DvbcTuningParams extends TuningParams
{
  private int broadcasterId = 0;

  public final int getBroadcasterId() {
    return broadcasterId;
  }

  public final void setBroadcasterId(int broadcasterId) {
    this.broadcasterId = broadcasterId;
  }

  @Override
  public final String getValue(String field)
  {
    // Only the exact, case-sensitive name "BroadcasterId" is answered here; any other name falls
    // through to the base lookup.
    if( field.equals("BroadcasterId") ) {
      return Integer.toString(broadcasterId);
    }
    return super.getValue(field);
  }

  @Override
  public final String toString()
  {
    return super.toString() + " | " + "BroadcasterId :" + broadcasterId;
  }
}
