package com.cytaria.polarplusmanager.userinterface.actions;

/**
 * Reuses all of ViewServiceInfoAction's dialog selection, with its own label and id 182.
 */
public final class ViewStreamingServiceInfoAction extends ViewServiceInfoAction
{
  public ViewStreamingServiceInfoAction()
  {
    super("View Streaming Service Info.");

    this.actionId = 182;
  }
}
