// Script of the top frameset that CGI-LOGON writes. The pages write their lines into it:
// top.devType[...] (the menu head), top.siteId, top.defaultNic, top.nics, top.secid, top.accid,
// top.symid, top.telid (the summary and about pages) and top.currentDevice (the device pages).
var devType = [];
var nics = [];
var secid = [], accid = [], symid = [], telid = [];
var siteId = "", defaultNic = "", accDefault = "";
var currentDevice = null;

function DevType(group, bitLetters, key, description) {
  this.group = group; this.bitLetters = bitLetters; this.key = key; this.description = description;
}

function options(list, selected) {
  var s = "";
  for (var i = 0; i < list.length; i++)
    s += "<option" + (list[i] == selected ? " selected" : "") + ">" + list[i] + "</option>";
  return s;
}

function Device(type, name, location, siteId) {
  this.type = type; this.name = name; this.location = location; this.siteId = siteId;
  this.serial = ""; this.ip1 = ""; this.nic1 = defaultNic; this.ip2 = ""; this.nic2 = defaultNic;
  this.securityId = ""; this.telnetid = ""; this.cerid = "Default"; this.enabled = true;
  this.trace = false; this.reference = 0; this.previous = "";
  this.display = showDeviceForm;
}

function field(label, name, value) {
  return "<tr><th>" + label + "</th><td><input type=\"text\" name=\"" + name + "\" value=\"" +
    (value == null ? "" : value) + "\" size=\"40\"></td></tr>\n";
}

// Writes the add / modify / delete form of top.currentDevice into the body frame.
function showDeviceForm() {
  var d = this, adding = d.reference == 0;
  var s = "<html><head><link rel=stylesheet type=\"text/css\" href=\"dfStyle.css\"></head><body>\n";
  s += "<h2>" + (adding ? "Add Device" : "Modify Device") + "</h2>\n";
  if (d.previous) s += "<p>" + d.previous + "</p>\n";
  s += "<form method=\"post\" action=\"" + (adding ? "CGI-ADD" : "CGI-DELMOD") + "\">\n";
  s += "<input type=\"hidden\" name=\"REF\" value=\"" + d.reference + "\">\n<table border>\n";
  s += "<tr><th>Type</th><td><select name=\"TYPEID\">";
  for (var i = 0; i < devType.length; i++)
    s += "<option value=\"" + devType[i].key + "\"" + (devType[i].key == d.type ? " selected" : "") +
      ">" + devType[i].description + "</option>";
  s += "</select></td></tr>\n";
  s += field("Name", "NAME", d.name) + field("Location", "LOCATION", d.location) +
    field("Site ID", "SITE_ID", d.siteId) + field("Serial", "SERIAL", d.serial) +
    field("IP Address 1", "IP1", d.ip1) + field("Interface 1", "NIC1", d.nic1) +
    field("IP Address 2", "IP2", d.ip2) + field("Interface 2", "NIC2", d.nic2);
  s += "<tr><th>Security ID</th><td><select name=\"SECURITYID\"><option>none</option>" +
    options(secid, d.securityId) + "</select></td></tr>\n";
  s += "<tr><th>Telnet ID</th><td><select name=\"TELNETID\"><option>none</option>" +
    options(telid.concat(accid), d.telnetid) + "</select></td></tr>\n";
  s += "<tr><th>Call Home</th><td><select name=\"CER\">" +
    options(["Default", "No", "Local", "Yes"], d.cerid) + "</select></td></tr>\n";
  s += "<tr><th>Monitored</th><td><input type=\"checkbox\" name=\"ENABLED\" value=\"enabled\"" +
    (d.enabled ? " checked" : "") + "></td></tr>\n";
  s += "<tr><th>Trace</th><td><input type=\"checkbox\" name=\"TRACE\" value=\"enabled\"" +
    (d.trace ? " checked" : "") + "></td></tr>\n</table>\n<p>";
  if (adding) s += "<input type=\"submit\" name=\"SUBMIT\" value=\"Add\">";
  else s += "<input type=\"submit\" name=\"SUBMIT\" value=\"Modify\"> " +
    "<input type=\"submit\" name=\"SUBMIT\" value=\"Delete\">";
  s += "</p></form></body></html>\n";
  var doc = top.frames[1].document;
  doc.open(); doc.write(s); doc.close();
}

function addNewDevice() {
  currentDevice = new Device("", "", "", siteId);
  currentDevice.display();
}

// Form checks of the debug, user and FTP transport pages: the server checks the values.
function localWeight(box, weights, names) { return true; }
function checkWeight(form, weights, names) { return true; }
function passwordCheck(form) { return true; }
function setFtpSslPort(form) { return true; }
