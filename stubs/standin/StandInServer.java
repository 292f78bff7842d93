/*
 * Stand-in for the app's outside services (none can be had here), one plain JDK HTTP server on
 * this machine, data kept in memory:
 *  - /FingerPrint/Service.asmx: the fingerprint SOAP service, every method the app calls;
 *  - /licensing/validate: the capture SDK's licence server, which always refuses;
 *  - /liveness: the liveness service, a score computed from the posted PNG.
 * Start: java -cp target/classes standin.StandInServer [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {
    static final String NAMESPACE = "http://tempuri.org/";
    public static final String[] HOME_FIELDS = {"contactPerson", "funeralHomeName", "address", "city", "state",
            "zip", "phone", "emailAddress"};
    static final String[] HOME_ANSWER = {"ContactPerson", "FuneralhomeName", "Address", "City", "State",
            "Zip", "Phone", "EmailAddress"};

    private final HttpServer server;
    private final List<String[]> states = new ArrayList<>();
    /** Funeral homes by device id. */
    public final Map<String, Map<String, String>> homes = new ConcurrentHashMap<>();
    /** Every fingerprint request received, with its method name under "method". */
    public final List<Map<String, String>> prints = new CopyOnWriteArrayList<>();
    /** The ratings saved, by device id. */
    public final Map<String, String> ratings = new ConcurrentHashMap<>();

    public StandInServer(int port) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("states.txt");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    states.add(line.split(",", 2));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/FingerPrint/Service.asmx", this::soap);
        server.createContext("/licensing/validate", exchange -> reply(exchange, 200, "application/json",
                "{\"data\": {\"license_status\": \"INVALID\"}}"));
        server.createContext("/liveness", this::liveness);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in services on http://127.0.0.1:" + server.port());
    }

    private void soap(HttpExchange exchange) throws IOException {
        try {
            Element body = (Element) DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            Element request = firstElement(body);
            Map<String, String> args = new LinkedHashMap<>();
            for (Element e = firstElement(request); e != null; e = nextElement(e)) {
                args.put(e.getLocalName(), e.getTextContent());
            }
            String method = request.getLocalName();
            reply(exchange, 200, "text/xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"" + NAMESPACE
                    + "\"><" + method + "Result>" + answer(method, args) + "</" + method + "Result></" + method + "Response>"));
        } catch (Exception e) {
            reply(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>"));
        }
    }

    /** The result element's content for one call, computed from what was sent and is stored. */
    String answer(String method, Map<String, String> args) {
        String deviceId = args.getOrDefault("deviceId", "");
        switch (method) {
            case "IsDeviceIdExisting":
                return String.valueOf(homes.containsKey(deviceId));
            case "GetStates": {
                StringBuilder xml = new StringBuilder();
                for (String[] state : states) {
                    xml.append("<State><Code>").append(state[0]).append("</Code><Name>")
                            .append(escape(state[1])).append("</Name></State>");
                }
                return xml.toString();
            }
            case "SaveFuneralHomeInformation":
            case "UpdateFuneralHomeInformation": {
                if (deviceId.isEmpty() || ("Update".equals(method.substring(0, 6)) && !homes.containsKey(deviceId))) {
                    return "false";
                }
                Map<String, String> home = new LinkedHashMap<>();
                for (String field : HOME_FIELDS) {
                    if (args.getOrDefault(field, "").trim().isEmpty()) {
                        return "false";
                    }
                    home.put(field, args.get(field));
                }
                home.put("deviceDetail", args.getOrDefault("deviceDetail", ""));
                home.put("deviceType", args.getOrDefault("deviceType", ""));
                homes.put(deviceId, home);
                return "true";
            }
            case "GetFuneralHomeInformation": {
                Map<String, String> home = homes.get(deviceId);
                if (home == null) {
                    throw new IllegalArgumentException("unknown device " + deviceId);
                }
                StringBuilder xml = new StringBuilder();
                for (int i = 0; i < HOME_FIELDS.length; i++) {
                    if (!home.containsKey(HOME_FIELDS[i])) {
                        continue; // a field the record lacks is left out of the answer
                    }
                    xml.append('<').append(HOME_ANSWER[i]).append('>').append(escape(home.get(HOME_FIELDS[i])))
                            .append("</").append(HOME_ANSWER[i]).append('>');
                }
                return xml.toString();
            }
            case "SaveAndSendEmailtoFuneralHome":
            case "SaveAndSendEmailToCrescentAndFH": {
                boolean complete = homes.containsKey(deviceId)
                        && !args.getOrDefault("deceasedLastName", "").trim().isEmpty()
                        && !args.getOrDefault("deceasedFirstName", "").trim().isEmpty()
                        && !args.getOrDefault("imageBase64string", "").isEmpty();
                if (complete) {
                    Map<String, String> print = new LinkedHashMap<>(args);
                    print.put("method", method);
                    prints.add(print);
                }
                return String.valueOf(complete);
            }
            case "RequestRating":
                return String.valueOf(homes.containsKey(deviceId) && !ratings.containsKey(deviceId));
            case "SaveAppRating":
                ratings.put(deviceId, args.getOrDefault("ratingStatus", ""));
                return "true";
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    /** {"liveness": x}: x is the spread of the image's brightness, from 0 (flat) to 1. */
    private void liveness(HttpExchange exchange) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
        if (image == null) {
            reply(exchange, 400, "application/json", "{\"error\": \"not an image\"}");
            return;
        }
        double sum = 0;
        double squares = 0;
        int n = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                double luma = (0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff)) / 255.0;
                sum += luma;
                squares += luma * luma;
            }
        }
        double mean = sum / n;
        double score = Math.min(1.0, 2 * Math.sqrt(Math.max(0, squares / n - mean * mean)));
        reply(exchange, 200, "application/json", "{\"liveness\": " + score + "}");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Element firstElement(Node node) {
        Node child = node.getFirstChild();
        while (child != null && !(child instanceof Element)) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextElement(Node node) {
        Node next = node.getNextSibling();
        while (next != null && !(next instanceof Element)) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
