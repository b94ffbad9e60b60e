/*
 * Maps integer action identifiers to BaseManagerAction objects, building each one on first request
 * and handing back that same object afterwards. getAction looks the boxed identifier up in a
 * static Hashtable shared by every caller, and only on a miss calls createAction, a switch that
 * constructs the matching action, and then stores the result under that identifier. Nothing in
 * this class removes entries, so a cached action lives as long as the class. The cache is keyed by
 * identifier, not by class, so identifiers that map to the same action class still get separate
 * instances.
 */
package com.cytaria.polarplusmanager.userinterface.actions;

import java.util.Hashtable;

/**
 * This class allows to create an action from the Action Identifier. Created actions are cached, so each
 * identifier is only created once.
 * 
 */
public final class ActionFactory
{
	/** The cache where the Actions will be stored after created. */
	private static Hashtable actionCache = new Hashtable(200);

	/**
	 * This method looks up the created Actions. If the Action already exists, this method returns
	 * the cached Action. If the Action does not exist, this method creates the new Action and
	 * stores it in the cache.
	 * 
	 * @param identifier the Action Identifier
	 * 
	 * @return the BaseManagerAction.
	 */
	public static BaseManagerAction getAction(int identifier)
	{
		BaseManagerAction action = null;
		// A fresh Integer on every call still finds the stored entry, because Hashtable matches
		// keys by equals and hashCode rather than by identity; two calls to getAction(5) therefore
		// reach the same entry.
		Integer key = new Integer(identifier);
		// On a hit the cached instance comes back without calling createAction, so an action's
		// constructor runs only on the first request for its identifier.
		if (actionCache.containsKey(key))
		{
			// The cast holds for every stored value, since the only values put into the cache come
			// from createAction, which builds BaseManagerAction subclasses.
			action = (BaseManagerAction) actionCache.get(key);
		}
		else
		{
			// The new action is stored under the identifier asked for. Some identifiers share an
			// action class with another one, whose own getActionId() differs.
			// containsKey and put are separate calls, so the one-instance rule holds only when
			// callers share a single thread.
			action = createAction(identifier);
			/* and put it in the Cache */
			actionCache.put(key, action);
		}
		// Every caller that asks for the same identifier receives this same object, so any state
		// kept on the action is shared between them. The 200 given to the Hashtable is only its
		// starting capacity, and the table grows as more identifiers are cached.
		return (action);
	}

