/*
 * Sends DNS queries over UDP and parses the replies into three record lists. lookup builds a query
 * message (header, length-prefixed name labels, type and class), points the remote host at the
 * configured or /etc/resolv.conf nameserver, sends it and, when timeout is positive, waits on the
 * shared lock until dataIn has handled the reply. dataIn runs when a datagram arrives: it reads
 * the header counts, skips the question section, maps the response code to a status text, files
 * each resource record into a list, then calls the listener and wakes waiters. getRecordList and
 * getRecordValue read the list chosen by recordSource.
 */
package MiteRex;

import java.util.StringTokenizer;
import java.util.Vector;

@SuppressWarnings("unused")
public class DnsResolver extends UdpControl {

	private static final int QUERY_A = 1;
	private static final int QUERY_PTR = 12;
	private static final int QUERY_REVERSE_LOOKUP = 100;

	private static final int RCODE_NO_ERROR = 0;
	private static final int RCODE_FORMAT_ERROR = 1;
	private static final int RCODE_SERVER_FAILURE = 2;
	private static final int RCODE_NAME_ERROR = 3;
	private static final int RCODE_NOT_IMPLEMENTED = 4;
	private static final int RCODE_REFUSED = 5;

	/* DNSResolver implementation */
	public String host = "";
	/**
	 * QUERY_A sends a type-1 question; QUERY_REVERSE_LOOKUP turns the host into an arpa name and
	 * sends a PTR question; any other value is sent as its own type number, low byte only.
	 */
	public int queryType = QUERY_A;
	public boolean recursionDesired = true;
	public int queryId = 1;
	/**
	 * Index into recordLists: 0 holds answer records, 1 authority records and 2 additional
	 * records, in the order dataIn fills them.
	 */
	public int recordSource = 0;

	/**
	 * Response code of the last reply, or 100 (QUERY_REVERSE_LOOKUP's value) when the reply had no
	 * answer or authority records.
	 */
	private int errorCode = 0;
	/**
	 * Empty until a reply is handled; lookup's wait loop treats a non-empty value as the sign that
	 * dataIn ran.
	 */
	private String statusMessage = "";
	private Item responseBuffer = new Item();
	private Vector recordLists[] = new Vector[3];

	/**
	 * True only while dataIn calls the listener; lookup waits while it is set before clearing the
	 * lists.
	 */
	private boolean pending = false;
	/** Set from sending a query until its answer arrives. */
	private boolean waiting = false;

	private DnsResponseListener listener = null;

    /**
     * The listener is taken from p only when p implements DnsResponseListener. Port 53 and
     * receiving mode are set, and a failure of either is ignored.
     */
    public DnsResolver(Object p, Object c) {
        super(p, c);
        if (p instanceof DnsResponseListener) {
            this.listener = (DnsResponseListener) p;
        }
        for (int i = 0; i < this.recordLists.length; i++) {
            this.recordLists[i] = new Vector();
        }
        this.recursionDesired = true;
        this.resetResults();
        try {
            super.setRemotePort(53);
        } catch (ControlException _ex) {
        }
        try {
            super.setReceiving(true);
        } catch (ControlException _ex) {
        }
    }

    /**
     * Also sets queryId back to 1, which is the id the next query header carries.
     */
    private void resetResults() {
        this.errorCode = 0;
        this.statusMessage = "";
        this.queryId = 1;
        for (int i = 0; i < this.recordLists.length; i++) {
            this.recordLists[i].clear();
        }
    }
    
    /**
     * The host set here is the DNS server to query, not the name to look up; the control is
     * deactivated first.
     */
    public void setHost(String host) throws ControlException {
        if (super.isActive()) {
            super.setActive(false);
        }
        super.setRemoteHost(host);
    }
    
