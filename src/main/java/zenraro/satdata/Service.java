package zenraro.satdata;

import zenraro.tables.descriptor.ConditionalAccessDescriptor;
import zenraro.tables.descriptor.DataBroadcastIdDescriptor;
import zenraro.tables.descriptor.DescriptorList;
import zenraro.tables.descriptor.BaseDescriptor;
import zenraro.tables.descriptor.ServiceDescriptor;
import zenraro.tables.descriptor.IntDescriptor;
import zenraro.tables.TableEntry;
import zenraro.tables.Attribute;
import zenraro.tables.PmtTable;

import java.util.Iterator;
import java.util.Vector;

/**
 * <pre>
 * CLASS Service
 * DESC  Reperestant al serveiet d'un PMT distribuit per un transponedor
 * </pre>
 */
public final class Service
{
	/**
	 * Kept as a double. getProgramNumber narrows it to a short, getDisplayProgramNumber reads its
	 * low 24 bits for service type 16, and getProperty prints it through an int cast.
	 */
	private double programId;

	private short transportStreamId;
	private short tStreamId;
	private byte hierarchy = 0;

	private short pmtPid;
	private short pcrPid;

	/**
	 * Holds CaDescriptor entries with no duplicates as judged by equals. Both the PMT constructor
	 * and addComponent check contains before adding.
	 */
	private Vector components = new Vector(0);
	private boolean selected;
	private boolean hidden;
	private int caMode = 2; // 0 = False, 1 = True, altres = Undefined

	private byte serviceType;

	private String networkName = new String();
	private String networkNameCharset = "ISO-8859-1";
	private String provider = new String();
	private String providerCharset = "ISO-8859-1";
	private String name = new String();
	private String nameCharset = "ISO-8859-1";
	private Vector  extras;
	private Vector  ancillary;
	private DualStringMap descriptorList = new DualStringMap();

	private short  logicalNumber;
	private String summary = new String();

	private static String[] propertyNames = {"Name","NameCharset","Provider","ProviderCharset","ServiceTypeId","ProgramID","PmtPid","PcrPid","CAMode","Hierarchy"};
	private Vector subServices = new Vector(0);

	private byte tableId;

	private boolean active = false;

	// Program descriptors of the PMT
	private DescriptorList tableInfo = new DescriptorList();

	/**
	 * <pre>
	 * CONSTRUCTOR Service(double)
	 * DESC        Constructor de la classe Service
	 *             Especial: Canal sense dades de programa
	 * </pre>
	 */
	public Service(double serviceId)
	{
		// Only the program id is set. Name, provider and network name stay empty, caMode stays 2
		// (Undefined), and there are no components or sub-services.
		programId = serviceId;
	}

