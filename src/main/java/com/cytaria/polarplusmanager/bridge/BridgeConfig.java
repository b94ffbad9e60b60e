package com.cytaria.polarplusmanager.bridge;

import zenraro.NetException;

import com.cytaria.polarcommons.ByteUtils;
import com.cytaria.polarplusmanager.xml.StreamingConfigWriter;

import java.net.InetAddress;

/**
 * Bridge or mux settings exchanged with the device as bytes. Slot -1 means no slot section is sent
 * at all. Slot 0 also means no slot in use, but the section is still written.
 */
public class BridgeConfig 
{

	/*
	 * Propiedades.
	 * */
	protected byte mode = 0;
	protected InetAddress address;
	protected int port = 50000;
	protected int bandwidth = 0;
	protected int programNumber = 0;
	protected byte slot = -1;
	protected int delay = 500;
	protected int buffer = 500;
	protected java.net.InetAddress sourceAddress = null;
	protected int sourcePort = 0;
	protected byte flags = -1; 

	/**
	 * constructor
	 */
	public BridgeConfig()
	{
	}

	/**
	 * Clona una nueva configuracion para el bridge
	 */
	public BridgeConfig clone()
	{
		BridgeConfig	foo;
		foo = new BridgeConfig();

		// Copies through the setters. setSlot must run before delay, buffer, source and flags,
		// because setting the slot to -1 or 0 resets those fields. copyFrom keeps the same order.
		foo.setMode(this.getMode());
		foo.setProgramNumber(this.getProgramNumber());
		foo.setPort(this.getPort());
		foo.setAddress(this.getAddress());
		foo.setBandwidth(this.getBandwidth());
		foo.setSlot(this.getSlot());
		foo.setDelay(this.getDelay());
		foo.setBuffer(this.getBuffer());
		foo.setSourceAddress(this.getSourceAddress());
		foo.setSourcePort(this.getSourcePort());
		foo.setFlags(this.getFlags());

		return foo;
	}

	/**
	 * retorna el modo del bridge
	 * */
	public final byte getMode(){
		return mode;
	}

	public final String getModeName()	{
		String res = "No mode";

		// Modes 0 and 1 are both "Mux"; anything other than 0, 1 or 2 is "No mode".
		switch(mode){
		case 2:
			res = "Bridge";
			break;
		case 0:
		case 1:
			res = "Mux";
			break;
		}
		return res;
	}

	/**
	 * retorna la ip del Bridge como un string.
	 * */
	public final String getAddressString()	{
		if (address == null) {
			return new String ("0.0.0.0");
		}
		return address.getHostAddress();
	}

	/**
	 * Same text as getAddressString.
	 * */
	public final String getAddressText()	{
		return getAddressString();
	}

	/**
	 * Same text as getAddressString.
	 * */
	public final String getAddressName()	{
		return getAddressString();
	}

	/**
	 * The configuration type is the mode: 2 is a bridge, 0 and 1 a mux.
	 * */
	public final byte getType(){
		return mode;
	}

	/**
	 * retorna la ip de origen como un string, 0.0.0.0 si no hay.
	 * */
	public final String getSourceAddressString()	{
		if (sourceAddress == null) {
			return "0.0.0.0";
		}
		return sourceAddress.getHostAddress();
	}

	/**
	 * retorna la ip del Bridge como un InetAddress.
	 * */
	public final InetAddress getAddress(){
		return address;
	}

	/**
	 * retorna el puerto del Bridge.
	 * */
	public final int getPort() {
		// The port is kept in 0..65535, so setPort(70000) stores 4464.
		return (port & 0x0000FFFF);
	}

	/**
	 * retorna el bandwidth del Bridge.
	 * */
	public final int getBandwidth(){
		return bandwidth;
	}

	/**
	 * retorna el ProgramNumber del Bridge.
	 * */
	public final int getProgramNumber()	{
		return programNumber; 
	}

	/**
	 * retorna el slot en el que trabajara el Bridge.
	 * */
	public final byte getSlot()	{
		return slot;
	}

	public final int getDelay()	{
		return delay;
	}

	/**
	 * Recupera el buffer de la configuracion del Bridge.
	 * */
	public final int getBuffer(){
		return buffer;
	}

