package hds.hitrack.dfmon;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Card Record - represents a single card (module)
 *  in a McData/Nishan device.
 */
final class McDataCard extends FibreSubObject
    {
    /**
     * Stored record for one McData/Nishan card. slotTotal is the field count, seven slots numbered
     * 0 to 6.
     */
    private static final int cardCodeBase = 52000;

    //
    //  Field slots in the stored record.
    //
    static final int slotIndex      = 0x0000;
    static final int slotParent     = 0x0001;
    static final int slotType       = 0x0002;
    static final int slotSerial     = 0x0003;
    static final int slotHwRevision = 0x0004;
    static final int slotStatus     = 0x0005;
    static final int slotPartNumber = 0x0006;
    static final int slotTotal      = 0x0007;
    //
    private static final String[] cardTypeNames =
        {
        null,
        "Other",
        "Two Dual-Mode FC/GE Connections",
        "Two UTP GE Connections",
        "Two 70-100km Ethernet GBICs",
        "Two Ethernet GBIC or UTP Ports with CAMS",
        "Two ATM Ports",
        "Two SONET Ports",
        "Two GE/FX Ports with Gateway Functionality",
        "Inteillgent Storage Router Module",
        "Two ESCON Links",
        "Two iFCP WAN Link Ports",
        "Two UTP Fast Ethernet and Two GBIC FC/GE Ports"
        };
    /**
     * statusNames and statusCodes are parallel, both five entries long. The entry at each index
     * gives a name's code, for example "Down" maps to 3. They must stay aligned.
     */
    private static final String[] statusNames =
        {
        null,
        "Up",
        "Down",
        "Testing",
        "Unknown"
        };
    private static final int[] statusCodes =
        {
        2,
        1,
        3,
        2,
        4
        };
    //
    //  What is reported (in order).
    //
    private static final int[] reportedSlots =
        {
        slotIndex,
        slotType,
        slotSerial,
        slotHwRevision,
        slotStatus,
        slotPartNumber
        };
    //
    //  Special strings used as report tags...
    //
    private static final String cardTag = "Card";
    //
    //  SNMP Meta-Information used to extract
    //   from the Device (source) databases.
    //
    static final FieldPath rootRecord = new FieldPath(
      McdIpsSysRecord.LEAF_1_9_10, 0x0001);
    static final FieldPath cardRecord =
        new ChildKey(rootRecord, 0x0001);
    //
    static final FieldPath[] cardColumns =
        {
        new IndexedField(cardRecord, 0x0002, slotType),
        new IndexedField(cardRecord, 0x0003, slotSerial),
        new IndexedField(cardRecord, 0x0004, slotHwRevision),
        new IndexedField(cardRecord, 0x0005, slotStatus),
        new IndexedField(cardRecord, 0x0006, slotPartNumber)
        };
 
//  Creator...

    McDataCard(int ref, long parentOffset)
        {
        //
        //  Build the default wrapper.
        //
        super('\u0094');
        //
        //  Allocate and write the new record.
        //
        synchronized (DataStoreRegistry.lock)
            {
            // Allocation, slot setup and the first write all happen under the registry lock, so
            // the record is complete when first written.
            address = DataStoreRegistry.allocateRecord(type);
            createSlots();
            LongField p
                = (LongField) fields[slotParent];
            p.setValue(parentOffset);
            FieldInt x
                = (FieldInt) fields[slotIndex];
            x.setValue(ref);
            DataStoreRegistry.writeRecord(this);
            }
        //
        //  Initialize cached constants.
        //
        finishInit();
        //
        //  Save the (const) pointers to the parent...
        //
        parent = (McdIpsSysRecord)
            DataStoreRegistry.getRecordAt(
                fields[slotParent].getMaxLength());
        }
 
//  standard loader for records on disk...

    McDataCard(RandomAccessFile input)
      throws IOException
        {
        //
        //  Build the default wrapper.
        //
        super('\u0094');
        //
        //  Allocate space for the record definitions,
        //  and read the data into the fields.
        //
        createSlots();
        // createSlots must run first, because readAll fills the existing field array in slot
        // order.
        Field.readAll(fields, input);
        //
        //  Establish constants we keep... and we are done.
        //
        finishInit();
        }

//  Operators...

    private void finishInit()
        {
        //
        //  Establish constants we keep.
        //
        label = toString();
        // The sequence comes from the stored index, so finishInit must run after the index is set
        // or read.
        sequence = ((FieldInt) fields[slotIndex]).asInteger();
        // This is the same slot that resolveParent passes to addChild.
        parentSlot = slotSerial;
        }

    private void createSlots()
        {
        fields = new DataField[slotTotal];
        IntField index
            = new IntField("Index");
        index.setOffset(-1);
        fields[slotIndex] = index;
        fields[slotParent] = new AddressField(
          "Parent");
        fields[slotType]     = new ChoiceField(
          "Type", cardTypeNames);
        fields[slotSerial]     = new TextField(
          "Serial", 24);
        fields[slotHwRevision]     = new TextField(
          "HW Revision", 24);
        fields[slotStatus] = new ChoiceField(
          "Status", statusNames, statusCodes);
        fields[slotPartNumber]     = new TextField(
          "Part Number", 24);
        }

    @Override
    void resolveParent()
        {
        //
        //  Save the (const) pointers to the parent...
        //
        parent = (McdIpsSysRecord)
        DataStoreRegistry.getRecordAt(
          fields[slotParent].getMaxLength());
        //
        // Register with the parent.
        //
        parent.addSubObject(slotSerial, this);
        }

    /**
     * Writes the reportedSlots fields, in that order, inside a Card element.
     */
    String toXml()
        {
        final StringBuffer sb
                = new StringBuffer(1000);
        sb.append("<" + cardTag + ">\r\n");
        for(int i = 0; i < reportedSlots.length ; ++i)
            sb.append(DfUtils
                .fieldToXml(fields[reportedSlots[i]]));
        sb.append("</" + cardTag + ">\r\n");
        return(sb.toString());
        }

    @Override
    byte[] toBytes()
        {
        return null;
        }

    /**
     * Builds a layout description from a loader-built card with no input. Any exception leaves
     * card null and returns the message. opt 0 gives the data store layout, opt 1 gives the XML
     * layout, and anything else gives a bad-type message.
     */
    static String renderType (int opt)
        {
        McDataCard card = null;
        try {
            card = new McDataCard(null);
        } catch (Exception e) {}
        if(card == null)
            return "<p>No McData/Nishan Card"
                + " (McdNishanCard) object!</p>\n";
        switch(opt)
            {
          default:
            return "<p>Bad Type: " + opt + "</p>\n";
          case 0:
            return Field.describeDataStoreLayout(
                card.fields, card.getTypeCode(),
                "McData/Nishan Card");
          case 1:
            return Field.describeXmlLayout(card.fields,
                reportedSlots, cardTag, "Report");
            }
        }

    /**
     * Returns false when the id matches no column, or once the last column has been stored. Any
     * match marks the card dirty. For example, a part number update stores slot 6 and returns
     * false.
     */
    boolean applyUpdate(int[] id, String val,
                        int[] columnRef)
        {
        //
        //  Use common code to find which value is updated,
        //  and save the new value.
        //
        int col = FieldPath.findValue(
            id, cardColumns, columnRef);
        if(col < 0)
            //
            //  Not found..
            //
            return(false);
        dirty = true;
        fields[col].setValue(val);
        //
        //  Returns false once the last column has been stored.
        //
        return col != cardColumns[cardColumns.length - 1].getValue();
        }

    @Override
    public String toString()
        {
        return("Card [" + fields[slotIndex] + ']');
        }
    }
