/*
 * Shows one service's program data as a fixed branch of labelled child nodes, built once in the
 * constructor and refilled by update. update formats each value from the service and hands
 * descriptor, country and CA data to the dedicated child nodes. On any exception it blanks every
 * child instead. Either way it then tells the shared tree model that this branch's structure
 * changed.
 */
package zenraro.application.user.treeclasses;

import zenraro.satdata.Service;
import zenraro.tables.descriptor.ServiceDescriptor;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public final class ProgramNode extends DefaultMutableTreeNode {
	
	 // --- Private members---
  private LabelNode programNumber;
  private LabelNode pmtPid;
  private LabelNode pcrPid;
  private MultilanguageNamesNode multilanguageNames;
  private CountriesNode allowedCountries;
  private CountriesNode disallowedCountries;
  private CaInfoListNode caInfoList;
  private LabelNode serviceType;
  private LabelNode serviceName;
  private LabelNode serviceProvider;
  private LabelNode conditionalAccess;
  private LabelNode dataBroadcastId;
  private LabelNode hierarchy;
  
  DefaultTreeModel treeModel;
  
  public ProgramNode(DefaultTreeModel treeModel){
     super();

     programNumber = new LabelNode("Program Number", treeModel);
     pmtPid = new LabelNode("PMT PID", treeModel);
     pcrPid = new LabelNode("PCR PID", treeModel);
     multilanguageNames = new MultilanguageNamesNode("Program Multilanguage Names", treeModel);
     allowedCountries = new CountriesNode("Allowed Countries", treeModel);
     disallowedCountries = new CountriesNode("Disallowed Countries", treeModel);
     caInfoList = new CaInfoListNode("CA Info List", treeModel);
     serviceType = new LabelNode("Service Type", treeModel);
     serviceName = new LabelNode("Service Name", treeModel);
     serviceProvider = new LabelNode("Service Provider", treeModel);
     conditionalAccess = new LabelNode("Cond.Access", treeModel);
     dataBroadcastId = new LabelNode("Data Broadcast Id", treeModel);
     
     hierarchy = new LabelNode("Hierarchy", treeModel);
     
     // Children are added in display order, which differs from the order in which the fields are
     // created.
     add(programNumber);
     add(serviceType);
     add(serviceName);
     add(serviceProvider);
     add(pmtPid);
     add(pcrPid);
     add(hierarchy);
     add(conditionalAccess);
     add(caInfoList);
     add(allowedCountries);
     add(disallowedCountries);
     add(multilanguageNames); 
     add(dataBroadcastId);
     setUserObject("Program data");
     this.treeModel = treeModel;
  }
  
  
  public final void update(Service myService){
    try{    
      // Shows hex and then decimal; the 0xFFFF mask keeps the value to 16 bits, so 4660 gives
      // "0x1234 (4660)" and -1 gives "0xffff (65535)".
      programNumber.setValue("0x" + Integer.toString(myService.getDisplayProgramNumber()&0xFFFF,16) + " (" + Integer.toString(myService.getDisplayProgramNumber()&0xFFFF) + ")");
      pmtPid.setValue("0x" + Integer.toString(myService.getPmtPid()&0xFFFF,16) + " (" + Integer.toString(myService.getPmtPid()&0xFFFF) + ")");
      pcrPid.setValue("0x" + Integer.toString(myService.getPcrPid()&0xFFFF,16) + " (" + Integer.toString(myService.getPcrPid()&0xFFFF) + ")");
      multilanguageNames.update(myService.getDescriptorList());
      // Allowed countries come from the service's extras and disallowed ones from its ancillary
      // data.
      allowedCountries.setCountries(myService.getExtras());
      disallowedCountries.setCountries(myService.getAncillary());
      caInfoList.setCaInfos(myService.getComponents());
      // Hex digits are upper-cased here, unlike the lowercase hex above, so type 31 shows as "0x1F
      // - " followed by the looked-up name.
      serviceType.setValue("0x" + Integer.toHexString(myService.getServiceType()&0xFF).toUpperCase() + " - " + ServiceDescriptor.getServiceTypeName(myService.getServiceType()));
      serviceName.setValue(myService.getName());
      serviceProvider.setValue(myService.getProvider());
      conditionalAccess.setValue(Service.describeCaMode(myService.getCaMode()));
      // The logical number is shown in decimal through a Short wrapper.
      dataBroadcastId.setValue((new Short(myService.getLogicalNumber()).toString()));
      String priorityString = "HIGH Priority"; 
      // Only a hierarchy value of exactly 1 counts as low priority; every other value, including
      // 0, is labelled high.
      if (myService.getHierarchy() == 1){ priorityString = "LOW Priority";}
      hierarchy.setValue(Integer.toString(myService.getHierarchy()&0xFF) + " - " + priorityString);
      }catch(Exception e){
         // Any exception, such as a null service, lands here. Labels already filled in the try
         // block are overwritten with blanks, and the list nodes are given null.
         programNumber.setValue("");
         pmtPid.setValue("");
         pcrPid.setValue("");
         multilanguageNames.update(null);
         allowedCountries.setCountries(null);
         disallowedCountries.setCountries(null);
         caInfoList.setCaInfos(null);
         serviceType.setValue("");
         serviceName.setValue("");
         serviceProvider.setValue("");
         conditionalAccess.setValue("");
         dataBroadcastId.setValue("");
         hierarchy.setValue("");
      }
      // Notifies listeners of the changed branch whether or not the update failed.
      treeModel.nodeStructureChanged(this);
  }
}
