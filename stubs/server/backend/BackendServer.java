/*
 * Stand-in for the app's backend web service (the property company's SOAP 1.1 service), for running the app
 * on this machine: the JDK's HttpServer on 127.0.0.1. A POST is a SOAP call whose body is
 * <Method xmlns="http://tempuri.org/"><strParams>JSON</strParams></Method>; the reply's <MethodResult>
 * holds a JSON string. The data lives in memory, seeded from stubs/server/seed.json.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

public class BackendServer {
    /** The one port; the app's R.string.URL and R.string.baseurl point at it. */
    public static final int PORT = 18080;
    static final String NS = "http://tempuri.org/";

    /** A web service method: the parsed strParams in, the reply JSON out. */
    public interface Method {
        JsonObject call(JsonObject params) throws Exception;
    }

    public final Store store;
    private final Map<String, Method> methods = new HashMap<>();
    private HttpServer http;

    public BackendServer() throws IOException {
        store = new Store();
        StartMethods.register(this);
        AccountMethods.register(this);
        FeeMethods.register(this);
        HomeMethods.register(this);
        VisitorMethods.register(this);
        NeighbourMethods.register(this);
        ServiceMethods.register(this);
        ParkMethods.register(this);
        DoorMethods.register(this);
    }

    void add(String name, Method method) {
        methods.put(name, method);
    }

    public BackendServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else {
                Store.File file = store.file(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.type, file.data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void soap(HttpExchange ex) throws Exception {
        byte[] body = readAll(ex.getRequestBody());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Element call = firstElement(doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
        String name = call.getLocalName();
        Element strParams = firstElement(call);
        String json = strParams == null ? "" : strParams.getTextContent().trim();
        Method method = methods.get(name);
        if (method == null) {
            System.out.println("[backend] unknown method " + name);
            send(ex, 500, "text/xml; charset=utf-8", fault("soap:Client", "Unknown method " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject params = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        JsonObject result;
        try {
            synchronized (store) {
                result = method.call(params);
            }
        } catch (Store.Refused r) {
            result = r.reply;
        }
        System.out.println("[backend] " + name + " " + json + " -> " + result);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + escape(result.toString())
                + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String fault(String code, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><soap:Fault><faultcode>" + code + "</faultcode><faultstring>" + escape(text)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream os = ex.getResponseBody();
        os.write(data);
        os.close();
    }

    /** Starts the stand-in alone: mvn -q exec:java (see README). */
    public static void main(String[] args) throws Exception {
        new BackendServer().start();
        System.out.println("[backend] listening on http://127.0.0.1:" + PORT + "/");
    }
}
