/*
 * Holds one Simulcrypt device's settings: lists of service and CA component descriptors, main and
 * secondary ports with their DhParams, timing and retry values, three log settings and two EMM
 * ports. Services are looked up by getId and components by getServiceId, each by a linear scan
 * that returns the first match. clone builds an independent copy, cloning every descriptor,
 * DhParams and LogConfig. copyFrom instead merges another config into this one in place, keeping
 * the local descriptor objects whose keys still exist. The csa log exists only when the
 * constructor asks for it, so getCsaLog may return null.
 */
package com.cytaria.polarplusmanager.simulcrypt;

import com.cytaria.polarplusmanager.dao.SimulcryptDevice;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

final public class SimulcryptConfig {
	/**
	 * Both clone and copyFrom share this reference rather than cloning it.
	 */
	private SimulcryptDevice parent = null;	
	private Vector services = new Vector( 0 );	  
	private Vector components = new Vector( 0 ); 
	private int mainPort = 5005;
	private int secondaryPort = 5006;
	private DhParams primaryConfig;
	private DhParams secondaryConfig;
	private int initialDelay = 500;
	private int retryDelay = 500;
	private int maxRetries = 100;
	private int keepAliveInterval = 300;
	private int ackTimeout = 100;
	private int resendCount = 100;
	private int pauseTime = 100;
	private LogConfig scsLog = new LogConfig( _scs_log );
	private LogConfig csaLog = null;
	private LogConfig emmsLog = new LogConfig( _emms_log );
	private int emmBasePort  = 30000;
	private int emmAltPort = 30100;

	public SimulcryptConfig( boolean csaLogPresent ) {
		if ( csaLogPresent )
			csaLog = new LogConfig( _csa_log );
	}
	
	public SimulcryptDevice getParent() { return( parent ); }
	public void setParent( SimulcryptDevice parent ) {
		this.parent = parent;
	}

	/**
	 * Returns the field itself, so any change a caller makes alters this config.
	 */
	public Vector getServices() { return( services ); }
	public ServiceDescriptor findService( int id ) {
		ServiceDescriptor result = null;
		Enumeration e = services.elements();
		// Stops at the first match, so with duplicate ids the earliest service wins; returns null
		// when no service matches.
		while ( ( e.hasMoreElements() ) && ( result == null )) {
			ServiceDescriptor service = (ServiceDescriptor) e.nextElement();
			if ( service.getId() == id ) result = service;
		}
		return( result );
	}
	public void addService( ServiceDescriptor service ) {
		services.add( service );
	}
	public void clearServices() { services.clear(); }

	public Enumeration getComponentEnumeration() { return( components.elements() ); }
	/**
	 * Same first-match scan as findService, keyed on service id; returns null when no component
	 * carries that id.
	 */
	public CaDescriptor findComponent( short serviceId ) {
		CaDescriptor result = null;
		Enumeration e = components.elements();
		while ( ( e.hasMoreElements() ) && ( result == null ) ) {
			CaDescriptor component = (CaDescriptor) e.nextElement();
			if ( component.getServiceId() == serviceId ) result = component;
		}
		return( result );
	}
	public void addComponent( CaDescriptor component ) {
		components.add( component );
	}
	public void clearComponents() { components.clear(); }
	/**
	 * Owners appear in first-seen order, with nulls skipped and duplicates removed by equals;
	 * components owned by A, null, A, B give [A, B].
	 */
	public Vector getDistinctOwners() {
		Vector result = new Vector( 0 );
		Enumeration components = this.components.elements();
		while ( components.hasMoreElements() ) {
			CaDescriptor c = (CaDescriptor) components.nextElement();
			SimulcryptDevice owner = c.getRecord();
			if ( ( owner != null ) && !result.contains( owner ) ) {
				result.add( owner );
			}
		}
		return( result );
	}
	/**
	 * A null record selects the components that have no owner; otherwise it selects those whose
	 * owner equals record. The enumeration runs over a new Vector, so later changes to components
	 * do not affect it.
	 */
	public Enumeration getComponentsFor( SimulcryptDevice record ) {
		Vector result = new Vector( 0 );
		Enumeration components = this.components.elements();
		while ( components.hasMoreElements() ) {
			CaDescriptor c = (CaDescriptor) components.nextElement();
			SimulcryptDevice cRecord = c.getRecord();
			if ( ( ( cRecord == null ) && ( record == null ) ) ||
			     ( ( cRecord != null ) && ( cRecord.equals( record ) ) ) ) {
				result.add( c );
			}
		}
		return( result.elements() );
	}