	/**
	 * <pre>
	 * CONSTRUCTOR Service(TableEntry, PmtTable)
	 * DESC        Constructor de la classe Service
	 * </pre>
	 */
	public Service(TableEntry entry, PmtTable pmtTable)
	{
		// Program Section

		programId = pmtTable.getProgramNumber();
		pmtPid = pmtTable.getKind();
		pcrPid = pmtTable.getPcrPid();
		tableId = pmtTable.getTableId();

		// Every stream of the PMT becomes one ElementaryStream, kept in PMT order.
		for (Attribute attribute : (Vector<Attribute>)pmtTable.getStreams())
		{
			ElementaryStream subService;
			subService = new ElementaryStream(attribute);
			addSubService(subService);
		}

		// Program-level descriptors with tag 9 are cast to ConditionalAccessDescriptor, so any
		// tag-9 item of another class throws ClassCastException here.
		for (Iterator iterator = pmtTable.getProgramDescriptors().findAll((byte)9).iterator();iterator.hasNext();)
		{
			BaseDescriptor baseDescriptor = (BaseDescriptor)iterator.next();
			ConditionalAccessDescriptor caDescriptor = (ConditionalAccessDescriptor)baseDescriptor;
			CaDescriptor descriptor = new CaDescriptor(caDescriptor.getSystemId(),caDescriptor.getPid(),caDescriptor.getPrivateData());
			if (!components.contains(descriptor))
				components.add(descriptor);
		}

		// Get descriptors

		tableInfo = pmtTable.getProgramDescriptors();
		// With no table entry, caMode stays 2 (Undefined) and the generated name and "No Provider"
		// are used.
		if (entry != null)
		{
			caMode = entry.isEnabled() ? 1 : 0;
			ServiceDescriptor serviceDescriptor;
			// Tag 72 is read as a ServiceDescriptor. When none is found, the same fallbacks as for
			// a missing entry apply.
			serviceDescriptor = (ServiceDescriptor)entry.getAttributes().findFirst((byte)72);
			if (serviceDescriptor != null)
			{
				serviceType = serviceDescriptor.getServiceType();
				name = serviceDescriptor.getServiceName();
				// Null becomes "" before equals is called on it.
				if (name == null)
					name = "";
				nameCharset = serviceDescriptor.getServiceEncoding();
				// An empty name is replaced by the program number read as unsigned 16 bits. For
				// example, programId 70000 gives "Service - 4464" and 65535 gives "Service -
				// 65535". The charset is reset because the text is generated here.
				if (name.equals(""))
				{
					name = "Service - " + Integer.toString((short)programId & 0xFFFF);
					nameCharset = "ISO-8859-1";
				}
				provider = serviceDescriptor.getProviderName();
				providerCharset = serviceDescriptor.getProviderEncoding();
				// The charset was already taken from the descriptor and is overwritten only when
				// the provider is null. A missing provider here gives "", unlike "No Provider"
				// when there is no descriptor at all.
				if (provider == null)
				{
					provider = "";
					providerCharset = "ISO-8859-1";
				}
			}
			else
			{
				serviceType = 0;
				name = "Service - " + Integer.toString((short)programId & 0xFFFF);
				nameCharset = "ISO-8859-1";
				provider = "No Provider";
				providerCharset = "ISO-8859-1";
			}
			// Each tag-73 descriptor replaces the whole extras or ancillary vector, so with
			// several of one kind the last one wins.
			for (Iterator iterator = entry.getAttributes().findAll((byte)73).iterator();iterator.hasNext();)
			{
				BaseDescriptor baseDescriptor = (BaseDescriptor)iterator.next();
				IntDescriptor intDescriptor = (IntDescriptor)baseDescriptor;
				if (intDescriptor.isAvailable())
					setExtras(intDescriptor.getCountryCodes());
				else
					setAncillary(intDescriptor.getCountryCodes());
			}
			DataBroadcastIdDescriptor dataBroadcastDescriptor;
			dataBroadcastDescriptor = (DataBroadcastIdDescriptor)entry.getAttributes().findFirst((byte)100);
			// Without a tag-100 descriptor, logicalNumber stays 0 and summary stays "".
			if (dataBroadcastDescriptor != null)
			{
				logicalNumber = dataBroadcastDescriptor.getEncapsulation();
				summary = dataBroadcastDescriptor.getDescription();
			}
		}
		else
		{
			serviceType = 0;
			name = "Service - " + Integer.toString((short)programId & 0xFFFF);
			nameCharset = "ISO-8859-1";
			provider = "No Provider";
			providerCharset = "ISO-8859-1";
		}
	}

	/**
	 * <pre>
	 * METHOD copyFrom(Service)
	 * </pre>
	 */
	public final void copyFrom(Service service)
	{
		// programId is not copied, so the target keeps its own id.
		setTransportStreamId(service.getTransportStreamId());
		setNetworkName(service.getNetworkName(),service.networkNameCharset);
		setStreamId(service.getStreamId());
		setHierarchy(service.getHierarchy());

		setPmtPid(service.getPmtPid());
		setPcrPid(service.getPcrPid());
		// setComponents copies the list into a new Vector, but the CaDescriptor objects themselves
		// stay shared.
		setComponents(service.getComponents());
		selected = service.selected;
		hidden = service.hidden;
		setCaMode(service.caMode);

		setServiceType(service.getServiceType());

		setProvider(service.getProvider(),service.getProviderCharset());
		setName(service.getName(),service.getNameCharset());
		setExtras(service.getExtras());
		setAncillary(service.getAncillary());
		// Descriptors are merged into this service's existing map rather than replacing it, so
		// entries present only here survive.
		mergeDescriptors(service.getDescriptorList());

		logicalNumber = service.getLogicalNumber();
		summary = service.summary;

		tableId = service.tableId;

		// Sub-services, extras, ancillary and table info are taken by reference, so later changes
		// through either service show in both.
		subServices = service.getSubServices();
		setActive(service.isActive());

		setTableInfo(service.getTableInfo());
	}

	/**
	 * <pre>
	 * METHOD  getProgramNumber
	 * </pre>
	 */
	public final short getProgramNumber()
	{
		// Narrowing keeps 16 bits, and values above 32767 come back negative; for example, 40000
		// gives -25536.
		return (short)programId;
	}

