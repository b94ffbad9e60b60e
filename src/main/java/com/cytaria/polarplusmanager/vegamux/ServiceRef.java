package com.cytaria.polarplusmanager.vegamux;

import com.cytaria.polarplusmanager.dao.EntryList;

/**
 * An entry that carries a service type and a version. The version starts at -1.
 */
public final class ServiceRef extends MuxEntry
{
   /** The type of the service */
   private byte type;

   /** The version of the service */
   private byte version;


   /**
    * Constructor
    * @param type - The type of the service
    */
   public ServiceRef(final byte type)
   {
      // This creates the entry without a host.
      this(type, null);
   }

   /**
    * Constructor
    * @param type - The type of the service
    * @param host - An entry list to store the host information for the service
    */
   public ServiceRef(final byte type, final EntryList host)
   {
      this.type = type;
      this.host = host;
      this.version = -1;
   }


   /**
    * Gets the type
    * @return The type
    */
   public final byte getType()
   {
      return this.type;
   }


   /**
    * Sets the type
    * @param type - The type
    */
   public final void setType(final byte type)
   {
      this.type = type;
   }


   /* (non-Javadoc)
    * @see com.cytaria.polarplusmanager.vegamux.MuxEntry#clone()
    */
   @Override
   public final ServiceRef clone()
   {
      // The copy shares the same host EntryList and keeps the version.
      ServiceRef copy = new ServiceRef(this.type, this.host);

      copy.setVersion(this.version);
      return copy;
   }


   /**
    * Gets the version
    * @return The version
    */
   public final byte getVersion()
   {
      return this.version;
   }


   /**
    * Sets the version
    * @param version - The version
    */
   public final void setVersion(final byte version)
   {
      this.version = version;
   }


   /*
    * (non-Javadoc)
    * @see com.cytaria.polarplusmanager.vegamux.MuxEntry#isEquivalent(com.cytaria.polarplusmanager.vegamux.MuxEntry)
    */
   @Override
   public final boolean isEquivalent(final MuxEntry other)
   {
      // Besides base equivalence, the type and version must both match. Any other entry class is
      // never equivalent.
      boolean equivalent = super.isEquivalent(other);

      if (other instanceof ServiceRef)
      {
         ServiceRef ref = (ServiceRef)(other);
         equivalent &= (this.type == ref.getType());
         if (equivalent)
         {
            equivalent &= (this.version == ref.getVersion());
         }
      }
      else
      {
         equivalent = false;
      }
      return equivalent;
   }
}