	public int getMainPort() { return( mainPort ); }
	public void setMainPort( int mainPort ) {
		this.mainPort = mainPort;
	}
	public int getSecondaryPort() { return( secondaryPort ); }
	public void setSecondaryPort( int secondaryPort ) {
		this.secondaryPort = secondaryPort;
	}
	public DhParams getPrimaryConfig() { return( primaryConfig ); }
	public void setPrimaryConfig( DhParams primaryConfig ) {
		this.primaryConfig = primaryConfig;
	}
	public DhParams getSecondaryConfig() { return( secondaryConfig ); }
	public void setSecondaryConfig( DhParams secondaryConfig ) {
		this.secondaryConfig = secondaryConfig;
	}
	public int getInitialDelay() { return( initialDelay ); }
	public void setInitialDelay( int initialDelay ) {
		this.initialDelay = initialDelay;
	}
	public int getRetryDelay() { return( retryDelay ); }
	public void setRetryDelay( int retryDelay ) {
		this.retryDelay = retryDelay;
	}
	public int getMaxRetries() { return( maxRetries ); }
	public void setMaxRetries( int maxRetries ) {
		this.maxRetries = maxRetries;
	}
	public int getKeepAliveInterval() { return( keepAliveInterval ); }
	public void setKeepAliveInterval( int keepAliveInterval ) {
		this.keepAliveInterval = keepAliveInterval;
	}
	public int getAckTimeout() { return( ackTimeout ); }
	public void setAckTimeout( int ackTimeout ) {
		this.ackTimeout = ackTimeout;
	}
	public int getResendCount() { return( resendCount ); }
	public void setResendCount( int resendCount ) {
		this.resendCount = resendCount;
	}
	public int getPauseTime()  { return( pauseTime ); }
	public void setPauseTime( int pauseTime ) {
		this.pauseTime = pauseTime;
	}
	public LogConfig getScsLog() { return( scsLog ); }
	public void setScsLog( LogConfig logConfig ) {
		this.scsLog = logConfig;
	}
	public LogConfig getCsaLog() { return( csaLog ); }
	public void setCsaLog( LogConfig logConfig ) {
		this.csaLog = logConfig;
	}
	public LogConfig getEmmsLog() { return( emmsLog ); }
	public void setEmmsLog( LogConfig logConfig ) {
		this.emmsLog = logConfig;
	}
	public int getEmmBasePort() { return( emmBasePort ); }
	public void setEmmBasePort( int port ){
		this.emmBasePort = port;
	}
	public int getEmmAltPort() { return( emmAltPort ); }
	public void setEmmAltPort( int port ) {
		this.emmAltPort = port;
	}

	@Override
	public SimulcryptConfig clone() {
		// Passing false leaves csaLog null, and it is set only when this config has one.
		SimulcryptConfig config = new SimulcryptConfig( false );
		config.setParent( parent );
		Enumeration e = services.elements();
		while ( e.hasMoreElements() ) {
			ServiceDescriptor service = (ServiceDescriptor) e.nextElement();
			// Each descriptor is cloned, so the copy can be edited without touching this config's
			// entries.
			config.addService( service.clone() );
		}
		e = components.elements();
		while ( e.hasMoreElements() ) {
			CaDescriptor component = (CaDescriptor) e.nextElement();
			config.addComponent( component.clone() );
		}
		config.setMainPort( mainPort );
		config.setSecondaryPort( secondaryPort );
		if ( getPrimaryConfig() != null )
			config.setPrimaryConfig( getPrimaryConfig().clone() );
		if ( getSecondaryConfig() != null )
			config.setSecondaryConfig( getSecondaryConfig().clone() );
		config.setInitialDelay( initialDelay );
		config.setRetryDelay( retryDelay );
		config.setMaxRetries( maxRetries );
		config.setKeepAliveInterval( keepAliveInterval );
		config.setAckTimeout( ackTimeout );
		config.setResendCount( resendCount );
		config.setPauseTime( pauseTime );
		config.setScsLog( getScsLog().clone() );
		config.setEmmsLog( getEmmsLog().clone() );
		if ( getCsaLog() != null )
			config.setCsaLog( getCsaLog().clone() );
		config.setEmmBasePort( emmBasePort );
		config.setEmmAltPort( emmAltPort );

		return( config );
	}

