/*
 * Builds 221-byte space-padded text records with fields at fixed offsets, either from a
 * FibreDevice (its fields, its system data and its port 1 address) or by reading one back from a
 * file after the caller has read the four-byte header. The setters then overwrite the type byte,
 * the flag byte or the timestamp in place. valid is always true for a record built from a device;
 * for one read from a file it is true only when the whole record was read.
 */
package hds.hitrack.dfmon;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

final class FcReport {
    private final static int logBase = 90000;
    
    private final static String headerMagic = "HTKA";

    final static int nameWidth = 40;
    final static int addressWidth = 40;
    final static int textWidth = 40;
    final static int serialWidth = 20;
    final static int hostWidth = 15;

    final static int startOffset = 0;       //four, header magic
    final static int dateOffset = 4;
    final static int dateWidth = 14;
    final static int slotOffset = 10;       //six
    final static int periodOffset = 16;     //seven
    final static int nameOffset = 23;       //forty
    final static int addressOffset = 63;    //forty
    final static int hiddenTextOffset = 103;//forty
    final static int typeOffset = 143;      //one
    final static int flagOffset = 144;      //one
    final static int timestampOffset =145;  //fourteen
    final static int serialOffset = 159;    //twenty
    final static int statusOffset = 179;    //one
    final static int hostnameOffset = 180;  //fifteen
    final static int reservedOffset = 195;

    /**
     * CR sits at 219 and LF at 220, the last of the 221 bytes; bytes 195 to 218 are the reserved
     * area.
     */
    final static int crOffset = 219;        //carriage return
    final static int recordLength = 221;

    final static int headerWidth = 4;

    private byte[] buffer;
    boolean valid;

    /*
     * Constructor from device port info
     */
    FcReport( FibreDevice device ) {
        final boolean doHide = "yes".equalsIgnoreCase(
            ConfigManager.getStringOrDefault( "HideIPaddresses", "no" ));
        final HostIpEntry lan = device.getPort( 1 );
        buffer = new byte[recordLength];
        // Space fill makes every byte that no field writes, such as the reserved area, the flag
        // and the timestamp, read as blank.
        Arrays.fill( buffer, (byte)' ' );
        DfUtils.copyStringPadded(headerMagic, buffer, startOffset, headerWidth);
        String now = DfUtils.formatDate( new Date(), DfUtils.SHORT_DATE_TIME);
        DfUtils.copyStringPadded(now, buffer, dateOffset, 12); 
        String slot = device.getField(3);
        DfUtils.copyStringPadded(slot, buffer, periodOffset, 7);
        DfUtils.copyStringPadded(device.getField(0), buffer, nameOffset, nameWidth);
        DfUtils.copyStringPadded(device.getField(1), buffer, addressOffset, addressWidth);
        DfUtils.copyStringPadded(device.getField(2), buffer, serialOffset, serialWidth);
        // System data is fetched only after loadConfig; when it is null, status and hostname stay
        // blank.
        device.loadConfig(); //ask port for current status of system object
        String myHostName = "unknown";
        SnmpDevice sd = device.getSystemData();
        if (sd != null) {
            buffer[statusOffset] = sd.getFieldType();
            myHostName = sd.describeField( -2 );
            DfUtils.copyStringPadded(myHostName, buffer, hostnameOffset, hostWidth);
        }
        // With no port 1 entry the address area stays blank; otherwise it holds the address, or
        // the HiddenIPtext value (default "hidden") when HideIPaddresses is yes in any letter
        // case.
        if (lan != null) {
        	if (doHide == true) {
        		String hide = ConfigManager.getStringOrDefault("HiddenIPtext", "hidden" ) ;
        		DfUtils.copyStringPadded(hide, buffer, hiddenTextOffset, textWidth);
        	} else {
        		String address = lan.getIpAddress();
        		DfUtils.copyStringPadded(address, buffer, hiddenTextOffset, textWidth);
        	}
        }
        // The type defaults to F; either setType can replace it later.
        buffer[typeOffset] = (byte)'F';
        buffer[crOffset] = (byte)'\r';
        buffer[crOffset + 1] = (byte)'\n';
        valid = true;
    }

    /*
     * Constructor from a header and the rest of the record read from a file
     */
    FcReport( byte[] header, FileInputStream fis ) {
        // The header bytes are copied first, so a header longer than 221 bytes makes the copy
        // throw.
        byte[] temp = new byte[recordLength];
        buffer = temp;
        for (int i = 0; i < header.length; i++ ) {
            temp[i] = header[i];
        }
        // The remaining 217 bytes go after the four header bytes; valid is true only if a single
        // read returns all of them, so a short read near the end of the file marks the record
        // invalid.
        int len = temp.length - headerWidth;
        try {
            valid = ( fis.read( temp, headerWidth, len ) == len );
        } catch ( IOException qq ) {
            Logger.log( logBase + 601, "FCreport READ FAILED: " + qq );
            valid = false;
        }
    }

    /*
     * get value of indicated field as a String, for debugging display
    */
    String getField( int slot ) {
        // The argument is an offset constant, not an index, and most texts run up to the next
        // constant: dateOffset gives bytes 4 to 9, and periodOffset gives 7 bytes from 16. Any
        // other value yields an error text.
        switch ( slot ) {
        case dateOffset:
        	return new String( buffer, dateOffset, slotOffset - dateOffset );
        case slotOffset:
            return new String( buffer, slotOffset, periodOffset - slotOffset );
        case periodOffset:
        	return new String( buffer, periodOffset, nameOffset - periodOffset );
        case nameOffset:
            return new String( buffer, nameOffset, addressOffset - nameOffset );
        case addressOffset:
            return new String( buffer, addressOffset, 40 );
        case serialOffset:
            return new String( buffer, serialOffset, 20 );
        default:
            return "Invalid Field Number: " + slot;
        }
    }

    /*
     * Set the record type byte
     */
    void setType( byte typeChar ) {
        buffer[typeOffset] = typeChar;
    }

    /*
     * Set the failure flag
     */
    public void setFlag() {
        buffer[flagOffset] = (byte)'E';
    }

    /*
     * Set new time stamp
     */
    public void setTimestamp( Date timeStamp ) {
        // The compact form is written into the 14 bytes from 145 to 158.
        String now = DfUtils.formatDate( timeStamp, DfUtils.COMPACT_DATE_TIME );
        DfUtils.copyStringPadded(now, buffer, timestampOffset, dateWidth);
    }

    /*
     * Set the record type byte from a character
     */
    public void setType( char typeChar ) {
        // The char is narrowed to its low eight bits.
        buffer[typeOffset] = (byte)typeChar;
    }
}
