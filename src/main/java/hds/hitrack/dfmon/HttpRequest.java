package hds.hitrack.dfmon;

/// The request of a web client as the settings, fields and security
/// objects read it: the parameters that a form posted. The web server,
/// {@link HtmlService}, hands itself on as the request.
interface HttpRequest
{
   String getParam(String pName);

   String getParameter(String pName);

   void responseForm(String formName);

   static String escapeHtml(String s)
   {
      return HtmlService.escapeHtml(s);
   }
}