    /** The DNS server: the one set, else the first nameserver of /etc/resolv.conf. */
    public String getServerAddress() {
        // An empty remote host triggers the resolv.conf scan, where the first line with at least
        // two tokens whose first is "nameserver" wins. If the file can't be read or has no such
        // line, the empty remote host is returned, which lookup rejects with code 224.
        if (super.remoteHost.length() == 0) {
            try {
                java.io.BufferedReader r = new java.io.BufferedReader(new java.io.FileReader("/etc/resolv.conf"));
                try {
                    for (String line; (line = r.readLine()) != null; ) {
                        StringTokenizer s = new StringTokenizer(line);
                        if (s.countTokens() >= 2 && s.nextToken().equals("nameserver")) {
                            return s.nextToken();
                        }
                    }
                } finally {
                    r.close();
                }
            } catch (java.io.IOException e) {
            }
        }
        return super.remoteHost;
    }

    /** The DNS server as the component shows it. */
    public String getHost() {
        return getServerAddress();
    }

    public int getDNSPort() {
        return super.remotePort;
    }

    public void setDNSPort(int port) throws ControlException {
        setRemotePort(port);
    }

    public int getRequestId() {
        return this.queryId;
    }

    public void setRequestId(int id) {
        this.queryId = id;
    }

    /** No query waits for its answer. */
    public boolean isIdle() {
        return !this.waiting;
    }

    public Vector getRecordList() {
        return this.recordLists[this.recordSource];
    }

    /**
     * The index is checked against the list picked by recordSource (code 220 when out of range),
     * and the field text goes through StringUtil.decode.
     */
    public String getRecordValue(int index, String field) {
        Vector recordList = this.getRecordList();
        if ((index < 0) || (index >= recordList.size())) {
            throw new ControlException(220, "Invalid record index (out of range).");
        }
        DnsRecordData record = (DnsRecordData) recordList.elementAt(index);
        return StringUtil.decode(record.getField(field));
    }
    
    public int getErrorCode() {
        return this.errorCode;
    }
    
    public String getStatusMessage() {
        return this.statusMessage;
    }

    public void setRecordSource(int recordSource) throws ControlException {
        // Only 0 to 2 name a recordLists slot; other values give code 222.
        if ((recordSource < 0) || (recordSource >= 3)) {
            throw new ControlException(222, "Invalid record source.");
        }
        this.recordSource = recordSource;
    }
    
    public void resolve() throws ControlException {
        processEvents();
    }
    
    public void lookup(String host) throws ControlException {
        
        synchronized (this.lock) {
            // Lets a running dataIn finish with the listener before resetResults clears the lists.
            while (this.pending)
                waitForEvent();
            
            this.resetResults();
            this.host = StringUtil.normalize(host);

            // A name that normalizes to empty deactivates the control and sends nothing.
            if (this.host.length() == 0) {
                super.setActive(false);
                return;
            }

            if (this.getServerAddress().length() == 0) {
                throw new ControlException(224, "Could not determine DNS Server address. Please supply in DNSServer property.");
            }

            if (!super.isActive())
                super.setActive(true);

            // A local copy, so a reverse lookup sends PTR without changing queryType.
            int qType = this.queryType;
            switch (qType) {
                case DnsResolver.QUERY_A:
                default:
                    break;

                case DnsResolver.QUERY_REVERSE_LOOKUP:
                    this.host = reverseAddress(this.host);
                    qType = DnsResolver.QUERY_PTR;
                    break;
            }

            // Message header: id, flags and section counts (one question).
            Item out = new Item();
            // Bytes 0-1 carry queryId big-endian; byte 2 sets only the RD bit (0x01) when
            // recursion is wanted; byte 3 is zero; QDCOUNT is 1 and the other three counts are 0.
            out.append((byte) ((this.queryId & 0xff00) >> 8));
            out.append((byte) (this.queryId & 0xff));
            out.append((byte) (this.recursionDesired ? 1 : 0));    
            out.append((byte) 0);
            out.append((byte) 0);
            out.append((byte) 1); 
            out.append((byte) 0);
            out.append((byte) 0);
            out.append((byte) 0);
            out.append((byte) 0);
            out.append((byte) 0);
            out.append((byte) 0);

            // Question name as length-prefixed labels.
            int j = 0;
            byte[] data = StringUtil.toBytes(this.host);
            while (j < data.length) {
                int begin = j;
                while ((j < data.length) && (data[j] != (byte) '.'))
                    j++;
                out.append((byte) (j - begin));
                out.appendRange(data, begin, j);
                if (j < data.length)
                    j++;
            }

            // The zero root label ends the name, followed by the two-byte type (high byte 0) and
            // class 1 (IN).
            out.append((byte) 0);
            out.append((byte) 0);
            out.append((byte) qType);
            out.append((byte) 0);
            out.append((byte) 1);

            // Keeps the id within 15 bits: 32767 wraps to 0.
            this.queryId++;
            this.queryId &= 0x7fff;

            // The server is set just before sending because it may only have been found through
            // resolv.conf.
            setRemoteHost(getServerAddress());
            // Set before sending so isIdle reports false until dataIn clears it.
            this.waiting = true;
            reset();
            sendBytes(out.getBytes());

            // With a positive timeout the call blocks until dataIn has set a status and released
            // pending. With timeout 0 it returns right after sending, and the result arrives later
            // through the listener.
            if (super.timeout > 0)
                while (this.statusMessage.length() == 0 || this.pending)
                    waitForEvent();
            endAction();
        }
    }

