/*
 * Wraps a card licence object from the commons library behind a lazily created singleton. The
 * constructor opens the card with a bin directory chosen by the path separator. The public methods
 * then either delegate to the card or parse its challenge buffer through readRecord, which selects
 * one field by a record-type byte. Each public method that touches the card turns library licence
 * errors into LicenceException2 through errorCodeOf, maps any other exception to code 1, and
 * clears the available flag on failure. All public instance methods except isActivated are
 * synchronized on the instance.
 */
package com.cytaria.polarplusmanager;

import java.io.File;
import java.util.Vector;

public final class LicenceManager {

	/**
	 * Assigned only in the constructor. When opening fails the whole object is discarded, so a
	 * reachable instance always has a card.
	 */
	private com.cytaria.polarcommons.LicenceManager card;

	/**
	 * Set true only after the card opens. Every failure path in the public methods sets it false,
	 * and no shown code sets it back to true.
	 */
	private boolean available = false;
	
	/**
	 * Stays null while construction keeps throwing, so getInstance retries on each call until one
	 * succeeds.
	 */
	private static LicenceManager instance = null;

	private LicenceManager() throws LicenceException2 {
		
		try {
			
			String binDir = null;
			
			// The flag is true on systems whose separator is not "/", for example a backslash.
			// Those systems get a plain relative "bin"; the others get "./bin". The same flag is
			// passed on to the library as its second argument.
			boolean isDevelParam = !File.separator.equals("/");
            if (isDevelParam) {
                binDir = "bin";
            } else {
                binDir = "./bin";
            }

			card = new com.cytaria.polarcommons.LicenceManager(binDir, isDevelParam);
			
			available = true;
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			// Library codes 256, 512 and 768 become 1, 2 and 3. Any other code becomes -1.
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;

			throw new LicenceException2(1);

		}
		
	}
	