	/**
	 * <pre>
	 * METHOD getProgramId
	 * </pre>
	 */
	public final double getProgramId()
	{
		return programId;
	}

	/**
	 * <pre>
	 * METHOD  getDisplayProgramNumber
	 * DESC    Per als serveis de tipus 16 pren els quatre darrers dígits
	 *           hexadecimals de l'identificador de 24 bits
	 * </pre>
	 */
	public final short getDisplayProgramNumber()
	{
		if (serviceType == 16)
		{
			String hexa;
			// Masking keeps the low 24 bits, so the hex text has at most six digits.
			int id = new Double(programId).intValue() & 0xFFFFFF;
			hexa = Integer.toHexString(id).toUpperCase();
			// The last four digits are kept only when the text is longer than four. For example,
			// 0x12ABCD gives "ABCD", returned as (short)0xABCD = -21555. Shorter ids are returned
			// whole, narrowed to a short.
			int from = hexa.length() - 4;
			if (from > 0)
			{
				hexa = hexa.substring(from);
				return(short)Integer.parseInt(hexa,16);
			}
			return (short)id;
		}
		return getProgramNumber();
	}

	/**
	 * <pre>
	 * METHOD getTransportStreamId
	 * </pre>
	 */
	public final short getTransportStreamId()
	{
		return transportStreamId;
	}

	/**
	 * <pre>
	 * METHOD setTransportStreamId
	 * </pre>
	 */
	public final void setTransportStreamId(short tsid)
	{
		transportStreamId = tsid;
	}

	/**
	 * <pre>
	 * METHOD getNetworkName
	 * </pre>
	 */
	public final String getNetworkName()
	{
		return networkName;
	}

	/**
	 * <pre>
	 * METHOD setNetworkName
	 * </pre>
	 */
	public final void setNetworkName(String name, String charset)
	{
		networkName = name;
		networkNameCharset = charset;
	}

	/**
	 * <pre>
	 * METHOD getStreamId
	 * </pre>
	 */
	public final short getStreamId()
	{
		return tStreamId;
	}

	/**
	 * <pre>
	 * METHOD setStreamId
	 * </pre>
	 */
	public final void setStreamId(short sid)
	{
		tStreamId = sid;
	}

	/**
	 * <pre>
	 * METHOD getHierarchy
	 * </pre>
	 */
	public final byte getHierarchy()
	{
		return hierarchy;
	}

	/**
	 * <pre>
	 * METHOD setHierarchy
	 * </pre>
	 */
	public final void setHierarchy(byte h)
	{
		hierarchy = h;
	}

	/**
	 * <pre>
	 * METHOD getPmtPid
	 * </pre>
	 */
	public final short getPmtPid()
	{
		return pmtPid;
	}

	/**
	 * <pre>
	 * METHOD setPmtPid
	 * </pre>
	 */
	public final void setPmtPid(short pid)
	{
		pmtPid = pid;
	}

	/**
	 * <pre>
	 * METHOD getPcrPid
	 * </pre>
	 */
	public final short getPcrPid()
	{
		return pcrPid;
	}

	/**
	 * <pre>
	 * METHOD setPcrPid
	 * </pre>
	 */
	public final void setPcrPid(short pid)
	{
		pcrPid = pid;
	}

	/**
	 * <pre>
	 * METHOD getComponents
	 * </pre>
	 */
	public final Vector getComponents()
	{
		return components;
	}

	/**
	 * <pre>
	 * METHOD setComponents
	 * </pre>
	 */
	private void setComponents(Vector descriptors)
	{
		components = new Vector(descriptors);
	}

	/**
	 * <pre>
	 * METHOD addComponent
	 * DESC   Evitar la repetició de components
	 * </pre>
	 */
	public final void addComponent(CaDescriptor component)
	{
		if (!components.contains(component))
			components.add(component);
	}

	/**
	 * <pre>
	 * METHOD getCaMode
	 * </pre>
	 */
	public final int getCaMode()
	{
		return caMode;
	}

	/**
	 * <pre>
	 * METHOD setCaMode
	 * </pre>
	 */
	public final void setCaMode(int mode)
	{
		caMode = mode;
	}

	/**
	 * <pre>
	 * METHOD getServiceType
	 * </pre>
	 */
	public final byte getServiceType()
	{
		return serviceType;
	}

	/**
	 * <pre>
	 * METHOD getServiceTypeName
	 * </pre>
	 */
	public final String getServiceTypeName()
	{
		return ServiceDescriptor.getServiceTypeName(serviceType);
	}