    private String reverseAddress(String adr) throws ControlException {
        String output = "";
        StringTokenizer s = new StringTokenizer(adr, ".");
        try {
            for (int i = 0; i < 4; i++) {
                String a = s.nextToken();
                int octet = StringUtil.parseInt(a);
                output = octet + "." + output;
            }
            output = output + "in-addr.arpa";
        } catch (Exception exception) {
            output = "";
        }

        if (output.length() == 0) {
            s = new StringTokenizer(adr, ":");
            try {
                int i;
                for (i = 0; i < 8; i++) {
                    String a = s.nextToken();
                    for (int j = 4 - a.length(); j > 0; j--) {
                        output = "0." + output;
                    }

                    for (int k = 0; k < a.length(); k++) {
                        char ch = a.charAt(k);
                        output = ch + "."
                                + output;
                    }

                }
                output = output + "ip6.arpa";
            } catch (Exception exception1) {
                output = "";
            }
        }
        if (output.length() == 0) {
            throw new ControlException(225, "Could not parse address <" +
                    adr + ">.");
        }
        return output;
    }

    public void dataIn(byte data[], String server, int port) {
        try {
            // Set first, so even a reply shorter than the 12-byte header ends lookup's wait, with
            // status OK and no records.
            this.statusMessage = "OK";
            Item in = new Item();

            int i = 0;

            if (data.length < 12) {
                return;
            }

            int rID;
            int qdCount, anCount, nsCount, arCount, rd, rCode;
            rID = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);

            // Bit 0x02 of the third byte is what the listener receives as the truncated flag.
            rd = data[i++] & 0x02;
            rCode = data[i++] & 0x0F;

            qdCount = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
            anCount = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
            nsCount = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
            arCount = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);

            int wdCounts[] = { anCount, nsCount, arCount };

            this.responseBuffer.set(data, data.length);
            
            // Skip the question section.
            for (int rec = 0; rec < qdCount; rec++) {
                // Names read here land in in, so the listener receives the last question name, or
                // an empty string when qdCount is 0.
                i = this.readName(this.responseBuffer, i, in);
                int qType = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);