	/**
	 * Parses the buffer from card.getChallenge() and returns one field chosen by recType. 0x10
	 * gives the version as 4 bytes, with -1 when absent. 0x11 gives the packed 6-byte keys, or an
	 * empty array. 0x12 gives the 16-byte body of entry reqEntry, or null. 0x13 gives the counter
	 * bytes, or null. 0x14, 0x15 and 0x16 give slices of the trailing signature, or an empty
	 * array. 0x17 gives one activation byte. Any other type returns whatever the layout parsing
	 * left in res: the key bytes or null.
	 */
	private byte[] readRecord(byte recType, int reqEntry) throws Exception {

		byte[]  res = null;
		
        int     vers = -1;
        int     cntr = 0;
        byte [] rec = null;
        byte    recordId = 0x00;
        int     offset = 0;
        boolean legacyCard = false;
        boolean hasSignature = false;
        boolean activated = false;

        rec = card.getChallenge();

        offset = 0;
        
        // A length that is a multiple of 20, or a multiple of 20 plus 4, marks a legacy layout. It
        // has no record-id byte, so no signature or activation flag. For example, a length of 44
        // gives 44 % 20 = 4, so legacy with a 4-byte version prefix; a length of 40 is legacy
        // without one, leaving vers at -1.
        legacyCard = ((rec.length % 20 ==  0) || (rec.length % 20 ==  4));

        if (legacyCard) {
            if (rec.length % 20 == 4) {
                vers = com.cytaria.polarcommons.ByteUtils.readBits(rec, 0, 0, Integer.SIZE);
                
                offset += 4;
            }
        } else {
            // In the newer layout the first byte is the record id. Its low nibble picks what
            // follows (1: a version, 2: a key count and keys), bit 0x10 marks an 11-byte signature
            // at the end, and bit 0x20 marks activation.
            recordId = rec[offset];
            offset++;
            switch(recordId & 0x0F) {
                case 0x01:
                    vers = com.cytaria.polarcommons.ByteUtils.readBits(rec, offset, 0, Integer.SIZE);
                    offset += 4;
                    break;
                case 0x02:
                    // the count of 6-byte keys is stored where the version would be
                    cntr = com.cytaria.polarcommons.ByteUtils.readBits(rec, offset, 0, Integer.SIZE);
                    vers = cntr;
                    offset += 4;
                    // The keys take count × 6 bytes. A count of 3 copies 18 bytes and moves offset
                    // past them, so the entry scans below start after the keys.
                    res = new byte[cntr * 6];
                    System.arraycopy(rec, offset, res, 0, res.length);
                    offset += res.length;
                    break;
                default:
            }
            // These flags stay false for legacy buffers, so the signature-based types return empty
            // arrays and 0x17 returns 0 for them.
            hasSignature = ((recordId & 0x10) == 0x10);
            activated = ((recordId & 0x20) == 0x20);
        }
        switch(recType) {
            case 0x10: // PUB_VERSION
                res = new byte[4];
                com.cytaria.polarcommons.ByteUtils.putInt(res, 0, vers);
                break;
            case 0x11: // ALL_KEYS
                // Sistema per ottenere l'elenco delle chiavi!!!!
                if (res == null) {
                    res = new byte[0];
                } 
                break;
            case 0x12: // KEY
                res = null;

                // Entries are 20 bytes each: a 4-byte id, then a 16-byte body. The scan stops
                // before the signature when one exists. An id of 0 is never searched for, and a
                // missing id leaves res null.
                if (reqEntry != 0) {
                    int end = rec.length;

                    if (hasSignature) end -= 11;

                    while (offset < end) {
                        int entry = com.cytaria.polarcommons.ByteUtils.readBits(rec, offset, 0, Integer.SIZE);

                        offset += 4;
                        if (entry == reqEntry) {
                            res = new byte[16];

                            System.arraycopy(rec, offset, res, 0, res.length);

                            break;
                        }
                        offset += 16;
                    }
                }
                
                break;
            case 0x13: // COUNTER
                res = null;
                int end = rec.length;

                if (hasSignature) end -= 11;

                int length = end - offset;

                // The counter is reported only when exactly one 20-byte entry remains. For
                // example, a legacy buffer of 24 bytes has offset 4 and length 20, giving one
                // entry, so bytes 4–7 are returned. Zero or several entries yield null.
                int chgdEntries = length / 20;
                
                if (chgdEntries == 1) {
                    res = new byte[4];
                    System.arraycopy(rec, offset, res, 0, res.length);
                }

                break;
            case 0x14: // PROVIDER
                if (hasSignature) {
                    // The 11 signature bytes hold the provider byte at index 0, a 6-byte serial at
                    // indices 1–6, and a 4-byte value at indices 7–10. The cases below each copy
                    // one of these slices.
                    int pos = rec.length - 11;
                    byte[] signature = new byte[11];
                    System.arraycopy(rec, pos, signature, 0, signature.length);
                    res = new byte[1];
                    res[0] = signature[0];
                } else {
                    res = new byte[0];
                }
                break;
            case 0x15: // SERIAL
                if (hasSignature) {
                    int pos = rec.length - 11;
                    byte[] signature = new byte[11];
                    System.arraycopy(rec, pos, signature, 0, signature.length);
                    res = new byte[6];
                    System.arraycopy(signature, 1, res, 0, res.length);
                } else {
                    res = new byte[0];
                }
                break;
            case 0x16: // UNCOND
            	if (hasSignature) {
                    int pos = rec.length - 11;
                    byte[] signature = new byte[11];
                    System.arraycopy(rec, pos, signature, 0, signature.length);
                    res = new byte[4];
                    System.arraycopy(signature, 7, res, 0, res.length);
            	} else {
            		res = new byte[0];
            	}
                break;
            case 0x17: // ACTIVATED
            	// The result is always one byte: 1 when the activation bit was set, otherwise 0.
            	res = new byte[1];
            	if (activated) {
            		res[0] = 1;
            	}
            	break;
            default: // non fa nulla
                break;
        }

		return res;

	}

	/**
	 * Translates library error codes into the small codes that callers test.
	 * PolarPlusManagerApplication treats only code 2 as fatal.
	 */
	private static int errorCodeOf(com.cytaria.polarcommons.LicenceException ex) {

		int errorCode = -1;

		switch (ex.getCode()) {
		case 256:
			errorCode = 1;
			break;
		case 512:
			errorCode = 2;
			break;
		case 768:
			errorCode = 3;
			break;
		}
		
		return errorCode;
		
	}

	/**
	 * Not synchronized. A constructor failure is swallowed and yields null, so every caller must
	 * null-check the result, as checkLicence does.
	 */
	public static LicenceManager getInstance() {

		if (instance == null) {
			try {
				instance = new LicenceManager();
			} catch (Exception ex) {
			}
		}
		
		return instance;
	}
	
	public synchronized final boolean isAvailable() {
		
		return available;

	}
	