	/**
	 * The Method that actually creates a new BaseManagerAction.
	 * 
	 * @param identifier the Action Identifier.
	 * 
	 * @return the BaseManagerAction.
	 */
	private static BaseManagerAction createAction(int identifier)
	{
		// The switch has no default branch, so this null is what comes back for any identifier
		// without a case.
		BaseManagerAction action = null;
		// Cases cover 0 to 214 except 118 and 159, plus 300, 400, 401 and 1000. Each case builds a
		// new object, so reuse comes only from the cache in getAction.
		switch(identifier)
		{
			// Zero is a valid identifier here, so getAction(0) yields an ActualizeAlarmsAction
			// rather than null.
			case 0:
				action = new ActualizeAlarmsAction();
				break;
			case 1:
				action = new AddExcludedPidAction();
				break;
			case 2:
				action = new AddNewInputAction();
				break;
			case 3:
				action = new AddInputServiceAction();
				break;
			case 4:
				action = new AddCableOperatorAction();
				break;
			case 5:
				action = new AddEncapsulatorInputAction();
				break;
			case 6:
				action = new AddIpInputAction();
				break;
			case 7:
				action = new AddNewSatelliteAction();
				break;
			case 8:
				action = new AddSubzoneAction();
				break;
			case 9:
				action = new AddNewZoneAction();
				break;
			case 10:
				action = new AddStreamingServiceAction();
				break;
			// Same class as case 10. Through getAction, identifiers 10 and 11 each end up with
			// their own AddStreamingServiceAction instance, cached under separate keys.
			case 11:
				action = new AddStreamingServiceAction();
				break;
			case 12:
				action = new AddNewTranscodedServiceAction();
				break;
			case 13:
				action = new AutomaticSearchAction();
				break;
			case 14:
				action = new SetBridgeModeAction();
				break;
			case 15:
				action = new SetMultiplexingModeAction();
				break;
			case 16:
				action = new GetSlotInfoAction();
				break;
			case 17:
				action = new EnterCiMenuAction();
				break;
			// Identifiers 18 and 19 build the same class with the labels "SLOT A" and "SLOT B".
			// Unlike most cases, the constructor also receives the identifier itself, so one class
			// serves both identifiers.
			case 18:
				action = new PowerOffAction("SLOT A", identifier);
				break;
			case 19:
				action = new PowerOffAction("SLOT B", identifier);
				break;
			// The same pattern as PowerOffAction: 20 builds a SlotResetAction for "SLOT A" and 21
			// one for "SLOT B", each also given its identifier.
			case 20:
				action = new SlotResetAction("SLOT A", identifier);
				break;
			case 21:
				action = new SlotResetAction("SLOT B", identifier);
				break;
			case 22:
				action = new CopyStreamingServiceAction();
				break;
			case 23:
				action = new CopyTranscodedServiceAction();
				break;
			case 24:
				action = new CompleteSatelliteListAction();
				break;
			case 25:
				action = new CopyServiceAction();
				break;
			case 26:
				action = new EncapsulateServicesAction();
				break;
			case 27:
				action = new CreateMptsServiceAction();
				break;
			case 28:
				action = new MultiplexServicesAction();
				break;
			case 29:
				action = new CreateOrionServiceAction();
				break;
			case 30:
				action = new CreateStreamingServiceAction();
				break;
			case 31:
				action = new CreateStrmServiceAllPidsAction();
				break;
			case 32:
				action = new TranscodeSelectedServicesAction();
				break;
			case 33:
				action = new ExportDatabaseAction();
				break;
			case 34:
				action = new ImportDatabaseAction();
				break;
			case 35:
				action = new DefaultConfigAction();
				break;
			case 36:
				action = new ResetEncapsulationAction();
				break;
			// DeleteAllMultiplexedServicesAction is also built for identifier 195, as a separate
			// cached instance.
			case 37:
				action = new DeleteAllMultiplexedServicesAction();
				break;
			case 38:
				action = new DeleteAllServicesAction();
				break;
			// Same class as case 38, so identifiers 38 and 39 hold two distinct
			// DeleteAllServicesAction objects.
			case 39:
				action = new DeleteAllServicesAction();
				break;
			case 40:
				action = new DeleteMultiplexingServicesAction();
				break;
			case 41:
				action = new BridgeDeleteOutputAction();
				break;
			case 42:
				action = new DeleteCableOperatorAction();
				break;
			case 43:
				action = new DeleteServicesAction();
				break;
			case 44:
				action = new DeleteEncapsulatedServiceAction();
				break;
			case 45:
				action = new DeleteMultiplexedServicesAction();
				break;
			case 46:
				action = new DeleteNetworkAction();
				break;
			case 47:
				action = new DeleteOrionServiceAction();
				break;
			case 48:
				action = new DeleteSatelliteAction();
				break;
			case 49:
				action = new DeleteServiceAction();
				break;
			case 50:
				action = new DeleteStreamingServicesAction();
				break;
			case 51:
				action = new DeleteSubzoneAction();
				break;
			case 52:
				action = new DeleteFrequenciesAction();
				break;
			case 53:
				action = new DeleteTranscodedServicesAction();
				break;
			case 54:
				action = new DeleteZoneAction();
				break;
			case 55:
				action = new SetMptsModeAction();
				break;
			case 56:
				action = new SetSptsModeAction();
				break;
			case 57:
				action = new DeviceSettingsAction();
				break;
			case 58:
				action = new ExitAction();
				break;
			case 59:
				action = new FilterAction();
				break;
			case 60:
				action = new GetDeviceLogAction();
				break;
			case 61:
				action = new GetPrelicenceFileAction();
				break;
			case 62:
				action = new GetPrelicenceAction();
				break;
			case 63:
				action = new AboutAction();
				break;
			case 64:
				action = new AsiSwitchConfigurationAction();
				break;
			case 65:
				action = new DeviceClusterAction();
				break;
			case 66:
				action = new CreateEncoderAction();
				break;
			case 67:
				action = new GroupClusterAction();
				break;
			case 68:
				action = new ManualSwitchAction();
				break;
			case 69:
				action = new ModifyClusterAction();
				break;
			case 70:
				action = new ModifyEncoderAction();
				break;
			case 71:
				action = new RemoveClusterAction();
				break;
			case 72:
				action = new RemoveEncoderAction();
				break;
			case 73:
				action = new SdiSwitchConfigAction();
				break;
			case 74:
				action = new StartClusterAction();
				break;
			case 75:
				action = new StopClusterAction();
				break;
			case 76:
				action = new ViewClusterAction();
				break;
			case 77:
				action = new ViewEncoderAction();
				break;
			case 78:
				action = new LnbSettingsAction();
				break;
			case 79:
				action = new BridgeLoadMultiplexingConfigAction();
				break;
			case 80:
				action = new LoadOutputConfigurationAction();
				break;
			case 81:
				action = new LoadEncapsulationInfoAction();
				break;
			case 82:
				action = new LoadMultiplexingAction();
				break;
			case 83:
				action = new LoadLicenceAction();
				break;
			case 84:
				action = new LoadOrionConfigurationAction();
				break;
			case 85:
				action = new LoadStreamingConfigAction();
				break;
			case 86:
				action = new LoadTranscodingConfigAction();
				break;
			case 87:
				action = new ClearLogAction();
				break;
			case 88:
				action = new SaveLogAction();
				break;
			case 89:
				action = new ConnectAction();
				break;
			case 90:
				action = new CreateGroupAction();
				break;
			case 91:
				action = new DisconnectAction();
				break;
			case 92:
				action = new LoadRemoteDevicesListAction();
				break;
			case 93:
				action = new ManualConnectionAction();
				break;
			case 94:
				action = new ModifyGroupAction();
				break;
			case 95:
				action = new MoreInfoAction();
				break;
			case 96:
				action = new RemoveGroupAction();
				break;
			case 97:
				action = new RemoveRemoteDevicesAction();
				break;
			case 98:
				action = new ResetDeviceAction();
				break;
			case 99:
				action = new ResumeDeviceAction();
				break;
			case 100:
				action = new ResumeAllAction();
				break;
			case 101:
				action = new SaveRemoteDevicesListAction();
				break;
			case 102:
				action = new SuspendDeviceAction();
				break;
			case 103:
				action = new SuspendAllAction();
				break;
			case 104:
				action = new UploadFirmwareAction();
				break;
			case 105:
				action = new UploadAllAction();
				break;
			case 106:
				action = new ViewDevicesOffAction();
				break;
			case 107:
				action = new ManualSearchAction();
				break;
			case 108:
				action = new ModifyCableOperatorAction();
				break;
			case 109:
				action = new ModifyEncapsulatedServiceAction();
				break;
			case 110:
				action = new IpmuxModifyMultiplexedServiceAction();
				break;
			case 111:
				action = new ModifyOrionServiceAction();
				break;
			case 112:
				action = new ModifySatelliteAction();
				break;
			case 113:
				action = new ModifyServiceAction();
				break;
			case 114:
				action = new ModifyStreamingServiceAction();
				break;
			case 115:
				action = new ModifyTranscodedServiceAction();
				break;
			case 116:
				action = new SetDesencapsulationModeAction();
				break;
			case 117:
				action = new SetGatewayModeAction();
				break;
			// There is no case for 118, so createAction returns null for it.
			case 119:
				action = new RefreshMultiplexingAction();
				break;
			case 120:
				action = new RefreshOutputInfoAction();
				break;
			case 121:
				action = new RefreshEncapsulatedServicesAction();
				break;
			case 122:
				action = new RefreshServicesListAction();
				break;
			case 123:
				// IpmuxRefreshMultiplexedServicesAction sets actionId 123 itself.
				// RefreshMultiplexedServicesAction has its own id, 196.
				action = new IpmuxRefreshMultiplexedServicesAction();
				break;
			case 124:
				action = new RefreshOrionServiceAction();
				break;
			case 125:
				action = new RefreshExcludedPidsAction();
				break;
			case 126:
				action = new RefreshServiceAction();
				break;
			case 127:
				action = new RefreshStreamingServicesAction();
				break;
			case 128:
				action = new RefreshTranscodedServicesAction();
				break;
			case 129:
				action = new RemoveExcludedPidsAction();
				break;
			case 130:
				action = new SapConfigAction();
				break;
			case 131:
				action = new SaveMultiplexingConfigurationAction();
				break;
			case 132:
				action = new SaveOutputConfigurationAction();
				break;
			case 133:
				action = new SaveEncapsulationInfoAction();
				break;
			case 134:
				action = new SaveMultiplexConfigAction();
				break;
			case 135:
				action = new SaveOrionConfigAction();
				break;
			case 136:
				action = new SaveStreamingConfigAction();
				break;
			case 137:
				action = new SaveTranscodingConfigurationAction();
				break;
			case 138:
				action = new SaveSdpInformationAction();
				break;
			case 139:
				action = new SetDeviceLicenceFileAction();
				break;
			case 140:
				action = new SetAsOutputAction();
				break;
			case 141:
				action = new StartConfigMultiplexingAction();
				break;
			case 142:
				action = new StartConfigOutputAction();
				break;
			case 143:
				action = new StartDecryptionAction();
				break;
			case 144:
				action = new StartEncapsulationAction();
				break;
			case 145:
				action = new CdneStartEncryptionAction();
				break;
			case 146:
				action = new StartMultiplexingAction();
				break;
			case 147:
				action = new StartOrionServiceAction();
				break;
			case 148:
				action = new StartServiceAction();
				break;
			case 149:
				action = new StartStreamingAction();
				break;
			case 150:
				action = new StartTranscodedServicesAction();
				break;
			case 151:
				action = new StopDecryptionAction();
				break;
			case 152:
				action = new StopEncapsulationAction();
				break;
			case 153:
				action = new StopEncryptionAction();
				break;
			case 154:
				action = new IpmuxStopMultiplexingAction();
				break;
			case 155:
				action = new StopOrionServiceAction();
				break;
			case 156:
				action = new StopServiceAction();
				break;
			case 157:
				action = new StopStreamingServicesAction();
				break;
			case 158:
				action = new StopTranscodedServicesAction();
				break;
			// There is no case for 159, so that identifier gets null from createAction.
			case 160:
				action = new ManualSwitchInputAction();
				break;
			case 161:
				action = new OrionManualSwitchInputAction();
				break;
			case 162:
				action = new SystemConfigAction();
				break;
			case 163:
				action = new AdvancedViewAction();
				break;
			case 164:
				action = new DeviceManagerAction();
				break;
			case 165:
				action = new ViewEncapsulatedServiceAction();
				break;
			case 166:
				action = new IpmuxViewMultiplexedServiceAction();
				break;
			case 167:
				action = new DvbaModeAction();
				break;
			case 168:
				action = new BridgeInAction();
				break;
			case 169:
				action = new BridgeToggleAction();
				break;
			case 170:
				action = new CdneCdndAction();
				break;
			case 171:
				action = new DvbcAction();
				break;
			case 172:
				action = new DvbsDvbs2ModeAction();
				break;
			case 173:
				action = new DvbtAction();
				break;
			case 174:
				action = new IpmuxToggleAction();
				break;
			case 175:
				action = new OrionEncToggleAction();
				break;
			case 176:
				action = new OrionRcvAction();
				break;
			case 177:
				action = new TransToggleAction();
				break;
			case 178:
				action = new NormalViewAction();
				break;
			case 179:
				action = new ViewOrionServiceAction();
				break;
			case 180:
				action = new ViewServiceInfoAction();
				break;
			case 181:
				action = new ServiceManagerAction();
				break;
			case 182:
				action = new ViewStreamingServiceInfoAction();
				break;
			case 183:
				action = new ViewTranscodedServiceInfoAction();
				break;
			case 184:
				action = new AssociateSlotBAction();
				break;
			case 185:
				action = new AssociateToSlotAAction();
				break;
			case 186:
				action = new SimulcryptAction();
				break;
			case 187:
				action = new DeleteAllOrionServicesAction();
				break;
			case 188:
				action = new DeleteDeviceOffAction();
				break;
			case 189:
				action = new MuxCofdmToggleAction();
				break;
			case 190:
				action = new MultiplexSelectedServicesAction();
				break;
			case 191:
				action = new MuxModulatorAddNewInputAction();
				break;
			case 192:
				action = new ModifyMultiplexedServiceAction();
				break;
			case 193:
				action = new ViewMultiplexedServiceAction();
				break;
			case 194:
				action = new MuxModulatorDeleteMultiplexedServicesAction();
				break;
			// A second DeleteAllMultiplexedServicesAction, separate from the one cached for
			// identifier 37; state held on one is not seen through the other.
			case 195:
				action = new DeleteAllMultiplexedServicesAction();
				break;
			case 196:
				action = new RefreshMultiplexedServicesAction();
				break;
			case 197:
				action = new MuxModulatorStartMultiplexingAction();
				break;
			case 198:
				action = new StopMultiplexingAction();
				break;
			case 199:
				action = new LoadMultiplexingConfigAction();
				break;
			case 200:
				action = new SaveMultiplexingConfigAction();
				break;
			case 201:
				action = new LoadConfigurationAction();
				break;
			case 202:
				action = new SaveConfigurationAction();
				break;
			// Same class as case 162. The two identifiers get separate SystemConfigAction objects,
			// so state held on one does not carry over to the other.
			case 203:
				action = new SystemConfigAction();
				break;
			// CompleteZoneListAction sets actionId 204 in its own constructor, matching this case.
			case 204:
				action = new CompleteZoneListAction();
				break;
			case 205:
				action = new ModifyZoneAction();
				break;
			case 206:
				action = new ModulateSelectedServicesAction();
				break;
			case 207:
				action = new AddNewInputServiceAction();
				break;			
			case 208:
				action = new BridgeCofdmStartConfigMultiplexingAction();
				break;			
			case 209:
				action = new DeleteOutputAction();
				break;
			case 210:
				action = new BridgeCofdmRefreshOutputInfoAction();
				break;
			case 211:
				action = new LoadOutputConfigAction();
				break;
			case 212:
				action = new SaveOutputConfigAction();
				break;
			case 213:
				// BridgeCofdmManualSwitchInputAction sets actionId 213, matching this case.
				action = new BridgeCofdmManualSwitchInputAction();
				break;
			case 214:
				action = new BridgeCofdmAction();
				break;			
			// After 214 the identifiers jump to 300, 400, 401 and 1000; every value in between
			// falls through with no case.
			case 300:
				action = new MuxAsiAction();
				break;			
			case 400:
				action = new AddMultiplexingConfigAction();
				break;				
			case 401:
				action = new ManageLcnListAction();
				break;	
			// The largest identifier handled. Its size does not matter to the cache, because the
			// Hashtable stores keys by hash, not by position.
			case 1000:
				action = new SetIpdcModeAction();
				break;	
		}

		// Null for any identifier without a case, for example 118, 159, 215 or any negative value.
		// getAction passes this result straight to Hashtable.put, which throws
		// NullPointerException for a null value, so such an identifier fails there instead of
		// yielding null.
		return (action);
	}
}
