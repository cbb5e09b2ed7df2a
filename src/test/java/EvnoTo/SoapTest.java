package EvnoTo;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The SOAP engine (Soaps' engine side) against the JDK's loopback HttpServer: the request envelope
 * and SOAPAction go out, the response's parameters come back; a SOAP Fault raises error 173.
 */
public class SoapTest {

  private static String[] got = new String[2];

  private static HttpServer server(final String reply) throws Exception {
    HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    s.createContext("/", x -> {
      got[0] = x.getRequestHeaders().getFirst("SOAPAction");
      got[1] = new String(x.getRequestBody().readAllBytes(), "UTF-8");
      byte[] b = reply.getBytes("UTF-8");
      x.getResponseHeaders().add("Content-Type", "text/xml");
      x.sendResponseHeaders(200, b.length);
      x.getResponseBody().write(b);
      x.close();
    });
    s.start();
    return s;
  }

  private static final String ENV = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>";

  @Test
  public void requestAndResponse() throws Exception {
    HttpServer s = server(ENV + "<m:AddResponse xmlns:m=\"urn:calc\"><sum unit=\"n\">3</sum><note/></m:AddResponse></s:Body></s:Envelope>");
    try {
      SoapClient soap = new SoapClient(null, new Object());
      soap.setURL("http://127.0.0.1:" + s.getAddress().getPort() + "/calc");
      soap.setMethodName("Add");
      soap.setMethodUri("urn:calc");
      soap.addParameter("a", "1");
      soap.addParameter("b", "2");
      soap.resetDecompression();
      assertEquals("urn:calc#Add", got[0]);
      assertTrue(got[1], got[1].indexOf("<a>1</a>") > 0 && got[1].indexOf("Envelope>") > 0);
      assertEquals(2, soap.getParameterCount());
      assertEquals("3", soap.getFirstParameterValue());
    } finally {
      s.stop(0);
    }
  }

  @Test
  public void rawModeKeepsAttributeQuotes() throws Exception {
    SoapClient soap = new SoapClient(null, new Object());
    soap.setMethodName("Add");
    soap.setMethodUri("urn:calc");
    soap.valueMode = SoapClient.MODE_RAW;
    soap.addParameter(new SoapParameter("sum", "<i>3</i>", "unit=\"n\""));
    soap.buildRequest();
    assertTrue(soap.requestXml, soap.requestXml.indexOf("<sum unit=\"n\"><i>3</i></sum>") > 0);
  }

  @Test
  public void faultIsRaised() throws Exception {
    HttpServer s = server(ENV + "<s:Fault><faultcode>s:Client</faultcode><faultstring>bad</faultstring></s:Fault></s:Body></s:Envelope>");
    try {
      SoapClient soap = new SoapClient(null, new Object());
      soap.setURL("http://127.0.0.1:" + s.getAddress().getPort() + "/calc");
      soap.setMethodName("Add");
      soap.setMethodUri("urn:calc");
      try {
        soap.resetDecompression();
        fail();
      } catch (TelteTixException e) {
        assertEquals(SoapClient.FAULT_ERROR, e.errorCode);
      }
      assertEquals("bad", soap.getFaultString());
    } finally {
      s.stop(0);
    }
  }
}
