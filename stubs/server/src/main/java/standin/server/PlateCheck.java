/*
 * Stand-in for the SOAP plate check service (POST maimobile/api/platecheck/Service.svc?singleWsdl):
 * reads <matricula> from the app's Consulta envelope and answers a ConsultaResponse whose
 * ConsultaResult carries an escaped <root> document, looked up in the plates seed table.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class PlateCheck {

    /** Seed rows keyed by normalised plate. */
    private final Map<String, JsonObject> plates = new LinkedHashMap<>();

    PlateCheck() {
        for (JsonElement e : Json.resource("plates.json").getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            plates.put(normalise(row.get("matricula").getAsString()), row);
        }
    }

    /** Upper case, letters and digits only: "12-ab-34", "12 AB 34" and "12AB34" are the same plate. */
    static String normalise(String plate) {
        return plate.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }

    Http.Response handle(Http.Request req) {
        if (!req.method.equals("POST")) {
            return Http.Response.text(405, "Use POST with a SOAP envelope");
        }
        String plate = readPlate(req.body);
        if (plate == null) {
            return Http.Response.xml(400, fault("Pedido SOAP inválido: falta o elemento matricula"));
        }
        StringBuilder root = new StringBuilder("<root><responde>1</responde>");
        JsonObject row = plates.get(normalise(plate));
        if (row != null) {
            root.append("<sucesso>1</sucesso>");
            element(root, "matricula", row.get("matricula").getAsString());
            for (String key : new String[]{"morada", "concelho", "parque", "horario", "informacaoroubo"}) {
                element(root, key, row.get(key).getAsString());
            }
        } else {
            root.append("<sucesso>0</sucesso>");
            element(root, "matricula", plate.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9 -]", "").trim());
            element(root, "erro", normalise(plate).isEmpty() ? "Matrícula inválida" : "Matrícula não encontrada");
        }
        root.append("</root>");
        return Http.Response.xml(200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<ConsultaResponse xmlns=\"http://tempuri.org/\"><ConsultaResult>" + escape(root.toString())
                + "</ConsultaResult></ConsultaResponse></s:Body></s:Envelope>");
    }

    /** The text of the first element named matricula (any namespace prefix), or null. */
    private static String readPlate(String body) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            NodeList found = doc.getElementsByTagNameNS("*", "matricula");
            if (found.getLength() == 0) {
                // The app writes "ns1:matricula" as a literal name; without a declared prefix the
                // local name may not split, so fall back to the qualified name.
                found = doc.getElementsByTagName("ns1:matricula");
            }
            return found.getLength() == 0 ? null : found.item(0).getTextContent().trim();
        } catch (Exception e) {
            return null;
        }
    }

    /** Appends <name>text</name>; the seed values hold no markup characters, so this stays one level deep. */
    private static void element(StringBuilder sb, String name, String text) {
        sb.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String fault(String text) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><s:Fault>"
                + "<faultcode>s:Client</faultcode><faultstring>" + escape(text) + "</faultstring>"
                + "</s:Fault></s:Body></s:Envelope>";
    }
}
