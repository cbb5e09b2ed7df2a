package teltetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import MiteRex.ControlException;
import MiteRex.NameValuePair;
import MiteRex.ReportPage;
import MiteRex.SoapClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * Soap, driven through the SoapClient engine it hands its calls to (behind its licence check),
 * against a small SOAP server on 127.0.0.1: Add answers with its sum, any other method with a fault.
 */
public class SoapTest {

  private static final String ENV = "<?xml version=\"1.0\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>";

  @Test
  public void callsAMethodAndReadsTheResultAndAFault() throws Exception {
    final StringBuffer request = new StringBuffer();
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
    server.createContext("/calc", x -> {
      String body = new String(x.getRequestBody().readAllBytes(), "UTF-8");
      request.setLength(0);
      request.append(x.getRequestHeaders().getFirst("SOAPAction")).append('\n').append(body);
      boolean add = body.contains(":Add ");
      String reply = ENV + (add
          ? "<m:AddResponse xmlns:m=\"urn:calc\"><sum>5</sum></m:AddResponse>"
          : "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>No such method</faultstring></SOAP-ENV:Fault>")
          + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
      byte[] out = reply.getBytes("UTF-8");
      x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
      x.sendResponseHeaders(add ? 200 : 500, out.length);
      x.getResponseBody().write(out);
      x.close();
    });
    server.start();
    Soap soap = new Soap();
    final StringBuffer status = new StringBuffer();
    soap.addSoapEventListener(new DefaultSoapEventListener() {
      public void status(SoapStatusEvent e) { status.append(e.statusCode).append(' '); }
    });
    SoapClient engine = new SoapClient(soap, soap);
    engine.setTimeout(10);
    engine.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/calc");
    try {
      engine.setSoapAction("urn:calc#Add");
      engine.setMethodName("Add");
      engine.setMethodNamespace("urn:calc");
      engine.addParameter("a", "2");
      engine.addParameter("b", "3");
      engine.resetDefaults();
      String sent = request.toString();
      assertTrue(sent, sent.startsWith("urn:calc#Add\n") && sent.contains(" xmlns:m=\"urn:calc\"><a>2</a><b>3</b></m:Add>"));
      assertEquals("5", engine.getFirstParameterValue());

      engine.setMethodName("Divide");
      try {
        engine.resetDefaults();
        fail("fault not reported");
      } catch (ControlException e) {
        assertEquals("SOAP-ENV:Client", engine.getFaultCode());
        assertEquals("No such method", engine.getFaultString());
      }
      assertEquals("200 500 ", status.toString());
    } finally {
      server.stop(0);
    }
  }

  @Test
  public void anXmlParameterKeepsTheQuotesOfItsAttributes() throws Exception {
    SoapClient engine = new SoapClient(null, new Object());
    engine.setMethodName("Add");
    engine.setMethodNamespace("urn:calc");
    engine.encodingMode = Soap.vfXML;
    engine.addParameter(new ReportPage("sum", "<i>3</i>", "unit=\"n\""));
    engine.buildRequest();
    String xml = engine.readHeader(new NameValuePair("RequestPacket"));
    assertTrue(xml, xml.contains("<sum unit=\"n\"><i>3</i></sum>"));
  }
}