                int qClass;
                qClass = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
            }

            if (rCode != RCODE_NO_ERROR)
                switch (rCode) {
                    default:
                        this.statusMessage = "Unknown Error";
                        break;

                    case RCODE_FORMAT_ERROR:
                        this.statusMessage = "Format error";
                        break;

                    case RCODE_SERVER_FAILURE:
                        this.statusMessage = "Server failure";
                        break;

                    case RCODE_NAME_ERROR:
                        this.statusMessage = "Name error";
                        break;

                    case RCODE_NOT_IMPLEMENTED:
                        this.statusMessage = "Not implemented";
                        break;

                    case RCODE_REFUSED:
                        this.statusMessage = "Refused";
                        break;
                }

            // With no answer or authority records, the error code becomes 100 even when rCode was
            // 0, and this status replaces any error text set above.
            if (anCount + nsCount == 0) {
                rCode = DnsResolver.QUERY_REVERSE_LOOKUP;
                this.statusMessage = "No records were found.";
            }
            this.errorCode = rCode;
            
            // Answer, authority and additional records go to their own lists.
            int wd = 0;     
            // At most 256 records are read. A reply shorter than its counts and lengths claim
            // throws an index exception out of dataIn, and the finally block still runs.
            for (int rec = 0; (rec < anCount + nsCount + arCount) && (rec < 256); rec++) {

                Item name = new Item();
                
                i = this.readName(this.responseBuffer, i, name);
                int rType = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
                long rClass = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
                int rTTL = ((data[i++] & 0xff) * 256 * 256 * 256) + ((data[i++] & 0xff) * 256 * 256)
                        + ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);
                int rdLen = ((data[i++] & 0xff) * 256) + (data[i++] & 0xff);

                // Moves to the next list once the current one holds its section's count, and the
                // last list takes any extra. Example: counts 2, 1, 1 send records 0-1 to list 0,
                // record 2 to list 1 and record 3 to list 2. A zero count is skipped at once.
                while (wd < wdCounts.length - 1 && this.recordLists[wd].size() == wdCounts[wd]) {
                    wd++;
                }

                // The record gets the whole message together with the RDATA offset and length.
                this.recordLists[wd].add(new DnsRecordData(data, i, rdLen, name.toString(), rTTL, rType));

                i += rdLen;
            }

            this.pending = true;

            this.fireResponse(rID, in.toString(), rCode, this.statusMessage, rd != 0);

        } finally {
            // The control is deactivated after a reply only when timeout is positive and a status
            // is set.
            if (super.timeout > 0 && this.statusMessage.length() > 0) {
                try {
                    setActive(false);
                } catch (ControlException _ex) {
                }
            }
            // Clearing both flags and waking the lock lets lookup's wait loop and any queued
            // lookup go on.
            this.pending = false;
            this.waiting = false;
            MapUtil.wakeAll(super.lock);
        }
    }  
    
    /**
     * Returns the offset just past the name in the message.
     */
    private int readName(Item src, int i, Item out) {
        out.clear();
        return this.readNameSegments(src, i, out);
    }

    //
    // Read a name, following compression pointers.
    //
    private int readNameSegments(Item src, int i, Item out) {
        // Appends labels to out with dots between them. The offset returned is where the caller
        // continues: just past the terminating zero, or just past the first pointer when one was
        // followed.
        int length = src.length;
        byte[] data = src.getBytes();
        int end = -1;
        int limit = i;

        while (i < length) {
            int b = data[i] & 0xff;
            if (b == 0)
                return (end >= 0) ? end : i + 1;
            if ((b & 0xC0) != 0) {
                if (end < 0)
                    end = i + 2;
                if (i + 1 >= length)
                    break;
                // Example: bytes C0 0C at offset 40 give target 12, so end becomes 42, the labels
                // from offset 12 are appended, and 42 is returned.
                int target = 256 * (b & 0x3F) + (data[i + 1] & 0xff);
                // Pointers must refer to data before the current name segment.
                if (target >= limit)
                    break;
                // Each jump lowers limit, so the offsets visited through pointers strictly
                // decrease and the walk ends.
                limit = target;
                i = target;
                continue;
            }
            if (out.length > 0)
                out.append((byte) '.');
            // Label bytes are clipped at the message end.
            out.appendRange(data, i + 1, Math.min(i + 1 + b, length));
            i = i + 1 + b;
        }
        // Running off the end without a zero byte returns the message length, or the post-pointer
        // offset if a pointer was seen.
        return (end >= 0) ? end : length;
    }

    public void fireResponse(int id, String response, int rcode, String status, boolean truncated) {
        // Without a listener from the constructor the response is dropped.
        if (this.listener != null) {
            this.listener.fireResponse(id, response, rcode, status, truncated);
        }
    }
    
    public void fireError(int code, String description) {
        if (listener != null) {
            listener.fireError(code, description);
        }
    }

}