	/**
	 * <pre>
	 * METHOD setServiceType
	 * </pre>
	 */
	public final void setServiceType(byte type)
	{
		serviceType = type;
	}

	/**
	 * <pre>
	 * METHOD getProvider
	 * </pre>
	 */
	public final String getProvider()
	{
		return provider;
	}

	/**
	 * <pre>
	 * METHOD setProvider
	 * </pre>
	 */
	public final void setProvider(String name, String charset)
	{
		provider = name;
		providerCharset = charset;
	}

	/**
	 * <pre>
	 * METHOD getProviderCharset
	 * </pre>
	 */
	public final String getProviderCharset()
	{
		return providerCharset;
	}

	/**
	 * <pre>
	 * METHOD getName
	 * </pre>
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * <pre>
	 * METHOD setName
	 * </pre>
	 */
	public final void setName(String name, String charset)
	{
		this.name = name;
		nameCharset = charset;
	}

	/**
	 * <pre>
	 * METHOD getNameCharset
	 * </pre>
	 */
	public final String getNameCharset()
	{
		return nameCharset;
	}

	/**
	 * <pre>
	 * METHOD getExtras
	 * </pre>
	 */
	public final Vector getExtras()
	{
		return extras;
	}

	/**
	 * <pre>
	 * METHOD setExtras
	 * </pre>
	 */
	public final void setExtras(Vector extras)
	{
		this.extras = extras;
	}

	/**
	 * <pre>
	 * METHOD getAncillary
	 * </pre>
	 */
	public final Vector getAncillary()
	{
		return ancillary;
	}

	/**
	 * <pre>
	 * METHOD setAncillary
	 * </pre>
	 */
	public final void setAncillary(Vector ancillary)
	{
		this.ancillary = ancillary;
	}

	/**
	 * <pre>
	 * METHOD getDescriptorList
	 * </pre>
	 */
	public final DualStringMap getDescriptorList()
	{
		return descriptorList;
	}

	/**
	 * <pre>
	 * METHOD mergeDescriptors
	 * </pre>
	 */
	private void mergeDescriptors(DualStringMap descriptors)
	{
		descriptorList.copyFrom(descriptors);
	}

	/**
	 * <pre>
	 * METHOD getLogicalNumber
	 * </pre>
	 */
	public final short getLogicalNumber()
	{
		return logicalNumber;
	}

	/**
	 * <pre>
	 * METHOD isActive
	 * </pre>
	 */
	public final boolean isActive()
	{
		return active;
	}

	/**
	 * <pre>
	 * METHOD setActive
	 * </pre>
	 */
	public final void setActive(boolean value)
	{
		active = value;
	}

	// SUB-SERVICES *************************************************************

	/**
	 * <pre>
	 * METHOD getSubServices
	 * </pre>
	 */
	public final Vector getSubServices()
	{
		return subServices;
	}

	/**
	 * <pre>
	 * METHOD getSelectedSubServices
	 * </pre>
	 */
	public final Vector getSelectedSubServices()
	{
		// Only audio or video streams are returned, in a new Vector. The local variable shadows
		// the field, hence this.subServices in the loop.
		Vector subServices = new Vector(0);
		for (Iterator iterator = this.subServices.iterator();iterator.hasNext();)
		{
			ElementaryStream subService = (ElementaryStream)iterator.next();
			if (subService.isAudio() || subService.isVideo())
				subServices.add(subService);
		}
		return subServices;
	}

	 /**
	  * <pre>
	  * METHOD getSubServiceCount
	  * </pre>
	  */
	public final int getSubServiceCount()
	{
		return subServices.size();
	}

	/**
	 * <pre>
	 * METHOD addSubService
	 * </pre>
	 */
	public final void addSubService(ElementaryStream subService)
	{
		// Unlike addComponent, this makes no duplicate check.
		subServices.add(subService);
	}

	// TABLE AS DATA SOURCE *****************************************************

	/**
	 * <pre>
	 * METHOD getPropertyNames
	 * </pre>
	 */
	public static String[] getPropertyNames()
	{
		// The static array itself is returned, so changing its items changes the column list for
		// every caller.
		return propertyNames;
	}

