/*
 * Handles a submitted device management form: after a permission check it reads the request
 * parameters, then adds a new device of the kind chosen by the type code, deletes an existing
 * record, or updates an existing record's fields and port records. The device that is built or
 * looked up is kept in the device field, which setAttribute and sendResponse read, so creation or
 * lookup has to come first. Add and modify end with the device's own edit page, while delete ends
 * with a small script page that carries the result text.
 */
package hds.hitrack.dfmon;

import java.util.Date;

final class DeviceForm extends HtmlPage {

	private static final int TIMEOUT_MILLIS = 3000;
	private int typeCode = 0;
	private String title, deviceName, trace, nic1, nic2, telnetId, enabled, typeId, serial, cer, location, submitMode, siteId, ip1, ip2, securityId,
		result;
	private long reference;
	private Device device;
	private boolean checked;
	/**
	 * Holds the port record most recently looked up by setAttribute.
	 */
	private HostIpEntry field;

	DeviceForm(HtmlService request) {
		super(request);
	}

	/**
	 * Picks the subclass from bits 0xff0 of the type code; for example 0x3020 masks to 0x20 and
	 * builds a NasDevice. An unknown subtype is logged and returns false, so writeBody answers
	 * with the form error page.
	 */
	private boolean createSoftwareDevice() {

		switch (typeCode & 0xff0) {
		case 0x40:
			device = new EquipmentDevice(deviceName, location, siteId, ip1, telnetId);
			break;
		case 0x30:
			device = new HdiDevice(deviceName, location, siteId, ip1, ip2);
			break;
		case 0x20:
			device = new NasDevice(deviceName, location, siteId, ip1, ip2);
			break;
		default:
			Logger.log(3600, "LOGIC ERROR: addSoftware:" + typeCode);
			return false;
		}
		return true;
	}

	/**
	 * The device is assigned before setAttribute runs, because setAttribute reads its ports. The
	 * type bits under mask 0xFF0 are copied from the type code into the new device's status.
	 */
	private boolean createAfDevice() {

		device = new DfDevice(deviceName, location, siteId, "", ip1, ip2);
		device.setField(17, securityId);
		device.modifyStatus(0xFF0, typeCode & 0xFF0);
		setAttribute(1, nic1);
		setAttribute(2, nic2);
		return true;
	}

	/**
	 * The full type code goes to setTypeFlags, and the telnet id is stored in field 17 here, while
	 * the DF branch puts the security id in field 17.
	 */
	private boolean createGxDevice() {

		device = new FibreDevice(deviceName, location, serial, siteId, ip1, ip2, securityId);
		setAttribute(1, nic1);
		setAttribute(2, nic2);
		((FibreDevice) device).setTypeFlags(typeCode);
		device.setField(17, telnetId);
		return true;
	}

	/**
	 * Resets valid before the reads, so only the checks made during this call decide whether the
	 * form error page is sent. For any mode other than add, a reference below 12 is rejected. That
	 * includes an unparsable REF, which parseLongField turns into 0.
	 */
	private boolean loadParameters() {

		valid = true;
		submitMode = requireParameter("SUBMIT");
		deviceName = requireParameter("NAME");
		location = requireParameter("LOCATION");
		siteId = requireParameter("SITE_ID");
		serial = requireParameter("SERIAL");
		ip1 = requireParameter("IP1");
		ip2 = requireParameter("IP2");
		nic1 = requireParameter("NIC1");
		nic2 = requireParameter("NIC2");
		securityId = requireParameter("SECURITYID");
		telnetId = requireParameter("TELNETID");
		enabled = getParam("ENABLED");
		trace = getParam("TRACE");
		cer = requireParameter("CER");
		reference = parseLongField("REF");
		typeId = requireParameter("TYPEID");
		typeCode = DeviceType.findByKey(typeId).getCode();
		if (!valid) {
			request.responseForm("formError");
			return false;
		}
		if (!submitMode.equalsIgnoreCase("add") && reference < 12) {
			Logger.log(3702, "BAD REFERENCE - " + getParam("REF"));
			request.responseForm("formError");
			return false;
		}
		return true;
	}

