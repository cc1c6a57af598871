// Stand-in for the zipForm servers, which can't be had here: one small HTTP server on a loopback port
// (the JDK's com.sun.net.httpserver). It answers the SOAP operations that SoapClientProtocol sends,
// the CDN downloads, and whatever the other stand-in handlers of this package register.
// Its state is plain files under the data folder named on its command line; the seed (stubs/data)
// is copied there first, file by file, where the data folder lacks it.
//
//   java standin.StandInServer <seed folder> <data folder> [port]     (port 8765 by default)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInServer {

    /** One SOAP operation: returns the reply's inner XML (see ok / refuse). */
    public interface Op {
        String run(Call call) throws Exception;
    }

    /** A refused call: its text goes back as the reply's <Message>. */
    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    public final File data;
    public final String base;
    private final HttpServer http;
    private final Map<String, Op> ops = new HashMap<String, Op>();

    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        http.createContext("/zfows/service", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                soap(ex);
            }
        });
        http.createContext("/cdn/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                File file = new File(data, ex.getRequestURI().getPath().substring(1));
                if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath()))
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                else
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        StartOps.register(this);
        EsignOps.register(this);
        AccountOps.register(this);
        DocsOps.register(this);
        TxOps.register(this);
        SyncOps.register(this);
        ClauseOps.register(this);
        MailOps.register(this);
        SignixOps.register(this);
        DocusignOps.register(this);
    }

    public void register(String name, Op op) {
        ops.put(name, op);
    }

    public void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    public void start() {
        http.start();
        System.out.println("Stand-in server at " + base + ", data in " + data.getAbsolutePath());
    }

    public void stop() {
        http.stop(0);
    }

    // ---- SOAP

    /** The parameters of one call, the account that its credentials name, and this server. */
    public class Call {
        public final String method;
        public final Map<String, Element> params = new HashMap<String, Element>();
        public Account account;

        Call(String method) {
            this.method = method;
        }

        public StandInServer server() {
            return StandInServer.this;
        }

        /** The text of a parameter, "" when it is missing. */
        public String text(String name) {
            Element e = params.get(name);
            return e == null ? "" : e.getTextContent();
        }

        /** The text of a child element of a parameter, "" when it is missing. */
        public String text(String name, String child) {
            Element e = params.get(name);
            Element c = e == null ? null : Xml.child(e, child);
            return c == null ? "" : c.getTextContent();
        }

        /** The account named by the call's credentials or memberId; refuses the call when there is none. */
        public Account account() throws Refused {
            if (account == null)
                account = Account.authenticate(StandInServer.this, this);
            return account;
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String method = "";
        String reply;
        try {
            Document doc = parse(ex.getRequestBody().readAllBytes());
            Element body = Xml.child(doc.getDocumentElement(), "Body");
            Element request = body == null ? null : Xml.firstElement(body);
            if (request == null)
                throw new Refused("No operation in the request");
            method = Xml.localName(request);
            Call call = new Call(method);
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    call.params.put(Xml.localName(n), (Element) n);
            Op op = ops.get(method);
            if (op == null)
                throw new Refused("Unknown operation " + method);
            reply = op.run(call);
        } catch (Refused r) {
            reply = "<Message>" + Xml.escape(r.getMessage()) + "</Message>";
        } catch (Exception e) {
            e.printStackTrace();
            String fault = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Xml.escape(String.valueOf(e))
                    + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
            send(ex, 500, "text/xml; charset=utf-8", fault.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response><" + method + "Result>" + reply + "</" + method + "Result></" + method
                + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** The reply of a call that went well, with the inner XML of its <Result>. */
    public static String ok(String result) {
        return "<Message>OK</Message><Result>" + result + "</Result>";
    }

    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- data folder

    public File file(String path) {
        return new File(data, path);
    }

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    public void write(String path, String text) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies each seed file that the data folder lacks. */
    static void seed(Path seed, Path data) throws IOException {
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(seed.relativize(from).toString());
                if (Files.isDirectory(from))
                    Files.createDirectories(to);
                else if (!Files.exists(to))
                    Files.copy(from, to, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <seed folder> <data folder> [port]");
            System.exit(2);
        }
        File data = new File(args[1]);
        seed(new File(args[0]).toPath(), data.toPath());
        new StandInServer(data, args.length > 2 ? Integer.parseInt(args[2]) : 8765).start();
    }
}
