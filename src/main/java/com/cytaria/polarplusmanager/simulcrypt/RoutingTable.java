package com.cytaria.polarplusmanager.simulcrypt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** The RoutingTable stores the bindings between keys and service ids for a single CA descriptor. */
public final class RoutingTable
{
    private CaDescriptor descriptor;

    /**
     * Two maps that are kept separately: key to a Vector of Short service ids, and Short service
     * id to a Vector of keys. No method here updates both.
     */
    private Hashtable keyToServices         = new Hashtable(0);
    private Hashtable serviceToKeys         = new Hashtable(0);

    /** @return The CaDescriptor for this entry. */
    public final CaDescriptor getDescriptor()
    {
        return descriptor;
    }
    
    /** Set the CaDescriptor for this entry. */
    public final void setDescriptor(final CaDescriptor _descriptor)
    {
        descriptor = _descriptor;
    }
    
    /** Get the keys for this entry. */
    public final Enumeration getKeys()
    {
        return keyToServices.keys();
    }

    /** Get the services bound to all keys. */
    public final Vector getAllServices()
    {
        Vector vec = new Vector(0);

        for(Enumeration e = keyToServices.keys(); e.hasMoreElements();)
        {
            CloneableBase key = (CloneableBase)e.nextElement();

            // No duplicate check, so a service bound to several keys appears once per key.
            vec.addAll((Vector)keyToServices.get(key));
        }

        return vec;
    }

    /** Get the services for the given key. */
    public final Vector servicesFor(final CloneableBase _key)
    {
        Vector vec = new Vector(0);

        if(keyToServices.containsKey(_key))
        {
            // Returns the stored Vector itself, so changes to it change the table. For an absent
            // key, a fresh empty Vector is returned and is not stored.
            vec = (Vector)keyToServices.get(_key);
        }

        return vec;
    }

    /** Adds a service to every key binding. */
    public final void addToAllKeys(final short _serviceId)
    {
        // Only keys that already have a binding get the id. It is appended without a duplicate
        // check.
        for(Enumeration e = keyToServices.keys(); e.hasMoreElements();)
        {
            CloneableBase key = (CloneableBase)e.nextElement();
            Vector vec = (Vector)keyToServices.get(key);

            vec.add(new Short(_serviceId));
        }
    }

    /** Add a service to a particular key binding. */
    public final void addService(final CloneableBase _key, final short _serviceId)
    {
        Vector vec = null;

        // Ids are appended without a duplicate check, so adding the same id twice stores it twice.
        if(keyToServices.containsKey(_key))
        {
            vec = (Vector)keyToServices.get(_key);

            vec.add(new Short(_serviceId));
        }
        else
        {
            vec= new Vector(1);

            vec.add(new Short(_serviceId));
            keyToServices.put(_key, vec);
        }
    }

    /** Set the services bound to a key. */
    public final void setServices(final CloneableBase _key, final Vector _services)
    {
        // The caller's Vector is stored by reference, so later changes to it show through.
        keyToServices.put(_key, _services);
    }

    /** Remove a key and all its bindings. */
    public final void removeKey(final CloneableBase _key)
    {
        // Touches keyToServices only; entries for this key in serviceToKeys remain.
        keyToServices.remove(_key);
    }

    /** Tests if service is configured (along with corresponding keys). */
    public final boolean hasService(final short _serviceId)
    {
        // Looks at serviceToKeys only, not at keyToServices.
        return serviceToKeys.containsKey(new Short(_serviceId));
    }

    /** Gets all  service ids. */
    public final Vector getServiceIds()
    {
        // A copy of the ids; the order follows Hashtable iteration and is unspecified.
        return new Vector(serviceToKeys.keySet());
    }

    /** Get all keys bound to all services. */
    public final Vector getAllKeys() {
        Vector vec = new Vector(0);

        for(Enumeration e = serviceToKeys.keys(); e.hasMoreElements();)
        {
            Short  id       = (Short)e.nextElement();
            Vector keys     = (Vector)serviceToKeys.get(id);
            
            for(Enumeration ee = keys.elements(); ee.hasMoreElements();) 
            {
                CloneableBase key = (CloneableBase)ee.nextElement();

                // contains uses equals, so keys that are equal by value are listed once.
                if(!vec.contains(key)) vec.add(key);
            }
        }

        return vec;
    }

    /** Gets the keys for a specific service id. */
    public final Vector getKeysForService(final short _serviceId)
    {
        Vector vec = new Vector(0);

        Short  id = new Short(_serviceId);

        // Returns the stored Vector, not a copy.
        if(serviceToKeys.containsKey(id)) vec = (Vector)serviceToKeys.get(id);

        return vec;
    }

    /** Get the service ids for a specific key. */
    public final Enumeration getServiceIdsForKey(final CloneableBase _key)
    {
        Vector serviceIds = new Vector(0);

        for(Enumeration e = serviceToKeys.keys(); e.hasMoreElements();)
        {
            Short  serviceId = (Short)e.nextElement();
            Vector keys      = (Vector)serviceToKeys.get(serviceId);
            
            // Matching relies on the key's equals.
            if(keys.contains(_key)) serviceIds.add(serviceId);
        }

        return serviceIds.elements();
    }

