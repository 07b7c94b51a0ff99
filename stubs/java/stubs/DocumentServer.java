/*
 * Stand-in for the document server that Hola Mobile talks to (the real server can't be had here).
 * It answers the app's SOAP requests at /webservices/QuetzacoWebServices on 127.0.0.1 from the
 * users, workspaces, cabinets, folders and documents of a data folder (server.xml and the document
 * files beside it), and keeps sessions, locks and checked-in revisions in memory.
 *
 * Start: java stubs.DocumentServer PORT DATA_FOLDER
 */
package stubs;

import com.alrolio.dime.DimeGenerator;
import com.alrolio.dime.DimeParser;
import com.alrolio.dime.DimeRecord;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nu.xom.Builder;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.Nodes;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DocumentServer {
    public static final String PATH = "/webservices/QuetzacoWebServices";
    static final int ERROR_AUTHENTICATION = 1002;
    static final int ERROR_LOCKED = 2105;
    static final int ERROR_PERMISSIONS = 7;
    static final int ERROR_NO_PAGES = 1100;

    static class User {
        String id, login, password, first, last;
    }

    static class Node {
        String id, kind, name, workspace;
        Node parent;
        List<Node> children = new ArrayList<Node>();
        List<String> users = new ArrayList<String>();
        // documents only
        File file;
        String fileName, creator, owner, updater, created, updated, readers, lockedBy;
        int revision = 1;
        List<Element> properties = new ArrayList<Element>();
    }

    private final File dataDir;
    private final File storeDir;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    private final List<Node> workspaces = new ArrayList<Node>();
    private final Map<String, Element> references = new HashMap<String, Element>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private HttpServer server;
    private int nextId = 1;

    public DocumentServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        this.storeDir = Files.createTempDirectory("hola-server").toFile();
        Element root = new Builder().build(new File(dataDir, "server.xml")).getRootElement();
        for (Element e : each(root.getChildElements("user"))) {
            User user = new User();
            user.id = e.getAttributeValue("id");
            user.login = e.getAttributeValue("login");
            user.password = e.getAttributeValue("password");
            user.first = e.getAttributeValue("first");
            user.last = e.getAttributeValue("last");
            users.put(user.id, user);
        }
        for (Element e : each(root.getChildElements("reference"))) {
            references.put(e.getAttributeValue("id"), e);
        }
        for (Element e : each(root.getChildElements("workspace"))) {
            workspaces.add(load(e, null, e.getAttributeValue("id")));
        }
    }

    private Node load(Element e, Node parent, String workspace) {
        Node node = new Node();
        node.kind = e.getLocalName();
        node.id = e.getAttributeValue("id");
        node.name = e.getAttributeValue("name");
        node.parent = parent;
        node.workspace = workspace;
        if (e.getAttributeValue("users") != null) {
            for (String user : e.getAttributeValue("users").split(" ")) {
                node.users.add(user);
            }
        }
        if ("document".equals(node.kind)) {
            node.fileName = e.getAttributeValue("file");
            node.file = new File(dataDir, node.fileName);
            node.creator = e.getAttributeValue("creator");
            node.owner = e.getAttributeValue("owner");
            node.updater = e.getAttributeValue("updater");
            node.created = e.getAttributeValue("created");
            node.updated = e.getAttributeValue("updated");
            node.readers = e.getAttributeValue("readers");
            node.lockedBy = e.getAttributeValue("lockedBy");
            for (Element property : each(e.getChildElements("property"))) {
                node.properties.add(property);
            }
        }
        nodes.put(node.id, node);
        for (Element child : each(e.getChildElements())) {
            if (!"property".equals(child.getLocalName())) {
                node.children.add(load(child, node, workspace));
            }
        }
        return node;
    }

    private static List<Element> each(Elements elements) {
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < elements.size(); i++) {
            list.add(elements.get(i));
        }
        return list;
    }

    /**
     * Listens on 127.0.0.1 at the port (0 for a free one) and returns the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The document with this ID, for a caller that checks what a check-in stored.
     */
    public File documentFile(String id) {
        return nodes.get(id).file;
    }

    /**
     * The IDs of the documents in a folder with this name.
     */
    public List<String> documentsNamed(String folderId, String name) {
        List<String> ids = new ArrayList<String>();
        for (Node child : nodes.get(folderId).children) {
            if ("document".equals(child.kind) && child.name.equals(name)) {
                ids.add(child.id);
            }
        }
        return ids;
    }

    /** What a request asks for and what the answer carries. */
    static class Answer {
        int status;
        Element models = new Element("models");
        Element userSession;
        File file;
        String fileType;
        boolean dime;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        File upload = null;
        String envelope;
        if (contentType != null && contentType.startsWith("application/dime")) {
            DimeParser parser = new DimeParser(new ByteArrayInputStream(body));
            envelope = new String(parser.nextRecord().getPayload().readAllBytes(), StandardCharsets.UTF_8);
            if (parser.hasNext()) {
                upload = new File(storeDir, "upload-" + (nextId++));
                Files.write(upload.toPath(), parser.nextRecord().getPayload().readAllBytes());
            }
        } else {
            envelope = new String(body, StandardCharsets.UTF_8);
        }
        Answer answer = new Answer();
        try {
            Element soapBody = (Element) new Builder().build(envelope, null).query("//*[local-name()='Body']").get(0);
            Element op = soapBody.getChildElements().get(0);
            answer.dime = op.getLocalName().equals("checkOutDocument") || op.getLocalName().equals("downloadDocument") || op.getLocalName().equals("getDocumentPage");
            answer(op, upload, answer);
        } catch (Failure failure) {
            answer.status = 1;
            answer.file = null;
            answer.models = new Element("models");
            answer.models.appendChild(element("Error", element("iErrorCode", "" + failure.code)));
        } catch (Exception e) {
            e.printStackTrace();
            answer.status = 1;
            answer.file = null;
        }
        Element result = new Element("ResultData");
        result.appendChild(element("iStatus", "" + answer.status));
        result.appendChild(answer.models);
        if (answer.userSession != null) {
            result.appendChild(answer.userSession);
        }
        byte[] soap = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + result.toXML() + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (answer.dime) {
            DimeGenerator generator = new DimeGenerator(out);
            generator.addRecord(new DimeRecord(soap, DimeRecord.TypeNameFormat.URI, "http://schemas.xmlsoap.org/soap/envelope/", UUID.randomUUID().toString()), answer.file == null);
            if (answer.file != null) {
                byte[] data = Files.readAllBytes(answer.file.toPath());
                generator.addRecord(new DimeRecord(data, DimeRecord.TypeNameFormat.MEDIA_TYPE, answer.fileType, UUID.randomUUID().toString()), true);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/dime");
        } else {
            out.write(soap);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream os = exchange.getResponseBody()) {
            out.writeTo(os);
        }
    }

    private static String value(Element op, String xpath) {
        Nodes found = op.query(xpath);
        return found.size() == 0 ? null : found.get(0).getValue();
    }

    private static Element element(String name, Object... children) {
        Element element = new Element(name);
        for (Object child : children) {
            if (child instanceof Element) {
                element.appendChild((Element) child);
            } else if (child != null) {
                element.appendChild(child.toString());
            }
        }
        return element;
    }

    private void answer(Element op, File upload, Answer answer) throws Exception {
        String name = op.getLocalName();
        if (name.equals("login")) {
            for (User user : users.values()) {
                if (user.login.equals(value(op, "strLoginName")) && user.password.equals(value(op, "strPassword"))) {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, user.id);
                    answer.models.appendChild(element("User", element("strObjectId", user.id), element("strFirstName", user.first), element("strLastName", user.last)));
                    answer.userSession = element("userSession", element("Session", element("objectId", session)));
                    return;
                }
            }
            throw new Failure(ERROR_AUTHENTICATION);
        }
        String userId = value(op, name.equals("getSpacesForUser") ? "strObjectId" : "attribute[1]/attributeValues[1]/strObjectId");
        if (userId == null || !userId.equals(sessions.get(value(op, "objectId[1]")))) {
            throw new Failure(ERROR_AUTHENTICATION);
        }
        String documentId = value(op, "attribute[2]/attributeValues[1]/Document/strObjectId");
        Node document = documentId == null ? null : nodes.get(documentId);
        switch (name) {
            case "getSpacesForUser":
                for (Node workspace : workspaces) {
                    if (workspace.users.contains(userId)) {
                        answer.models.appendChild(element("space", element("strObjectId", workspace.id), element("strObjectName", workspace.name)));
                    }
                }
                break;
            case "listCabinets":
                for (Node cabinet : group(value(op, "attribute[2]/attributeValues[1]/strObjectId"), userId).children) {
                    answer.models.appendChild(element("Cabinet", element("strObjectId", cabinet.id), element("strObjectName", cabinet.name)));
                }
                break;
            case "getFoldersInCabinet": {
                Element list = element("list");
                for (Node folder : group(value(op, "attribute[2]/attributeValues[1]/Cabinet/strObjectId"), userId).children) {
                    list.appendChild(element("Folder", element("strObjectId", folder.id), element("strObjectName", folder.name)));
                }
                answer.models.appendChild(list);
                break;
            }
            case "getFolderItems":
                for (Node child : group(value(op, "attribute[2]/attributeValues[1]/strObjectId"), userId).children) {
                    answer.models.appendChild("folder".equals(child.kind)
                            ? element("Folder", element("strObjectId", child.id), element("strObjectName", child.name))
                            : documentElement(child, userId, child.file.length()));
                }
                break;
            case "isDocumentLocked":
                answer.models.appendChild(element("Document", element("strObjectId", readable(document, userId).id),
                        element("iLockStatus", document.lockedBy == null ? "0" : document.lockedBy.equals(userId) ? "3" : "1")));
                break;
            case "lockDocument":
            case "unlockDocument":
                if (readable(document, userId).lockedBy != null && !document.lockedBy.equals(userId)) {
                    throw new Failure(ERROR_LOCKED);
                }
                document.lockedBy = name.equals("lockDocument") ? userId : null;
                answer.models.appendChild(documentElement(document, userId, document.file.length()));
                break;
            case "checkDocumentPermission":
                answer.models.appendChild(documentElement(readable(document, userId), userId, document.file.length()));
                break;
            case "checkOutDocument":
            case "downloadDocument":
                if (name.equals("checkOutDocument") && readable(document, userId).lockedBy != null && !document.lockedBy.equals(userId)) {
                    throw new Failure(ERROR_LOCKED);
                }
                answer.models.appendChild(documentElement(readable(document, userId), userId, document.file.length()));
                answer.file = document.file;
                answer.fileType = mimeType(document.fileName);
                break;
            case "viewDocumentDetails":
                answer.models.appendChild(details(readable(document, userId), userId));
                break;
            case "getReferenceDataItem": {
                Element reference = references.get(value(op, "attribute[2]/attributeValues[1]/strObjectId"));
                if (reference == null) {
                    throw new Failure(2);
                }
                for (Element item : each(reference.getChildElements("item"))) {
                    answer.models.appendChild(element("ReferenceDataItem", element("strObjectId", item.getAttributeValue("id")), element("strDescription", item.getAttributeValue("description"))));
                }
                break;
            }
            case "getDocumentPage":
                page(readable(document, userId), Integer.parseInt(value(op, "attribute[3]/attributeValues[1]").trim()), answer);
                break;
            case "searchDMS":
                search(op, userId, answer);
                break;
            case "checkInDocument":
                checkIn(op, userId, document, upload, answer);
                break;
            default:
                throw new Failure(2);
        }
    }

    /** A workspace, cabinet or folder that the user may see. */
    private Node group(String id, String userId) throws Failure {
        Node node = id == null ? null : nodes.get(id);
        if (node == null || "document".equals(node.kind)) {
            throw new Failure(2);
        }
        Node workspace = nodes.get(node.workspace);
        if (!workspace.users.contains(userId)) {
            throw new Failure(ERROR_PERMISSIONS);
        }
        return node;
    }

    /** A document that the data opens to the user. */
    private Node readable(Node document, String userId) throws Failure {
        if (document == null || !"document".equals(document.kind)) {
            throw new Failure(2);
        }
        group(document.workspace, userId);
        if (document.readers != null && !(" " + document.readers + " ").contains(" " + userId + " ")) {
            throw new Failure(ERROR_PERMISSIONS);
        }
        return document;
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    private static String mimeType(String fileName) {
        switch (extension(fileName).toLowerCase(Locale.ROOT)) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "txt": return "text/plain";
            default: return "application/octet-stream";
        }
    }

    private Element documentElement(Node document, String userId, long size) {
        return element("Document",
                element("strObjectId", document.id),
                element("strObjectName", document.name),
                element("iLockStatus", document.lockedBy == null ? "0" : document.lockedBy.equals(userId) ? "3" : "2"),
                element("parentModel", element("strObjectId", document.parent.id)),
                element("currentRevision",
                        element("strFileName", document.fileName),
                        element("strExtension", extension(document.fileName)),
                        element("iSize", "" + size),
                        element("iRevision", "" + document.revision)));
    }

    private Element person(String name, String userId) {
        User user = users.get(userId);
        return element(name, element("strObjectId", user.id), element("strFirstName", user.first), element("strLastName", user.last), element("strFlavorType", "User"));
    }

    private Element details(Node document, String userId) {
        Element element = documentElement(document, userId, document.file.length());
        element.appendChild(person("createdBy", document.creator));
        element.appendChild(person("updatedBy", document.updater));
        element.appendChild(person("owner", document.owner));
        element.appendChild(element("strCurl", "http://127.0.0.1:" + server.getAddress().getPort() + "/documents/" + document.id));
        element.appendChild(element("dtCreateDate", document.created));
        element.appendChild(element("dtUpdateDate", document.updated));
        Element properties = element("docProps");
        for (Element property : document.properties) {
            properties.appendChild(element("BaseProperty",
                    element("strObjectId", property.getAttributeValue("id")),
                    element("strObjectName", property.getAttributeValue("name")),
                    element("value", property.getAttributeValue("value")),
                    element("dataType", property.getAttributeValue("type")),
                    element("refDataGuid", property.getAttributeValue("ref"))));
        }
        element.appendChild(element("baseType", properties));
        return element;
    }

    /** Renders a PDF page to PNG; other types have no pages. */
    private void page(Node document, int page, Answer answer) throws Exception {
        if (!"pdf".equalsIgnoreCase(extension(document.fileName))) {
            throw new Failure(ERROR_NO_PAGES);
        }
        try (PDDocument pdf = Loader.loadPDF(document.file)) {
            if (page < 0 || page >= pdf.getNumberOfPages()) {
                throw new Failure(2);
            }
            File png = new File(storeDir, document.id + "-page" + page + ".png");
            ImageIO.write(new PDFRenderer(pdf).renderImageWithDPI(page, 72), "png", png);
            answer.models.appendChild(element("int", "" + pdf.getNumberOfPages()));
            answer.file = png;
            answer.fileType = "image/png";
        }
    }

    private static String text(Node document) throws IOException {
        switch (extension(document.fileName).toLowerCase(Locale.ROOT)) {
            case "pdf":
                try (PDDocument pdf = Loader.loadPDF(document.file)) {
                    return new PDFTextStripper().getText(pdf);
                }
            case "txt":
                return new String(Files.readAllBytes(document.file.toPath()), StandardCharsets.UTF_8);
            default:
                return "";
        }
    }

    /** By name in the "title" scope; by name, file name and text content in the other. */
    private void search(Element op, String userId, Answer answer) throws Exception {
        String lookFor = value(op, "attribute[2]/attributeValues[1]/LookFor").toLowerCase(Locale.ROOT);
        String parentId = value(op, "attribute[2]/attributeValues[1]/strParentId");
        Node within = group(parentId == null || parentId.isEmpty() ? value(op, "attribute[2]/attributeValues[1]/SpaceScopeIds") : parentId, userId);
        boolean titleOnly = "title".equals(value(op, "attribute[2]/attributeValues[1]/Within"));
        List<Node> pending = new ArrayList<Node>(within.children);
        while (!pending.isEmpty()) {
            Node node = pending.remove(0);
            pending.addAll(node.children);
            if (!"document".equals(node.kind)) {
                continue;
            }
            boolean found = node.name.toLowerCase(Locale.ROOT).contains(lookFor)
                    || !titleOnly && (node.fileName.toLowerCase(Locale.ROOT).contains(lookFor) || text(node).toLowerCase(Locale.ROOT).contains(lookFor));
            if (found) {
                // search results give the size in kilobytes
                answer.models.appendChild(documentElement(node, userId, (node.file.length() + 1023) / 1024));
            }
        }
    }

    /** Stores the upload as a new revision of a document, or as a new document in a folder. */
    private void checkIn(Element op, String userId, Node document, File upload, Answer answer) throws Exception {
        if (upload == null) {
            throw new Failure(2);
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        if (document == null) {
            Node folder = group(value(op, "attribute[3]/attributeValues[1]/strObjectId"), userId);
            if (!"folder".equals(folder.kind)) {
                throw new Failure(2);
            }
            document = new Node();
            document.kind = "document";
            document.id = "doc-" + UUID.randomUUID();
            document.name = value(op, "attribute[2]/attributeValues[1]/Document/strObjectName");
            document.fileName = value(op, "attribute[2]/attributeValues[1]/Document/strShortName");
            document.parent = folder;
            document.workspace = folder.workspace;
            document.creator = document.owner = userId;
            document.created = now;
            document.revision = 0;
            folder.children.add(document);
            nodes.put(document.id, document);
        } else if (readable(document, userId).lockedBy != null && !document.lockedBy.equals(userId)) {
            throw new Failure(ERROR_LOCKED);
        }
        document.revision++;
        document.file = new File(storeDir, document.id + "-r" + document.revision + "." + extension(document.fileName));
        Files.move(upload.toPath(), document.file.toPath());
        document.updater = userId;
        document.updated = now;
        answer.models.appendChild(documentElement(document, userId, document.file.length()));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs.DocumentServer PORT DATA_FOLDER");
            System.exit(2);
        }
        int port = new DocumentServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("Document server stand-in at http://127.0.0.1:" + port + PATH);
    }
}