	public synchronized final byte[] readLicence() throws LicenceException2 {
		
		try {

			// Returns the card's key A unchanged. checkLicence passes it straight into
			// validateLicence.
			return card.getKeyA();
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}

	public synchronized final void validateLicence(byte[] licence) throws LicenceException2 {
		
		try {
			
			// Delegates to the library's static verifyKeyA. A rejection surfaces as
			// LicenceException2 and also marks the manager unavailable.
			com.cytaria.polarcommons.LicenceManager.verifyKeyA(licence);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}
	
	public synchronized final byte[] readBackup() throws LicenceException2 {
		
		try {
			
			// Returns the card's key B unchanged.
			return card.getKeyB();
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}

	public synchronized final void writeBackup(byte[] backup) throws LicenceException2 {
		
		try {
			
			// Hands the buffer to the library's static verifyKeyB. Any failure surfaces as
			// LicenceException2.
			com.cytaria.polarcommons.LicenceManager.verifyKeyB(backup);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}

	public synchronized final int readCounter() throws LicenceException2 {
		
		try {

			byte[] ctr = readRecord((byte) 0x13, 0);

			// Returns -1 when the buffer does not hold exactly one entry.
			if (ctr == null) return -1;
			
			return com.cytaria.polarcommons.ByteUtils.readBits(ctr, 0, 0, Integer.SIZE);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}

	public synchronized final byte[] readEntry(int nr) throws LicenceException2 {
		
		try {
		
			// Returns 16 bytes for a matching entry, or null when nr is 0 or not present.
			return readRecord((byte) 0x12, nr);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}
		
	}

	public synchronized final int readVersion() throws LicenceException2 {
		
		try {

			byte[] ver = readRecord((byte) 0x10, 0);
			
			// readRecord always returns 4 bytes for type 0x10, so a missing version comes back as
			// the encoded -1 rather than through this branch.
			if (ver.length == 0) return -1;
			
			return com.cytaria.polarcommons.ByteUtils.readBits(ver, 0, 0, Integer.SIZE);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}
	
	public synchronized final Vector readEntries() throws LicenceException2 {
		
		try {

			Vector entries = new Vector(0);

			byte[] keys = null;
			byte[] key = null;
			int a = 0;
			
			keys = readRecord((byte) 0x11, 0);
			
			a = 0;
			// The key bytes are a multiple of 6, so each pass copies one full 6-byte key. A buffer
			// without keys yields an empty Vector.
			while (a < keys.length) {
				key = new byte[6];
				
				System.arraycopy(keys, a, key, 0, key.length);
				
				entries.add(key);
				a += 6;
			}

			return entries;
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}
	
	public synchronized final boolean isFlagEnabled() throws LicenceException2 {
		
		try {

			byte[] flag = readRecord((byte) 0x14, 0);

			if (flag.length == 0) {
				return false;
			}
			
			// False both when no signature exists and when the provider byte is 0.
			return (flag[0] != 0);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}

	/**
	 * Unlike its neighbours, this method is not synchronized, so it can run concurrently with
	 * other calls on the card.
	 */
	public final boolean isActivated() throws LicenceException2 {
		
		try {

			byte[] flag = readRecord((byte) 0x17, 0);
			
			return (flag[0] == 1);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}

	}

	public synchronized final byte[] readSerial() throws LicenceException2 {
		
		try {
			
			byte[] serial = null;
			
			// Returns the 6 serial bytes, or an empty array when the buffer has no signature.
			serial = readRecord((byte) 0x15, 0);

			return serial;
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}
	
	}

	public synchronized final int readLimit() throws LicenceException2 {
		
		try {
			
			byte[] uncond = readRecord((byte) 0x16, 0);

			// With no signature the limit is 0. Otherwise the 4 bytes at signature index 7 are
			// decoded by ByteUtils.readInt.
			if (uncond.length == 0) return 0;

			return com.cytaria.polarcommons.ByteUtils.readInt(uncond, 0);
			
		} catch (com.cytaria.polarcommons.LicenceException ex) {

			available = false;
			
			int code = errorCodeOf(ex);
			
			throw new LicenceException2(code, ex.getMessage());
			
		} catch (Exception ex) {
			
			available = false;
			
			throw new LicenceException2(1);

		}
	
	}

	/**
	 * The scan and channel passwords, the reset code and the discovery data come from the outside
	 * licence program, which has no call for them in the card interface here: they are refused.
	 */
	private LicenceException2 notProvided() {

		// The caller writes "throw notProvided()", so this method returns the exception rather
		// than throwing it. Each use still marks the manager unavailable.
		available = false;

		return new LicenceException2(1);

	}

	/**
	 * This method and the five after it always fail with code 1.
	 */
	public synchronized final byte[] getScanPassword() throws LicenceException2 {

		throw notProvided();

	}

	public synchronized final void checkScanPassword(byte[] password) throws LicenceException2 {

		throw notProvided();

	}

	public synchronized final byte[] getChannelPassword() throws LicenceException2 {

		throw notProvided();

	}

	public synchronized final void checkChannelPassword(byte[] password) throws LicenceException2 {

		throw notProvided();

	}

	public synchronized final int getResetCode() throws LicenceException2 {

		throw notProvided();

	}

	public synchronized final byte[] getDiscoveryData() throws LicenceException2 {

		throw notProvided();

	}

}