	/**
	 * Retorna la ip de origen del Bridge.
	 * */
	public final java.net.InetAddress getSourceAddress() {
		return sourceAddress;
	}

	/**
	 * Obtiene el puerto de origen del bridge.
	 * */
	public final int getSourcePort(){
		return sourcePort;
	}

	/**
	 * Obtiene los flags del slot.
	 * */
	public final byte getFlags()	{
		return flags; 
	}

	/**
	 * Graba la configuracion del Bridge en un fichero.
	 * */
	public void save(String fileName) throws NetException { 
		try{
			StreamingConfigWriter tvComts = new StreamingConfigWriter(fileName, this);
			tvComts.save();
		} catch (NetException e) { 
			throw e;
		} catch ( Exception e ) {  
			// The message depends only on whether the mode is 2; the cause is kept.
			if (this.mode == 2)
				throw new NetException("General error saving Output Configuration.", e);
			else
				throw new NetException("General error saving Multiplexing Configuration.", e);
		}
	}
	/**
	 * Graba el modo de operar del Bridge.
	 * */
	public final void setMode( byte mode ){
		this.mode = mode;
	}

	/**
	 * Graba la ip del Bridge.
	 * */ 
	public final void setAddress(InetAddress address){
		this.address = address;
	}

	/**
	 * Graba la ip del Bridge a partir de su nombre.
	 * */ 
	public final void setAddressByName(String addr){
		try{
			// getByName may resolve a host name. A failed lookup is reported as an
			// IllegalArgumentException, since serialize needs a non-null address.
			this.address = InetAddress.getByName(addr);
		} catch(Exception e){
			throw new IllegalArgumentException("Invalid bridge address: " + addr, e);
		}
	}
		
	/**
	 * Graba el puerto del Bridge.
	 * */
	public final void setPort(int port) {
		this.port = (port & 0x0000FFFF);
	}

	/**
	 * Graba el bandwidth del Bridge.
	 * */
	public final void setBandwidth(int bandwidth){
		this.bandwidth = bandwidth;
	}

	/**
	 * Graba el ProgramNumber del Bridge.
	 * */
	public final void setProgramNumber(int programNumber){
		this.programNumber = programNumber; 
	}

	/**
	 * Graba el slot del Bridge.
	 * */
	public final void setSlot( byte slot ){
		if (this.slot != slot) {
			this.slot = slot;
			// Slot -1 or 0 means no slot in use, so the slot-only fields go back to their
			// defaults. This happens only on an actual change.
			if (this.slot == -1 || this.slot == 0){
				this.delay = 500;
				this.buffer = 500;
				this.sourceAddress  = null;
				this.sourcePort = 0;
				this.flags = -1;
			}
		}
	}

	/**
	 * Graba el delay de la configuracion del slot.
	 * */
	public final void setDelay(int delay){
		this.delay = delay;
	}

	/**
	 * Graba el buffer de la configuracion del slot.
	 * */
	public final void setBuffer(int buffer){
		this.buffer = buffer;
	}

	/**
	 * Graba la ip de origen.
	 * */
	public final void setSourceAddress(java.net.InetAddress sourceAddress)	{
		this.sourceAddress = sourceAddress;
	}
	
	/**
	 * Graba la ip de origen.
	 * */
	public final void setSourceAddressByName(String addr)
	{
		try{
			this.sourceAddress = InetAddress.getByName(addr);
		} catch(Exception e){
			this.sourceAddress = null;
		}
	}

	/**
	 * Graba el puerto de origen.
	 * */
	public final void setSourcePort(int sourcePort){
		this.sourcePort = sourcePort;
	}

	/**
	 * Graba los flags del slot.
	 * */
	public final void setFlags(byte flags)	{
		this.flags = flags;
	}
	
