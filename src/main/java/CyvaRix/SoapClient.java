package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Posts one SOAP-RFC request over HTTP and exposes the response: after sendRequest
// the parameters are the children of the response element, by name and text.
public class SoapClient implements ConnectorDocument {
    private static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final SoapAdapter adapter;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> headers = new ArrayList<>();
    private int timeout = 60;
    private boolean proxyAutoDetect;
    private String localHost = "";
    private int securityProvider;
    private int paramMode;
    private String url = "";
    private String soapAction = "";
    private String methodUri = "";
    private String method = "";
    private int authScheme;
    private String user = "";
    private String password = "";
    private String request = "";
    private byte[] content = new byte[0];
    private String faultCode = "";
    private String faultString = "";

    public SoapClient(SoapAdapter adapter, Object owner) {
        this.adapter = adapter;
    }

    public void reset() {
        params.clear();
        headers.clear();
        url = "";
        soapAction = "";
        methodUri = "";
        method = "";
        user = "";
        password = "";
        request = "";
        content = new byte[0];
        faultCode = "";
        faultString = "";
        paramMode = 0;
    }

    // Name=value sets a setting; a bare name returns it.
    public String applyConfig(String setting) {
        IniEntry entry = new IniEntry(setting, true);
        String key = entry.getName().toLowerCase();
        if (entry.isBare()) {
            return settings.getOrDefault(key, "");
        }
        settings.put(key, entry.getValue());
        return "";
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public boolean isProxyAutoDetect() {
        return proxyAutoDetect;
    }

    public void setProxyAutoDetect(boolean value) {
        proxyAutoDetect = value;
    }

    public String getLocalHost() {
        return localHost;
    }

    public void setLocalHost(String value) {
        localHost = value;
    }

    public void setSecurityProvider(int value) {
        securityProvider = value;
    }

    public void addParam(String name, String value) {
        params.add(new String[] { name, value });
    }

    public void setParamMode(int mode) {
        paramMode = mode;
    }

    public int getParamCount() {
        return params.size();
    }

    public String getParamName(int index) {
        return params.get(index)[0];
    }

    public String getParamValue(int index) {
        return params.get(index)[1];
    }

    public void removeParam(int index) {
        params.remove(index);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public String getHeaderName(int index) {
        return headers.get(index)[0];
    }

    public String getHeaderValue(int index) {
        return headers.get(index)[1];
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] { name, value });
    }

    public void setSoapAction(String value) {
        soapAction = value;
    }

    public void setMethodUri(String value) {
        methodUri = value;
    }

    public void setMethod(String value) {
        method = value;
    }

    public void setAuthScheme(int scheme) {
        authScheme = scheme;
    }

    public void setUser(String value) {
        user = value;
    }

    public void setPassword(String value) {
        password = value;
    }

    public String getRequestName() {
        return method;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }

    @Override
    public byte[] getContent() {
        return content;
    }

    // The envelope: the method element in its namespace, holding the parameters as XML.
    public void buildRequest() throws SoapClientException {
        if (method.isEmpty()) {
            throw new SoapClientException(171, "No SOAP method specified.");
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(ENVELOPE_NS).append("\"><SOAP-ENV:Body>");
        sb.append("<m:").append(method).append(" xmlns:m=\"").append(methodUri).append("\">");
        for (String[] p : params) {
            sb.append('<').append(p[0]).append('>').append(p[1]).append("</").append(p[0]).append('>');
        }
        sb.append("</m:").append(method).append("></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        request = sb.toString();
    }

    public void sendRequest() throws SoapClientException {
        faultCode = "";
        faultString = "";
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection(proxy());
            http.setConnectTimeout(timeout * 1000);
            http.setReadTimeout(timeout * 1000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            http.setRequestProperty("SOAPAction", soapAction);
            if (authScheme == 0 && (!user.isEmpty() || !password.isEmpty())) {
                String credentials = user + ":" + password;
                http.setRequestProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
            for (String[] h : headers) {
                http.setRequestProperty(h[0], h[1]);
            }
            adapter.log("request", request);
            try (OutputStream out = http.getOutputStream()) {
                out.write(request.getBytes(StandardCharsets.UTF_8));
            }
            int status = http.getResponseCode();
            InputStream in = status < 400 ? http.getInputStream() : http.getErrorStream();
            content = in == null ? new byte[0] : readAll(in);
            adapter.log("response", new String(content, StandardCharsets.UTF_8));
            if (status >= 400 && !isFault()) {
                String body = new String(content, StandardCharsets.UTF_8).trim();
                throw new SoapClientException(status, "HTTP " + status + " " + http.getResponseMessage()
                        + (body.isEmpty() ? "" : ": " + body));
            }
        } catch (SoapClientException e) {
            throw e;
        } catch (Exception e) {
            throw new SoapClientException(151, "SOAP request to " + url + " failed: " + e.getMessage(), e);
        }
        if (isFault()) {
            throw new SoapClientException(173, faultCode + ": " + faultString);
        }
        readResponseParams();
    }

    private Proxy proxy() {
        String server = settings.getOrDefault("proxyserver", "");
        if (!server.isEmpty()) {
            int port = ConfigBase.parseInt(settings.getOrDefault("proxyport", "80"));
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, port));
        }
        return Proxy.NO_PROXY;
    }

    private boolean isFault() {
        XPathNavigator xpath;
        try {
            xpath = navigator();
        } catch (ServiceException e) {
            return false; // not XML, such as an HTML error page
        }
        if (!xpath.exists("/Envelope/Body/Fault")) {
            return false;
        }
        xpath.setPath("/Envelope/Body/Fault/faultcode");
        faultCode = xpath.getValue();
        xpath.setPath("/Envelope/Body/Fault/faultstring");
        faultString = xpath.getValue();
        return true;
    }

    private void readResponseParams() throws SoapClientException {
        params.clear();
        XPathNavigator xpath = navigator();
        if (!xpath.exists("/Envelope/Body/[1]")) {
            throw new SoapClientException(172, "The SOAP response has no body.");
        }
        xpath.setPath("/Envelope/Body/[1]");
        int count = xpath.getChildCount();
        for (int i = 1; i <= count; i++) {
            xpath.setPath("/Envelope/Body/[1]/[" + i + "]");
            params.add(new String[] { xpath.getNodeName(), xpath.getValue() });
        }
    }

    private XPathNavigator navigator() {
        XPathNavigator xpath = new XPathNavigator(null, null);
        xpath.setOption("ResolveXPathOnSet=false");
        xpath.load(new String(content, StandardCharsets.UTF_8));
        return xpath;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
