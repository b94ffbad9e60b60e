/*
 * Configures a ServiceAction with the transcoding label, an icon and its action id; all behaviour
 * is inherited.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import com.cytaria.polarplusmanager.userinterface.UiConstants;

public final class TranscodeSelectedServicesAction extends ServiceAction {
  /**
   * Class constructor.
   */
  public TranscodeSelectedServicesAction() {
    super("Transcode Selected Services", UiConstants.createStrmItemIcon);
    actionId = 32;
  }
}