    /** Sets the keys for a specific service. */
    public final void setKeysForService(final short _serviceId, final Vector _keys)
    {
        serviceToKeys.put(new Short(_serviceId), _keys);
    }

    /** Adds a key binding to a specific service. */
    public final void addKeyToService(final short _serviceId, final CloneableBase _key)
    {
        Short id = new Short(_serviceId);
        Vector vec = null;

        /* Find and add to... */
        if(serviceToKeys.containsKey(id))
        {
            vec = (Vector)serviceToKeys.get(id);
            // No duplicate check. A key added twice is stored twice, and removeKeyFromService
            // removes one occurrence per call.
            vec.add(_key);
        }
        else /* or create... */
        {
            vec = new Vector(1);
            vec.add(_key);
            serviceToKeys.put(id, vec);
        }
    }

    /** Remove a key binding from a specific service, and remove that service entry if no keys are bound. */
    public final void removeKeyFromService(final short _serviceId, final CloneableBase _key)
    {
        Short id = new Short(_serviceId);

        /* Find and remove from... */
        if(serviceToKeys.containsKey(id))
        {
            Vector vec = (Vector)serviceToKeys.get(new Short(_serviceId));
        
            vec.remove(_key);
            
            // Empty entries are dropped so that hasService turns false once the last key is gone.
            if(vec.size() == 0) serviceToKeys.remove(id);
        }
    }

    /** Remove all key bindings for a specific service. */
    public final void removeService(final short _serviceId)
    {
        serviceToKeys.remove(new Short(_serviceId));
    }

    /** Get all services referenced by service binding keys. */
    public final Enumeration getBindings()
    {
        // Collects the distinct services of the ServiceBinding keys in both maps, de-duplicated by
        // ServiceDescriptor.equals.
        Vector vec = new Vector(0);

        for(Enumeration e = keyToServices.keys(); e.hasMoreElements();)
        {
            CloneableBase key;

            if((key = (CloneableBase)e.nextElement()) instanceof ServiceBinding)
            {
                ServiceBinding  serviceBinding = (ServiceBinding)key;
                ServiceDescriptor  service        = serviceBinding.getService();
                
                if(!vec.contains(service)) vec.add(service);
            }
        }

        for(Enumeration e = serviceToKeys.keys(); e.hasMoreElements();)
        {
            Short id = (Short)e.nextElement();
            Vector keys = (Vector)serviceToKeys.get(id);
            CloneableBase key;
            
            for(Iterator i = keys.iterator(); i.hasNext();)
            {
                if((key = (CloneableBase)i.next()) instanceof ServiceBinding)
                {
                    ServiceBinding  serviceBinding = (ServiceBinding)key;
                    ServiceDescriptor  service        = serviceBinding.getService();
                    
                    if(!vec.contains(service)) vec.add(service);
                }
            }
        }
        
        return vec.elements();
    }

    /** Removes all service binding keys for the given service. */
    public final void removeBinding(final ServiceDescriptor _service)
    {
        for(Enumeration e = keyToServices.keys(); e.hasMoreElements();)
        {
            CloneableBase key;

            if((key = (CloneableBase)e.nextElement()) instanceof ServiceBinding)
            {
                ServiceBinding serviceBinding = (ServiceBinding)key;
                
                if(serviceBinding.getService().equals(_service)) keyToServices.remove(key);
            }
        }

        for(Enumeration e = serviceToKeys.keys(); e.hasMoreElements();)
        {
            Short id = (Short)e.nextElement();
            Vector keys = (Vector)serviceToKeys.get(id);
            CloneableBase key;
            
            for(Iterator i = keys.iterator(); i.hasNext();)
            {
                if((key = (CloneableBase)i.next()) instanceof ServiceBinding)
                {
                    ServiceBinding  serviceBinding = (ServiceBinding)key;
                    
                    // Removal goes through the iterator, so the loop over the Vector continues
                    // without ConcurrentModificationException.
                    if(serviceBinding.getService().equals(_service)) i.remove();
                }
            }
            
            // Drops a service left with no keys, as removeKeyFromService does.
            if(keys.size() == 0) serviceToKeys.remove(id);
        }
    }
    
    /** Clone this table, cloning its keys; the descriptor is shared. */
    @Override
    public final RoutingTable clone()
    {
        RoutingTable clone = new RoutingTable();

        clone.setDescriptor(descriptor);

        for(Enumeration e = keyToServices.keys(); e.hasMoreElements();)
        {
            CloneableBase key = (CloneableBase)e.nextElement();
            Vector serviceIds = (Vector)keyToServices.get(key);
            
            // Keys are cloned, and each id Vector is copied shallowly; the Short values themselves
            // are shared. A key object present in both maps ends up as separate clones in the
            // copy.
            clone.setServices(key.clone(), new Vector(serviceIds));
        }

        for(Enumeration e = serviceToKeys.keys(); e.hasMoreElements();)
        {
            Short  serviceId = (Short)e.nextElement();
            Vector keys = (Vector)serviceToKeys.get(serviceId);
            
            for(Enumeration ee = keys.elements(); ee.hasMoreElements();)
            {
                CloneableBase key = (CloneableBase)ee.nextElement();
                
                // Each occurrence is cloned on its own, so one key bound to two services becomes
                // two distinct objects.
                clone.addKeyToService(serviceId.shortValue(), key.clone());
            }
        }
        
        return clone;
    }
}
