/*
 * Abstract base extended by the list, scan and configure commands.
 */
package com.cytaria.ppmcl;

public abstract class Command
{

  public Command()
  {
  }

}
