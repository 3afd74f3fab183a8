// Stand-in servers for the app, on 127.0.0.1 only. One port is the app's http and https proxy: plain http requests
// (absolute URL) go to the dispatch SOAP service, CONNECT tunnels are answered with TLS as maps.googleapis.com
// (certificate in standin.p12), and GET /control?op=... lets a person act as the dispatch side. A second port
// (1101, as the app's code has it) serves the socket peers.
// App JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=P -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=P
// -Djavax.net.ssl.trustStore=stubs/standin/standin.p12 -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandIn extends Dispatch {
    static final String DIR = System.getProperty("standin.dir", "stubs/standin/");
    private final int peerPort;
    private ServerSocket http, peers;
    private SSLContext tls;

    public StandIn() throws IOException {
        this(1101);
    }

    public StandIn(int peerPort) throws IOException {
        this.peerPort = peerPort;
    }

    public static void main(String[] args) throws Exception {
        StandIn s = new StandIn();
        System.out.println("stand-in proxy on 127.0.0.1:" + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8099) + ", socket peers on 1101");
        Thread.currentThread().join();
    }

    // Starts both listeners; returns the proxy port (0 = a free one).
    public int start(int port) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(DIR + "standin.p12")) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory k = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        k.init(ks, "standin".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(k.getKeyManagers(), null, null);
        tls.createSSLEngine(); // sets up the JDK's TLS tables now, before Robolectric installs Conscrypt
        http = listen(port, this::serve);
        peers = listen(peerPort, this::talk);
        return port();
    }

    public int port() {
        return http.getLocalPort();
    }

    public void stop() throws IOException {
        http.close();
        peers.close();
    }

    interface Handler {
        void handle(Socket s) throws Exception;
    }

    private static ServerSocket listen(int port, Handler h) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    new Thread(() -> {
                        try (s) {
                            h.handle(s);
                        } catch (Exception ignored) {
                        }
                    }).start();
                }
            } catch (IOException closed) {
            }
        });
        t.setDaemon(true);
        t.start();
        return ss;
    }

    // A socket peer message ends with a newline, the client's half-close, or a pause; the reply is one line.
    private void talk(Socket s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = s.getInputStream();
        s.setSoTimeout(500);
        try {
            for (int c; (c = in.read()) >= 0 && c != '\n'; ) b.write(c);
        } catch (SocketTimeoutException pause) {
        }
        s.getOutputStream().write((peer(b.toString("UTF-8").trim()) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.write(c);
        return b.toString("UTF-8");
    }

    private void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String[] req = line(in).split(" ");
        Map<String, String> h = new HashMap<>();
        for (String l; !(l = line(in)).isEmpty(); ) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
        if (req[0].equals("CONNECT")) {
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // Whatever host the CONNECT line names, the tunnel ends here under this process's own
            // certificate, and the decrypted requests are answered locally by the same serve
            // method; a real HTTP proxy would instead open a connection to that host and relay the
            // bytes unchanged.
            try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, req[1].split(":")[0], s.getPort(), true)) {
                t.setUseClientMode(false);
                serve(t);
            }
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding")))
            for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) body.write(in.readNBytes(n));
        else body.write(in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0"))));
        String url = req[1].replaceFirst("^\\w+://[^/]*", ""), path = url.split("\\?")[0], type = "application/json; charset=UTF-8", reply;
        Map<String, String> q = new HashMap<>();
        for (String p : url.substring(path.length()).replaceFirst("^\\?", "").split("&"))
            if (!p.isEmpty()) q.put(URLDecoder.decode(p.split("=")[0], "UTF-8"), URLDecoder.decode(p.substring(p.indexOf('=') + 1), "UTF-8"));
        int code = 200;
        try {
            if (path.endsWith("/directions/json")) reply = directions(q);
            else if (path.endsWith("/nearbysearch/json")) reply = nearby(q);
            else if (path.equals("/control")) {
                type = "text/plain; charset=UTF-8";
                reply = control(q);
            } else {
                type = "text/xml; charset=utf-8";
                reply = envelope(body.toByteArray());
            }
        } catch (Exception e) {
            code = 500;
            reply = type.startsWith("text/xml") ? "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + xml(String.valueOf(e)) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>" : String.valueOf(e);
        }
        byte[] b = reply.getBytes(StandardCharsets.UTF_8);
        // Every reply carries Connection: close, and the socket is closed after this single
        // request. A client that would reuse an HTTP/1.1 connection for a later request must
        // therefore open a new one each time, whereas real servers normally keep the connection
        // open.
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Internal Server Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(b);
        out.flush();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element child(Node n) {
        for (n = n.getFirstChild(); !(n instanceof Element); ) n = n.getNextSibling();
        return (Element) n;
    }

    // SOAP 1.1 (or 1.2) request: Envelope/Body/<Method xmlns="http://tempuri.org/"><name>value</name>...</Method>.
    private String envelope(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement(), m = child(env.getElementsByTagNameNS("*", "Body").item(0));
        Map<String, String> a = new LinkedHashMap<>();
        for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) a.put(n.getLocalName(), n.getTextContent());
        String name = m.getLocalName();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + env.getNamespaceURI() + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>"
                + xml(soap(name, a)) + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
    }

    // GET /control?op=allocate&ref=R&driver=D | move&driver=D&lat=..&lng=.. | status&ref=R&status=S | code&phone=P | booking&ref=R
    private String control(Map<String, String> q) {
        switch (q.getOrDefault("op", "")) {
            case "allocate":
                allocate(q.get("ref"), q.get("driver"));
                break;
            case "move":
                moveDriver(q.get("driver"), Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")));
                break;
            case "status":
                setStatus(q.get("ref"), q.get("status"));
                break;
            case "code":
                return String.valueOf(codeFor(q.get("phone")));
            case "booking":
                return Json.write(booking(q.get("ref")));
            default:
                return "op=allocate&ref=&driver= | move&driver=&lat=&lng= | status&ref=&status= | code&phone= | booking&ref=";
        }
        return "ok";
    }
}