	@Override
	protected String getTitle() {

		return "Device Management";
	}

	/**
	 * Returns 0 when the text is not a valid long, after logging it; for example "abc" gives 0.
	 */
	private long parseLongField(String keyword) {

		String text = requireParameter(keyword);
		long value = 0;
		try {
			value = Long.parseLong(text);
		} catch (NumberFormatException e) {
			Logger.log(3612, "INVALID DEVICE FIELD[" + keyword + "]: " + text);
		}
		return value;
	}

	@Override
	void writeBody() {

		boolean ok = false;
		Device devTemp = null;
		result = "unknown";
		if (!isAllowed(1))
			return;
		if (!loadParameters())
			return;
		if (submitMode.equalsIgnoreCase("add")) {
			// ADD
			switch (typeCode & 0xf000) {
			case 0x3000:
				ok = createSoftwareDevice();
				break;
			case 0x1000:
				ok = createAfDevice();
				break;
			case 0x2000:
				ok = createGxDevice();
				break;
			default:
				Logger.log(3600, "LOGIC ERROR ! Mnemonic:" + typeId + " = " + typeCode);
				break;
			}
			if (ok) {
				// Field 15 and the type bits changed after construction, so the record is written
				// again (del), as importCsv does.
				boolean del = true;
				device.setField(15, typeId);
				if (device.setMonitored("enabled".equalsIgnoreCase(enabled)))
					del = true;
				if (device.setTrace("enabled".equalsIgnoreCase(trace)))
					del = true;
				if (device.setEnumByLabel(cer))
					del = true;
				if (del)
					DataStoreRegistry.writeRecord(device);
				result = "Added " + device + " at " + DfUtils.formatDate(new Date(), DfUtils.PAREN_DAY_TIME);
			} else {
				request.responseForm("formError");
				return;
			}
		} else {
			// MODIFY
			DataStoreEntry devModify = DataStoreRegistry.getRecordAt(reference);
			if (devModify == null) {
				Logger.log(3611, "BAD DEVICE REFERENCE: " + reference);
				request.responseForm("FormError");
				return;
			}
			// Clears the low four status bits before marking the record deleted. The reply comes
			// from buildModifyPage rather than sendResponse, because the device no longer has an
			// edit page to show.
			if (submitMode.equalsIgnoreCase("delete")) {
				device = (Device) devModify;
				String result2;
				result2 = "Deleted " + device + " at " + DfUtils.formatDate(new Date(), DfUtils.PAREN_DAY_TIME);
				device.modifyStatus(0x000F, 0);
				Logger.log(3104, "Delete Device: " + device.getField(-2));
				device.markDeleted();
				buildModifyPage(result2);
				return;
			} else {
				// Modify
				device = (Device) devModify;
				result = "Modified " + device + " at " + DfUtils.formatDate(new Date(), DfUtils.PAREN_DAY_TIME);
				device.setField(0, deviceName);
				device.setField(1, location);
				device.setField(3, siteId);
				// Status bits 0xF000 equal to 0x2000 mark a fibre device, and the cast to
				// FibreDevice is made only in that case. Status bit 0x00080000 is set when a
				// non-empty new serial differs from the stored one, which is why this check comes
				// before field 2 is overwritten below.
				if ((device.getStatusFlags() & 0x0000F000) == 0x2000) {
					((FibreDevice) device).setTypeFlags(typeCode);
					device.setField(16, securityId);
					device.setField(17, telnetId);
					if (serial != null && serial.length() > 0 && !device.getField(2).equals(serial))
						device.modifyStatus(0x00080000, 0);
				}
				if ((device.getStatusFlags() & 0x00000ff0) == 0x40)
					device.setField(16, telnetId);
				if (serial != null && serial.length() > 0)
					device.setField(2, serial);
				// Port 1 is dereferenced without a null check. Its IP address is replaced even
				// when IP1 is empty, but its interface name changes only when IP1 is non-empty.
				HostIpEntry cRecord = device.getPort(1);
				if (ip1.length() > 0) {
					cRecord.setInterfaceName(nic1);
				}
				cRecord.setIpAddress(ip1);
				// IP2 means something different for each family: 0x1000 stores it as the port B
				// label, 0x2000 as the secondary address, and 0x3000 as a directory. In every case
				// port 2's interface name is saved when that port exists.
				if ((device.getStatusFlags() & 0x0000f000) == 0x1000) {
					((DfDevice) device).setPortBLabel(ip2);
					cRecord = device.getPort(2);
					if (cRecord != null) {
						cRecord.setInterfaceName(nic2);
						DataStoreRegistry.writeRecord(cRecord);
					}
					device.setField(17, securityId);
				} else {
					if ((device.getStatusFlags() & 0x0000f000) == 0x2000) {
						((FibreDevice) device).setSecondaryAddress(ip2);
						cRecord = device.getPort(2);
						if (cRecord != null) {
							cRecord.setInterfaceName(nic2);
							DataStoreRegistry.writeRecord(cRecord);
						}
					} else {
						if ((device.getStatusFlags() & 0x0000f000) == 0x3000) {
							((LocalDirectoryStore) device).setDirectory(ip2);
							cRecord = device.getPort(2);
							if (cRecord != null) {
								cRecord.setInterfaceName(nic2);
								DataStoreRegistry.writeRecord(cRecord);
							}
						}
					}
				}
				device.setMonitored("enabled".equalsIgnoreCase(enabled));
				device.setTrace("enabled".equalsIgnoreCase(trace));
				device.setEnumByLabel(cer);
				device.setDate2(10);
				DataStoreRegistry.writeRecord(device);
				Logger.log(3105, "Modify Device: " + device.getField(-2));
			}

		}
		sendResponse();
	}


