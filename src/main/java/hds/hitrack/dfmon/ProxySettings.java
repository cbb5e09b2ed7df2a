package hds.hitrack.dfmon;

/**
 * The proxy choice on a call-home agent's configuration form: a select of the Secret Store's
 * proxy items (SOCKS for FTP; HTTP proxy or SOCKS for HTTPS), posted back as cfg_proxyName.
 */
final class ProxySettings
{
    private static final String NONE = "None";

    private String  proxyName;
    private boolean forHttps;

    ProxySettings(String proxyName, boolean forHttps)
    {
        this.proxyName = (proxyName == null || proxyName.length() < 1) ? NONE : proxyName;
        this.forHttps = forHttps;
    }

    String getProxyName()
    {
        return proxyName;
    }

    private String[] getChoices()
    {
        return forHttps ? SecretStore.getNamesByTypes(new int[] {5, 8}) : SecretStore.getNamesByType(8);
    }

    /** True when the form posted a proxy name that is None or a proxy item of the store. */
    boolean updateFromRequest(HttpRequest request)
    {
        String posted = request.getParam("cfg_proxyName");
        if (posted == null) return false;
        if (!NONE.equalsIgnoreCase(posted))
        {
            boolean known = false;
            for (String name : getChoices()) if (name.equals(posted)) known = true;
            if (!known) return false;
        }
        proxyName = posted;
        return true;
    }

    String toHtmlForm()
    {
        StringBuilder html = new StringBuilder();
        html.append("<tr> <th>Proxy:</th><td><select name=\"cfg_proxyName\">");
        html.append("<option").append(NONE.equalsIgnoreCase(proxyName) ? " selected" : "").append('>')
            .append(NONE).append("</option>");
        for (String name : getChoices())
        {
            html.append("<option").append(name.equals(proxyName) ? " selected" : "").append('>')
                .append(HttpRequest.escapeHtml(name)).append("</option>");
        }
        html.append("</select></td></tr>\n");
        return html.toString();
    }
}
