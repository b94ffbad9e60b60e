package com.cytaria.polarplusmanager.dao;

import com.cytaria.polarplusmanager.notification.AckNotification;
import com.cytaria.polarplusmanager.notification.ReplyNotification;

import java.net.InetSocketAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Lista de dispositivos con sus ajustes y sus direcciones de red.
 * Notifica a los observadores cada alta y cada baja de un dispositivo.
 */
public final class DeviceList extends AddressBook
{
  private AbstractConnection settings;
  private Hashtable addressMap;

  private Vector services;

  /**
   * Constructor de DeviceList. Crea la lista de dispositivos vacía.
   */
  public DeviceList()
  {
    super((byte) 2);

    services = new Vector(0);
  }

  public DeviceList(long timestamp, byte STBType, String ipAddress)
  {
    super((byte) 2, timestamp, STBType, ipAddress);

    services = new Vector(0);
  }

  /**
   * Observers receive a ReplyNotification for this device.
   */
  private void notifyAddressRemoved(AbstractDevice encoder)
  {
    ReplyNotification notification = new ReplyNotification(encoder);
    setChanged();
    notifyObservers(notification);
  }

  /**
   * Observers receive an AckNotification for this device.
   */
  private void fireDeviceRemoved(AbstractDevice encoder)
  {
    AckNotification notification = new AckNotification(encoder);
    setChanged();
    notifyObservers(notification);
  }

  public final AbstractConnection getSettings()
  {
    return settings;
  }

  public final void setSettings(AbstractConnection settings)
  {
    this.settings = settings;
  }

	public final Hashtable getAddressMap() 
	{
		return addressMap;
	}

	public final void setAddressMap(Hashtable addressMap) 
	{
		this.addressMap = addressMap;
	}
  
  /**
   * The map is created on first use. Hashtable rejects null keys and values, so encoder and
   * address must both be non-null.
   */
  public final void putAddress(AbstractDevice encoder, InetSocketAddress address)
  {
    if(addressMap == null)
    {
   	  addressMap = new Hashtable(0);
    }
    
    addressMap.put(encoder, address);
  }
  
  /**
   * Returns null when there is no map yet or no entry for the encoder.
   */
  public final InetSocketAddress getAddress(AbstractDevice encoder)
  {
  	InetSocketAddress result = null;
  	if(addressMap != null && addressMap.containsKey(encoder))
  	{
  	  result = (InetSocketAddress)addressMap.get(encoder);
  	}
  	
  	return result;
  }
  
  /**
   * The main encoders of the switch, each with its remapped address.
   */
  public final Enumeration getPrimaries()
  {
    return getItems();
  }

  /**
   * The reserve encoders, each mapped to the main encoder it stands in for.
   */
  public final Enumeration getSecondaries()
  {
    return getMappedItems();
  }

  /**
   * The switch the encoders are wired to.
   */
  public final AbstractConnection getEndpoint()
  {
    return settings;
  }

  public final boolean hasEncoder(EncoderDevice encoder)
  {
    return containsItem(encoder);
  }

  /*VECTOR MGMT*/

  private Enumeration fireIndexChanged()
  {
    return services.elements();
  }

  /**
   * Añade un dispositivo a la lista y notifica a los observadores.
   *
   * @param encoder El dispositivo añadido.
   */
  public final void notifyAddressAdded(AbstractDevice encoder)
  {
    // There is no duplicate check, so adding the same device twice lists it twice.
    services.add(encoder);
    notifyAddressRemoved(encoder);
  }

  /**
   * Quita un dispositivo de la lista y notifica a los observadores.
   *
   * @param encoder El dispositivo quitado.
   */
  private void removeDevice(AbstractDevice encoder)
  {
    // Removes only the first occurrence, and notifies even if the device was not in the list.
    services.remove(encoder);
    fireDeviceRemoved(encoder);
  }

  /**
   * Comprueba la existencia de un dispositivo en la lista.
   *
   * @param encoder El dispositivo que se va a comprobar.
   *
   * @return TRUE - si ya está presente en la lista.<br>FALSE - no existe.
   */
  public final boolean containsDevice(AbstractDevice encoder)
  {
    boolean result = false;
    if(services.contains(encoder))
    {
      result = true;
    }
    return result;
  }
  
  @Override
  public final void copyFrom(ServiceInfo ar)
  {
    super.copyFrom(ar);
    if(ar instanceof DeviceList)
    {
      DeviceList temp = (DeviceList)ar;
      
      // Settings and the address map are shared with ar by reference.
      this.setSettings(temp.getSettings());
      this.setAddressMap(temp.getAddressMap());
      
      // Se recorre una copia porque removeDevice modifica la lista
      for(Enumeration enumeration = ((Vector) services.clone()).elements(); enumeration.hasMoreElements();)
      {
        AbstractDevice encoder = (AbstractDevice)enumeration.nextElement();
        
        if(!temp.containsDevice(encoder))
        {
          this.removeDevice(encoder);
        }
      }

      // Removals run before additions. Devices in both lists are left alone and send no
      // notification.
      for(Enumeration enumeration = temp.fireIndexChanged(); enumeration.hasMoreElements();)
      {
        AbstractDevice encoder = (AbstractDevice)enumeration.nextElement();
        if(!containsDevice(encoder))
        {
          this.notifyAddressAdded(encoder);
        }
      }
    }
  }

}
