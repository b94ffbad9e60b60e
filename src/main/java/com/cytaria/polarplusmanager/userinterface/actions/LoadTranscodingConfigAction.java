/*
 * Transcoding variant of the streaming configuration loader; it sets only its label and action id.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

public final class LoadTranscodingConfigAction extends LoadStreamingConfigurationAction
{
	public LoadTranscodingConfigAction()
	{
		super("Load Transcoding Configuration");
		
		this.actionId=86;
		this.streamingLabel="Transcoding";
	}
}