	/**
	 * <pre>
	 * METHOD getProperty
	 * </pre>
	 */
	public final String getProperty(String name)
	{
		// Also answers "ServiceType", "TStreamId", "NetworkName" and "NetworkNameCharset", which
		// are not in propertyNames; any other name gives "". Byte and short values are masked to
		// print unsigned, e.g. serviceType (byte)-112 prints "144".
		if (name.equals("Name"))
			return this.name;
		if (name.equals("NameCharset"))
			return nameCharset;
		if (name.equals("Provider"))
			return provider;
		if (name.equals("ProviderCharset"))
			return providerCharset;
		if (name.equals("ServiceTypeId"))
			return Integer.toString(((int)serviceType) & 0xFF);
		if (name.equals("ServiceType"))
			return ServiceDescriptor.getServiceTypeName(serviceType);
		if (name.equals("TStreamId"))
			return Integer.toString(((int)tStreamId) & 0xFFFF);
		if (name.equals("NetworkName"))
			return networkName;
		if (name.equals("NetworkNameCharset"))
			return networkNameCharset;
		if (name.equals("ProgramID"))
			return Integer.toString((int)programId);
		if (name.equals("PmtPid"))
			return Integer.toString(((int)pmtPid) & 0xFFFF);
		if (name.equals("PcrPid"))
			return Integer.toString(((int)pcrPid) & 0xFFFF);
		if (name.equals("CAMode"))
			return describeCaMode(caMode);
		if (name.equals("Hierarchy"))
			return Short.toString((short)(hierarchy & 0xFF));
		return "";
	}

	/**
	 * <pre>
	 * METHOD describeCaMode
	 * </pre>
	 */
	public static String describeCaMode(int mode)
	{
		String caModeName = null;
		// Any value other than 0 or 1, including the default 2, reads as "Undefined".
		switch (mode)
		{
			case 0:
				caModeName = "False";
				break;
			case 1:
				caModeName = "True";
				break;
			default:
				caModeName = "Undefined";
		}
		return caModeName;
	}

	// DESCRIPTORS **************************************************************

	/**
	 * <pre>
	 * METHOD getTableInfo
	 * </pre>
	 */
	public final DescriptorList getTableInfo()
	{
		return tableInfo;
	}

	/**
	 * <pre>
	 * METHOD setTableInfo
	 * </pre>
	 */
	public final void setTableInfo(DescriptorList descriptors)
	{
		tableInfo = descriptors;
	}

	/**
	 * <pre>
	 * METHOD getAllDescriptors
	 * DESC   Descriptors del servei i de tots els seus sub-serveis
	 * </pre>
	 */
	public final Vector getAllDescriptors()
	{
		// Program-level descriptors come first, then each sub-service's in list order. Duplicates
		// across levels are kept.
		Vector descriptors = new Vector(0);
		descriptors.addAll(tableInfo.getItems());
		for (Iterator iterator = getSubServices().iterator();iterator.hasNext();)
		{
			ElementaryStream subService = (ElementaryStream)iterator.next();
			descriptors.addAll(subService.getDescriptorTable().getItems());
		}

		return descriptors;
	}

	/**
	 * <pre>
	 * METHOD getDescriptorsOfType
	 * DESC   Descriptors d'un tipus del servei i de tots els seus sub-serveis
	 * </pre>
	 */
	public final Vector getDescriptorsOfType(byte tag)
	{
		// Same order as getAllDescriptors, filtered by tag.
		Vector descriptors = new Vector(0);
		descriptors.addAll(tableInfo.findAll(tag));
		for (Iterator iterator = getSubServices().iterator();iterator.hasNext();)
		{
			ElementaryStream subService = (ElementaryStream)iterator.next();
			descriptors.addAll(subService.getDescriptorTable().findAll(tag));
		}

		return descriptors;
	}

	@Override
	public final String toString()
	{
		return name;
	}

	// Other names callers use for the fields above.
	public final short getServiceId()
	{
		return getProgramNumber();
	}

	public final String getNameEncoding()
	{
		return getNameCharset();
	}

	public final String getProviderName()
	{
		return getProvider();
	}

	public final String getProviderNameEncoding()
	{
		return getProviderCharset();
	}

	/** The CA descriptors (kept as the components). */
	public final Vector getCaDescriptors()
	{
		return getComponents();
	}

	/** The elementary streams (kept as the sub-services). */
	public final Vector getElementaryStreams()
	{
		return getSubServices();
	}

	public final Vector getSelectedStreams()
	{
		return getSelectedSubServices();
	}

	public final int getPidCount()
	{
		return getSubServiceCount();
	}

	public final int getEncryptionType()
	{
		return getCaMode();
	}

	public final Vector getDescriptors(byte tag)
	{
		return getDescriptorsOfType(tag);
	}
}