	/**
	 * retorna un array de bytes con la configuracion del bridge.
	 * */
	public final byte[] serialize(InetAddress DeviceIP, boolean isInternalPolar) {

		// The first 15 bytes are mode (1), address (4), port (2), bandwidth (4) and program number
		// (4); with slot -1 that is the whole message. Otherwise slot (1), buffer (4), delay (4,
		// internal only), source address (4) and source port (2) follow, giving 30 or 26 bytes.
		byte[] configBytes = null;
		int pos = 0;
		
		if (slot == -1 ) // Es Mux
			configBytes = new byte[15];
		else if(isInternalPolar) // Es DVb Bridge internal Polar
			configBytes = new byte[30];
		else{ // Es DVB Bridge External Polar
			configBytes = new byte[26];
		}

		configBytes[pos] = mode; pos++;
		
		/*
		 * Si la ip es igual a la del control no la ponemos.
		 * */
		byte[] ip;
		// An address equal to the device's own is sent as zeros, and getConfiguration restores it
		// from the driver. The address must not be null.
		if (address.equals(DeviceIP))
			 ip = new byte[4];
		else
			ip = address.getAddress();
		System.arraycopy(ip, 0, configBytes, pos, 4); pos += 4;

		ByteUtils.putShort(configBytes, pos, (short)port); pos += 2;
		ByteUtils.putInt(configBytes, pos, bandwidth); pos += 4;
		ByteUtils.putInt(configBytes, pos, programNumber); pos += 4;

		if (slot != -1){

			configBytes[pos] = slot; pos++;
			ByteUtils.putInt(configBytes, pos, buffer); pos += 4;
			if (isInternalPolar) {
				ByteUtils.putInt(configBytes, pos, delay); pos += 4;
			}
			// A missing source address is also sent as zeros.
			if( (sourceAddress == null) || (sourceAddress != null && sourceAddress.equals(DeviceIP)))
				ip = new byte[4];
			else
				ip = sourceAddress.getAddress();

			System.arraycopy(ip, 0, configBytes, pos, 4); pos+=4;
			ByteUtils.putShort(configBytes, pos , (short)sourcePort);
		}

		return configBytes;
	}
	
	/**
	 * Copies all parameters of the new configuration to this instance.
	 * @param other
	 */
	public void copyFrom(BridgeConfig other){
		this.setMode(other.getMode());
		this.setProgramNumber(other.getProgramNumber());
		this.setPort(other.getPort());
		this.setAddress(other.getAddress());
		this.setBandwidth(other.getBandwidth());
		this.setSlot(other.getSlot());
		this.setDelay(other.getDelay());
		this.setBuffer(other.getBuffer());
		this.setSourceAddress(other.getSourceAddress());
		this.setSourcePort(other.getSourcePort());
		this.setFlags(other.getFlags());
	}

	/**
	 * Deserializa un array de bytes en la configuracion del Bridge.
	 * @throws Exception 
	 * */
	public final void deserialize(byte[] configBytes, boolean config1006) throws Exception{
		// Anything past the first 15 bytes is read as the slot section. config1006 says whether a
		// delay field sits between buffer and source address; without it delay becomes 0.
		int pos = 0;
		setMode ( configBytes[pos] );
		byte ip[] = new byte[4];
		System.arraycopy(configBytes, pos + 1, ip, 0, ip.length);
		try {
			setAddress( InetAddress.getByAddress( ip ) );
		} catch (Exception e) {
			setAddress ( (InetAddress)null );
		}

		pos++;
		pos += ip.length;
		setPort( ByteUtils.readShort(configBytes, pos) ); pos += 2;
		setBandwidth( ByteUtils.readInt(configBytes, pos) ); pos += 4;
		setProgramNumber( ByteUtils.readInt(configBytes, pos) ); pos += 4;
		if (configBytes.length > pos) {
			// setSlot runs first, so the values read next overwrite its reset of the slot-only
			// fields.
			setSlot( configBytes[pos] ); pos++;
			setBuffer( ByteUtils.readInt(configBytes , pos) ); pos += 4;
			if(config1006) {
				setDelay ( ByteUtils.readInt(configBytes, pos) ); pos += 4;
			} else
				setDelay (0);
			System.arraycopy(configBytes , pos , ip , 0 , ip.length);
			
			try {
				setSourceAddress( InetAddress.getByAddress( ip ) );
			} catch (Exception e) {
				setSourceAddress( (InetAddress)null );
			}
			pos += 4;
			// Masking keeps the source port in 0..65535.
			setSourcePort ( ByteUtils.readShort(configBytes , pos) & 0x0000FFFF );
		}
	}
}