	protected String getScript(String retries) {
		return "";
	}

	/**
	 * The result becomes a JavaScript string literal. Backslashes are escaped first so the
	 * backslashes added for quotes are not doubled; for example a"b becomes a\"b. Each < becomes
	 * \x3c, so the text cannot close the script block.
	 */
	private String buildModifyPage(String result) {

		StringBuilder buffer = new StringBuilder(1000);
		String dev = "top.currentDevice";
		request.writeStatusLine(200);
		write("\r\n");
		buffer.append("<HTML><HEAD>\r\n");
		buffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\r\n");
		buffer.append("<LINK REL=STYLESHEET TYPE=\"text/css\" HREF=\"dfStyle.css\">\r\n");
		buffer.append("<TITLE>Hi-Track Monitor: Modify Device</TITLE>\r\n");
		buffer.append("<script language=\"JavaScript\">\r\n");
		buffer.append("<!--\r\n");
		buffer.append("function showDevice()  {\r\n");
		buffer.append(dev + "= new top.Device( \"\", \"\", \"" + ConfigManager.getStringOrDefault("SiteID", "NOT_SET") + "\" );\r\n");
		if (result != null) {
			// Escape the text for use inside a JavaScript string literal
			String escaped = result.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c");
			buffer.append(dev + Device.FIELD_NAMES[14] + "=" + "\"" + escaped + "\";\r\n");
		}
		buffer.append(dev + ".display();\r\n");
		buffer.append("}\r\n");
		buffer.append("//-->\r\n");
		buffer.append("</SCRIPT></HEAD><BODY" + " onLoad='showDevice()'>\r\n");
		buffer.append("</BODY></HTML>\r\n");
		String content = buffer.toString();
		write(content);
		return content;
	}

	/**
	 * Writes the port record only when the interface name actually changes. A missing port is
	 * skipped, and every path returns true.
	 */
	private boolean setAttribute(int index, String value) {

		// Select the port record and update its interface name
		field = device.getPort(index);
		if (field == null)
			return true;
		if (!value.equals(field.getInterfaceName())) {
			field.setInterfaceName(value);
			DataStoreRegistry.writeRecord(field);
			return true;
		} else
			return true;
	}

	/**
	 * Needs device set and uses result as the status text passed to the device's edit page.
	 */
	private void sendResponse() {
		request.writeStatusLine(200);
		write("\r\n");
		String page = device.buildEditPage(result);
		write(page);
	}
}