	public void copyFrom( SimulcryptConfig other ) {
		this.parent = other.getParent();
		// The first pass drops local services whose id the other config lacks.
		Iterator iterator = services.iterator();
		while ( iterator.hasNext() ) {
			ServiceDescriptor target = (ServiceDescriptor) iterator.next();
			ServiceDescriptor reference = other.findService( target.getId() );
			if ( reference == null )
				iterator.remove();
		}
		Vector otherServices = other.getServices();
		Enumeration se = otherServices.elements();
		while ( se.hasMoreElements() ) {
			ServiceDescriptor reference = (ServiceDescriptor) se.nextElement();
			ServiceDescriptor local = this.findService( reference.getId() );
			// A service new to this config is added as the other config's own object, so both
			// configs then hold the same instance.
			if ( local == null )
				this.addService( reference );
			else local.copyFrom( reference );
		}
		// Components are pruned the same way, by service id, before the merge.
		iterator = components.iterator();
		while ( iterator.hasNext() ) {
			CaDescriptor target = (CaDescriptor) iterator.next();
			CaDescriptor reference = other.findComponent( target.getServiceId() );
			if ( reference == null )
				iterator.remove();
		}		
		// Working copy of the local components; each match is removed from it, so one local
		// component pairs with at most one incoming component even when service ids repeat. With
		// locals 7, 7 and incoming 7, 7, 9, both locals are updated in order and the incoming 9 is
		// appended.
		Vector unmatched = new Vector( components );
		Enumeration ce = other.getComponentEnumeration();
		while ( ce.hasMoreElements() ) {
			CaDescriptor reference = (CaDescriptor) ce.nextElement();
			CaDescriptor local = null;
			for ( int i = 0; ( i < unmatched.size() ) && ( local == null ); i++ ) {
				if ( ( (CaDescriptor) unmatched.get( i ) ).getServiceId() == reference.getServiceId() )
					local = (CaDescriptor) unmatched.remove( i );
			}
			if ( local == null )
				this.addComponent( reference );
			else local.copyFrom( reference );
		}
		setMainPort( other.getMainPort() );
		setSecondaryPort( other.getSecondaryPort() );
		// Unlike clone, this assigns the DhParams and LogConfig objects by reference, so they
		// become shared with the other config; a null csa log in the other config clears this
		// one's.
		setPrimaryConfig( other.getPrimaryConfig() );
		setSecondaryConfig( other.getSecondaryConfig() );
		setInitialDelay( other.getInitialDelay() );
		setRetryDelay( other.getRetryDelay() );
		setMaxRetries( other.getMaxRetries() );
		setKeepAliveInterval( other.getKeepAliveInterval() );
		setAckTimeout( other.getAckTimeout() );
		setResendCount( other.getResendCount() );
		setPauseTime( other.getPauseTime() );
		setScsLog( other.getScsLog() );
		setCsaLog( other.getCsaLog() );
		setEmmsLog( other.getEmmsLog() );
		setEmmBasePort( other.getEmmBasePort() );
		setEmmAltPort( other.getEmmAltPort() );
	}
	
	/**
	 * Default file names for the log settings the constructor creates.
	 */
	private static final String _scs_log = "scs.log";
	private static final String _csa_log = "csa.log";
	private static final String _emms_log = "emms.log";
}
