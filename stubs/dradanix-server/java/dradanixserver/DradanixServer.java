/*
 * Stand-in for the DradaNix server, written from the client's calls (client_server.ANprotocol,
 * dradanix.ANclient). It answers every request of ANprotocol over TCP with the client's own SReqObj
 * frames, one thread per connection and no idle time-out.
 * Start: DradanixServer <dataFolder> [port] (port 5620 by default).
 *
 * Data folder layout:
 * users.cfg      one user a line: id | password | permission | allowed topics | e-mail | company | logo
 *                (permission 1 = may change statuses; allowed topics: 1 order, 2 workflow, 4 tree
 *                folder; '#' starts a comment). CHANGE_PASSWORD rewrites the user's line.
 * logos/         the users' logo files, copied into the destDir of GET_USERINFOS
 * topics/<name>/  one folder per topic; a tree folder's name 'a/b' is the folder topics/a/b,
 *                and its node 'a' is topics/a
 *   topic.cfg    descriptor (java.util.Properties):
 *                  type = order | workflow | tree, description, property (1 = upload allowed),
 *                  cc, bcc, displayMode (0 PDF viewer, 1 colour proof), solbevio (true/false),
 *                  number, multiuser, company, variantType, master,
 *                  users = comma list of the user ids who see it (none = everyone),
 *                  page.<id> = <form> <page> <one-up>   (orders; default: 1, position + 1, 1),
 *                  booklet.<id> = <file, e.g. booklets/form1.pdf> <form> <pages, e.g. 1-4>,
 *                  statusText.<status> = text replacing the status label
 *   <id>.pdf, <id>.jpg|.jpeg|.png|.gif   the items: one item per base name, its document (any
 *                non-image file, else the image) and its image; uploads add or replace files here;
 *                sub-folders (booklets, deeper tree nodes) hold no items of this topic
 *   state.cfg    written by the server (java.util.Properties): status.<id>, anno.<id>,
 *                anno2.<left>/<right>, bookletStatus.<id>, download.<booklet>.<user>,
 *                history.<n> = seconds|user|action|success|name
 * Images are rendered at 10 pixels per cm; the colour-proof channels are C, M, Y and K.
 */

package dradanixserver;

import base.BITSET;

import client_server.ANprotocol;
import client_server.SReqObj;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class DradanixServer {

    public static final int DEFAULT_PORT = ANprotocol.DEFAULT_PORT;

    private static final String ENCODING = ANprotocol.DEFAULT_ENCODING;

    private static final String TOPIC_FILE = "topic.cfg";

    private static final String STATE_FILE = "state.cfg";

    private static final List<String> TYPES = Arrays.asList("order", "workflow", "tree");

    private static final int PIXELS_PER_CM = 10;

    private static final int OVERVIEW_SIZE = 160;

    private static final int CANNOT_FETCH_FILE = ANprotocol.ANExitCode_cannotFetchFile;

    private final File dataDir;

    private final File topicsDir;

    private ServerSocket serverSocket;

    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    /** A refused request: its exit code and message go into the reply. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** State of one connection. */
    private static class Connection {
        String sessionId = "";
        String hostName = "";
        String user = "";
        ICC_Profile profile = null;
    }

    /** An item of a topic: the files that share one base name. */
    private static class Item {
        String id;
        File document;
        File image;
    }

    public DradanixServer(File dataDir) {
        this.dataDir = dataDir;
        this.topicsDir = new File(dataDir, "topics");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: DradanixServer <dataFolder> [port]");
            System.exit(2);
        }
        DradanixServer server = new DradanixServer(new File(args[0]));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT);
        System.out.println("DradaNix server stand-in listening on localhost:" + port + " over "
                + server.dataDir.getAbsolutePath());
        Thread.currentThread().join();
    }

    /** Listens on localhost (port 0 = a free one) and returns the port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptConnections, "dradanix-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    /** Closes the listening socket and every open connection. */
    public void stop() throws IOException {
        serverSocket.close();
        for (Socket socket : connections) {
            socket.close();
        }
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                connections.add(socket);
                Thread worker = new Thread(() -> serve(socket), "dradanix-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        Connection connection = new Connection();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            SReqObj request = new SReqObj(ENCODING);
            while (request.receive(in)) {
                SReqObj reply = new SReqObj(ENCODING);
                try {
                    synchronized (this) {
                        handle(connection, request, reply);
                    }
                } catch (Refusal e) {
                    reply = refusal(e.code, e.getMessage());
                } catch (IOException | RuntimeException e) {
                    reply = refusal(1, request.getStringElement(0) + " failed: " + e);
                }
                if (request.getBoolElement(2) && !reply.send(out)) {
                    break;
                }
            }
        } catch (IOException e) {
            // connection lost
        } finally {
            connections.remove(socket);
        }
    }

    private static SReqObj refusal(int code, String msg) {
        SReqObj reply = new SReqObj(ENCODING);
        reply.setExitCode(code);
        reply.setExitMsg(msg);
        return reply;
    }

    private void handle(Connection c, SReqObj r, SReqObj reply) throws Refusal, IOException {
        String name = r.getStringElement(0);
        switch (name == null ? "" : name) {
        case "CLIENTID":
            c.sessionId = text(r, 3);
            break;
        case "SET_HOSTNAME":
            c.hostName = text(r, 3);
            break;
        case "SET_USERNAME":
            c.user = user(text(r, 3))[0];
            break;
        case "CHECK_PASSWORD":
            String[] u = user(text(r, 3));
            if (!u[1].equals(password(r, 4))) {
                throw new Refusal(1, "wrong user or password");
            }
            c.user = u[0];
            reply.setIntElement(number(u[2], 0));
            break;
        case "CHANGE_PASSWORD":
            changePassword(text(r, 3), password(r, 4), text(r, 5));
            break;
        case "GET_TOPICLIST":
            topicList(user(text(r, 3)), r.getIntElement(4), reply);
            break;
        case "GET_TOPICITEMS":
            topicItems(text(r, 3), reply);
            break;
        case "GET_PAGEINFOS":
            pageInfos(text(r, 3), r.getElement(4), reply);
            break;
        case "COPY_ITEM":
            Item item = item(topicDir(text(r, 3)), text(r, 5));
            reply.setStringElement(copy(item.document, new File(text(r, 6), item.document.getName())));
            break;
        case "COPY_DOUBLEITEM":
            reply.setStringElement(copyDoubleItem(topicDir(text(r, 3)), text(r, 5), text(r, 6), text(r, 7)));
            break;
        case "COPY_PROFILEDITEM":
            copyProfiled(c, text(r, 3), text(r, 5), null, text(r, 6), r.getIntElement(7), reply);
            break;
        case "COPY_PROFILEDDOUBLEITEM":
            copyProfiled(c, text(r, 3), text(r, 5), text(r, 6), text(r, 7), r.getIntElement(8), reply);
            break;
        case "SET_DISPLAYPROFILE":
            c.profile = displayProfile(text(r, 3));
            break;
        case "SET_ITEMANNOTATIONS":
            setState(topicDir(text(r, 3)), "anno." + item(topicDir(text(r, 3)), text(r, 5)).id, text(r, 6));
            break;
        case "SET_DOUBLEITEMANNOTATIONS":
            setState(topicDir(text(r, 3)), "anno2." + text(r, 5) + "/" + text(r, 6), text(r, 7));
            break;
        case "SET_ITEMSTATUS":
            setStatus(c, text(r, 3), r.getIntElement(4), r.getElement(5), "status.");
            break;
        case "SET_BOOKLETSTATUS":
            setStatus(c, text(r, 3), r.getIntElement(4), r.getElement(5), "bookletStatus.");
            break;
        case "COPY_TOPICOVWIMAGES":
            overviewImages(text(r, 3), r.getElement(5), text(r, 6), reply);
            break;
        case "GET_USERINFOS":
            userInfos(user(text(r, 3)), text(r, 4), reply);
            break;
        case "GET_STATUSDESCRIPTIONS":
            statusDescriptions(text(r, 3), reply);
            break;
        case "INFORM_FILES_UPLOADED":
            filesUploaded(c, text(r, 3), r.getElement(5));
            break;
        case "GET_TOPICHISTORY":
            BITSET mask = r.getBitSetElement(5);
            topicHistory(text(r, 3), mask == null ? 0 : mask.toInt(), reply);
            break;
        case "GET_TOPICBOOKLETS":
            booklets(c, text(r, 3), reply);
            break;
        case "COPY_BOOKLET":
            reply.setStringElement(copyBooklet(c, text(r, 3), text(r, 5), text(r, 6)));
            break;
        case "GET_ITEMPIXELCOLOR":
            pixelColor(text(r, 3), text(r, 5), r.getIntElement(6), r.getIntElement(7), r.getIntElement(8), reply);
            break;
        default:
            throw new Refusal(1, "unknown request " + name);
        }
    }

    // ---------------------------------------------------------------- request parameters

    private static String text(SReqObj r, int i) {
        String s = r.getStringElement(i);
        return s == null ? "" : s;
    }

    /** An empty password arrives as the two characters "". */
    private static String password(SReqObj r, int i) {
        String s = text(r, i);
        return s.equals("\"\"") ? "" : s;
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return otherwise;
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    // ---------------------------------------------------------------- users

    private File usersFile() {
        return new File(dataDir, "users.cfg");
    }

    /** The user's fields: id, password, permission, allowed topics, e-mail, company, logo. */
    private String[] user(String id) throws Refusal, IOException {
        for (String line : Files.readAllLines(usersFile().toPath(), StandardCharsets.UTF_8)) {
            String[] fields = userFields(line);
            if (fields != null && fields[0].equals(id)) {
                return fields;
            }
        }
        throw new Refusal(1, "unknown user " + id);
    }

    private static String[] userFields(String line) {
        if (line.trim().isEmpty() || line.trim().startsWith("#")) {
            return null;
        }
        String[] fields = Arrays.copyOf(line.split("\\|", -1), 7);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i] == null ? "" : fields[i].trim();
        }
        return fields;
    }

    private void changePassword(String id, String oldPassword, String newPassword) throws Refusal, IOException {
        if (!user(id)[1].equals(oldPassword)) {
            throw new Refusal(1, "wrong user or password");
        }
        if (newPassword.length() < 5 || newPassword.contains("|")) {
            throw new Refusal(1, "the new password needs at least 5 characters and no '|'");
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(usersFile().toPath(), StandardCharsets.UTF_8)) {
            String[] fields = userFields(line);
            if (fields != null && fields[0].equals(id)) {
                fields[1] = newPassword;
                line = String.join(" | ", fields).trim();
            }
            lines.add(line);
        }
        Files.write(usersFile().toPath(), lines, StandardCharsets.UTF_8);
    }

    private void userInfos(String[] u, String destDir, SReqObj reply) throws IOException {
        String logo = u[6];
        if (!logo.isEmpty()) {
            logo = copy(new File(new File(dataDir, "logos"), logo), new File(destDir, logo));
        }
        reply.setIntElement(number(u[2], 0));
        reply.setStringElement(u[4]);
        reply.setStringElement(u[5]);
        reply.setStringElement(logo);
        reply.setIntElement(number(u[3], 1));
        reply.setBoolElement(true);
        reply.setBoolElement(true);
        reply.setStringElement("");
    }

    // ---------------------------------------------------------------- topics and state

    private File topicDir(String name) throws Refusal {
        File dir = new File(topicsDir, name);
        if (Arrays.asList(name.split("/")).contains("..") || !dir.isDirectory()) {
            throw new Refusal(1, "unknown topic " + name);
        }
        return dir;
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            }
        }
        return p;
    }

    private static void setState(File dir, String key, String value) throws IOException {
        Properties state = load(new File(dir, STATE_FILE));
        state.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(new File(dir, STATE_FILE))) {
            state.store(out, "state kept by the DradaNix server stand-in");
        }
    }

    private static void addHistory(File dir, Connection c, int action, String name) throws IOException {
        int n = 0;
        Properties state = load(new File(dir, STATE_FILE));
        while (state.containsKey("history." + n)) {
            n++;
        }
        setState(dir, "history." + n, now() + "|" + c.user + "|" + action + "|true|" + name);
    }

    private void topicList(String[] u, int type, SReqObj reply) throws IOException {
        List<Path> descriptors;
        try (Stream<Path> files = Files.walk(topicsDir.toPath())) {
            descriptors = files.filter(p -> p.getFileName().toString().equals(TOPIC_FILE)).sorted()
                    .collect(Collectors.toList());
        }
        for (Path descriptor : descriptors) {
            Properties cfg = load(descriptor.toFile());
            String users = cfg.getProperty("users", "").trim();
            if (TYPES.indexOf(cfg.getProperty("type", "").trim()) != type
                    || !users.isEmpty() && !Arrays.asList(users.split("\\s*,\\s*")).contains(u[0])) {
                continue;
            }
            SReqObj record = new SReqObj(ENCODING);
            record.setStringElement(topicsDir.toPath().relativize(descriptor.getParent()).toString()
                    .replace(File.separatorChar, '/'));
            record.setStringElement(cfg.getProperty("description", ""));
            record.setIntElement(number(cfg.getProperty("property"), 0));
            record.setStringElement(cfg.getProperty("cc", ""));
            record.setStringElement(cfg.getProperty("bcc", ""));
            record.setBoolElement(cfg.stringPropertyNames().stream().anyMatch(k -> k.startsWith("booklet.")));
            record.setIntElement(number(cfg.getProperty("variantType"), 0));
            record.setStringElement(cfg.getProperty("master", ""));
            record.setBoolElement(Boolean.parseBoolean(cfg.getProperty("solbevio", "false").trim()));
            record.setStringElement(cfg.getProperty("company", ""));
            record.setIntElement(number(cfg.getProperty("displayMode"), 0));
            record.setStringElement(cfg.getProperty("number", ""));
            record.setStringElement(cfg.getProperty("multiuser", ""));
            reply.setElement(record);
        }
    }

    private static boolean isImage(String fileName) {
        return fileName.toLowerCase().matches(".*\\.(jpe?g|png|gif)");
    }

    /** The topic's items, ordered by id. */
    private static List<Item> items(File dir) {
        File[] files = dir.listFiles(File::isFile);
        Arrays.sort(files);
        Map<String, Item> items = new LinkedHashMap<>();
        for (File f : files) {
            String fileName = f.getName();
            if (fileName.equals(TOPIC_FILE) || fileName.equals(STATE_FILE) || fileName.startsWith(".")) {
                continue;
            }
            int dot = fileName.lastIndexOf('.');
            Item item = items.computeIfAbsent(dot > 0 ? fileName.substring(0, dot) : fileName, k -> new Item());
            item.id = dot > 0 ? fileName.substring(0, dot) : fileName;
            if (!isImage(fileName)) {
                item.document = f;
            } else if (item.image == null) {
                item.image = f;
            }
        }
        for (Item item : items.values()) {
            if (item.document == null) {
                item.document = item.image;
            }
        }
        return new ArrayList<>(items.values());
    }

    private static Item item(File dir, String id) throws Refusal {
        for (Item item : items(dir)) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        throw new Refusal(CANNOT_FETCH_FILE, "no item " + id + " in " + dir.getName());
    }

    /** The item, or null for the ids that stand for no page ("" and "&lt;blank&gt;"). */
    private static Item itemOrNone(File dir, String id) throws Refusal {
        return id.isEmpty() || id.equals("<blank>") ? null : item(dir, id);
    }

    private void topicItems(String topic, SReqObj reply) throws Refusal, IOException {
        File dir = topicDir(topic);
        Properties state = load(new File(dir, STATE_FILE));
        SReqObj list = new SReqObj(ENCODING);
        for (Item item : items(dir)) {
            String annotations = state.getProperty("anno." + item.id, "");
            SReqObj record = new SReqObj(ENCODING);
            record.setStringElement(item.id);
            record.setStringElement(item.document.getName());
            record.setIntElement(number(state.getProperty("status." + item.id), 0));
            record.setIntElement(1);
            record.setBoolElement(true);
            record.setIntElement(annotations.trim().matches("|\\[\\s*\\]") ? 0 : 1);
            list.setElement(record);
        }
        reply.setElement(list);
    }

    private void pageInfos(String topic, SReqObj ids, SReqObj reply) throws Refusal, IOException {
        File dir = topicDir(topic);
        Properties cfg = load(new File(dir, TOPIC_FILE));
        List<String> all = items(dir).stream().map(i -> i.id).collect(Collectors.toList());
        for (int i = 0; ids != null && i < ids.getArrayLen(); i++) {
            String id = text(ids, i);
            int position = all.indexOf(id);
            String[] info = cfg.getProperty("page." + id, "1 " + (position < 0 ? -1 : position + 1) + " 1")
                    .trim().split("\\s+");
            SReqObj record = new SReqObj(ENCODING);
            for (int k = 0; k < 3; k++) {
                record.setIntElement(number(k < info.length ? info[k] : "", -1));
            }
            reply.setElement(record);
        }
    }

    private void statusDescriptions(String topic, SReqObj reply) throws Refusal, IOException {
        Properties cfg = load(new File(topicDir(topic), TOPIC_FILE));
        SReqObj list = new SReqObj(ENCODING);
        for (int status = 0; status < 4; status++) {
            list.setStringElement(cfg.getProperty("statusText." + status, ""));
        }
        reply.setElement(list);
    }

    private void setStatus(Connection c, String topic, int type, SReqObj changes, String prefix)
            throws Refusal, IOException {
        File dir = topicDir(topic);
        for (int i = 0; changes != null && i < changes.getArrayLen(); i++) {
            SReqObj change = changes.getElement(i);
            String id = text(change, 0);
            int status = change.getIntElement(1);
            if (status < 0 || status > (type == ANprotocol.I2K_ORDER_TOPIC ? 3 : 2)) {
                throw new Refusal(1, "status " + status + " not allowed for " + id);
            }
            if (prefix.equals("status.")) {
                item(dir, id);
            }
            setState(dir, prefix + id, Integer.toString(status));
            if (prefix.equals("status.") && (status == 1 || status == 2)) {
                addHistory(dir, c, status, id);
            }
        }
    }

    private void topicHistory(String topic, int mask, SReqObj reply) throws Refusal, IOException {
        Properties state = load(new File(topicDir(topic), STATE_FILE));
        SReqObj list = new SReqObj(ENCODING);
        for (int n = 0; state.containsKey("history." + n); n++) {
            String[] entry = state.getProperty("history." + n).split("\\|", 5);
            int action = number(entry[2], ANprotocol.UNKNOWN_ACT);
            if ((mask & (1 << action)) != 0) {
                SReqObj record = new SReqObj(ENCODING);
                record.setIntElement(number(entry[0], 0));
                record.setStringElement(entry[1]);
                record.setStringElement(entry[4]);
                record.setIntElement(action);
                record.setBoolElement(Boolean.parseBoolean(entry[3]));
                list.setElement(record);
            }
        }
        reply.setElement(list);
    }

    /** Copies each uploaded file into the topic; a file already there with the same content is skipped. */
    private void filesUploaded(Connection c, String topic, SReqObj paths) throws Refusal, IOException {
        File dir = topicDir(topic);
        for (int i = 0; paths != null && i < paths.getArrayLen(); i++) {
            File source = new File(text(paths, i));
            File target = new File(dir, source.getName());
            if (!source.isFile() || target.getName().equals(TOPIC_FILE) || target.getName().equals(STATE_FILE)) {
                throw new Refusal(CANNOT_FETCH_FILE, "cannot take over the upload " + source);
            }
            if (target.isFile() && Files.mismatch(source.toPath(), target.toPath()) == -1) {
                continue;
            }
            copy(source, target);
            addHistory(dir, c, ANprotocol.UPLOAD_ACT, target.getName());
        }
    }

    // ---------------------------------------------------------------- booklets

    private void booklets(Connection c, String topic, SReqObj reply) throws Refusal, IOException {
        File dir = topicDir(topic);
        Properties cfg = load(new File(dir, TOPIC_FILE));
        Properties state = load(new File(dir, STATE_FILE));
        SReqObj list = new SReqObj(ENCODING);
        for (String key : new TreeSet<>(cfg.stringPropertyNames())) {
            if (key.startsWith("booklet.")) {
                String id = key.substring(8);
                String[] booklet = cfg.getProperty(key).trim().split("\\s+");
                SReqObj record = new SReqObj(ENCODING);
                record.setStringElement(id);
                record.setStringElement(new File(booklet[0]).getName());
                record.setIntElement(number(booklet.length > 1 ? booklet[1] : "", 0));
                record.setStringElement(booklet.length > 2 ? booklet[2] : "");
                record.setIntElement((int) (new File(dir, booklet[0]).lastModified() / 1000));
                record.setIntElement(number(state.getProperty("download." + id + "." + c.user), -1));
                list.setElement(record);
            }
        }
        reply.setElement(list);
    }

    private String copyBooklet(Connection c, String topic, String id, String destDir) throws Refusal, IOException {
        File dir = topicDir(topic);
        String booklet = load(new File(dir, TOPIC_FILE)).getProperty("booklet." + id);
        if (booklet == null) {
            throw new Refusal(CANNOT_FETCH_FILE, "no booklet " + id);
        }
        File file = new File(dir, booklet.trim().split("\\s+")[0]);
        String name = copy(file, new File(destDir, file.getName()));
        setState(dir, "download." + id + "." + c.user, Long.toString(file.lastModified() / 1000));
        return name;
    }

    // ---------------------------------------------------------------- files and images

    /** Copies source to target (creating its folder) and answers the target's file name. */
    private static String copy(File source, File target) throws IOException {
        target.getParentFile().mkdirs();
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getName();
    }

    private static String plain(String s) {
        return s.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private static BufferedImage image(Item item) throws Refusal, IOException {
        BufferedImage image = item.image == null ? null : ImageIO.read(item.image);
        if (image == null) {
            throw new Refusal(CANNOT_FETCH_FILE, "no image for item " + item.id);
        }
        return image;
    }

    /** The image drawn on white at the given size, as plain RGB. */
    private static BufferedImage scaled(BufferedImage source, int width, int height) {
        BufferedImage out = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, out.getWidth(), out.getHeight());
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (source != null) {
            g.drawImage(source, 0, 0, out.getWidth(), out.getHeight(), null);
        }
        g.dispose();
        return out;
    }

    private static void writeJpeg(BufferedImage image, File file) throws IOException {
        file.getParentFile().mkdirs();
        if (!ImageIO.write(image, "jpg", file)) {
            throw new IOException("no JPEG writer");
        }
    }

    private void overviewImages(String topic, SReqObj ids, String destDir, SReqObj reply) throws Refusal, IOException {
        File dir = topicDir(topic);
        for (int i = 0; ids != null && i < ids.getArrayLen(); i++) {
            String name = "";
            try {
                BufferedImage image = image(item(dir, text(ids, i)));
                double factor = (double) OVERVIEW_SIZE / Math.max(image.getWidth(), image.getHeight());
                name = "ovw-" + plain(topic) + "-" + plain(text(ids, i)) + ".jpg";
                writeJpeg(scaled(image, (int) Math.round(image.getWidth() * factor),
                        (int) Math.round(image.getHeight() * factor)), new File(destDir, name));
            } catch (Refusal e) {
                name = "";
            }
            reply.setStringElement(name);
        }
    }

    /** Both pages side by side at the same height; a missing page is white at the other's size. */
    private static BufferedImage spread(BufferedImage left, BufferedImage right) {
        BufferedImage[] pages = { left, right };
        BufferedImage model = left == null ? right : left;
        int[] widths = new int[2];
        for (int side = 0; side < 2; side++) {
            BufferedImage shown = pages[side] == null ? model : pages[side];
            widths[side] = shown.getWidth() * model.getHeight() / shown.getHeight();
        }
        BufferedImage out = scaled(null, widths[0] + widths[1], model.getHeight());
        Graphics2D g = out.createGraphics();
        for (int side = 0; side < 2; side++) {
            if (pages[side] != null) {
                g.drawImage(pages[side], side * widths[0], 0, widths[side], model.getHeight(), null);
            }
        }
        g.dispose();
        return out;
    }

    /** COPY_DOUBLEITEM: a one-page PDF showing both pages' images side by side. */
    private String copyDoubleItem(File dir, String leftId, String rightId, String destDir) throws Refusal, IOException {
        Item left = itemOrNone(dir, leftId);
        Item right = itemOrNone(dir, rightId);
        if (left == null && right == null) {
            throw new Refusal(CANNOT_FETCH_FILE, "no page for the spread");
        }
        BufferedImage[] pages = { left == null ? null : image(left), right == null ? null : image(right) };
        String name = "spread-" + plain(left == null ? "blank" : left.id) + "-" + plain(right == null ? "blank" : right.id) + ".pdf";
        File target = new File(destDir, name);
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), spreadPdf(pages));
        return name;
    }

    /** A minimal PDF: one A4-high page with the images (JPEG, DCTDecode) next to each other. */
    private static byte[] spreadPdf(BufferedImage[] pages) throws IOException {
        BufferedImage model = pages[0] == null ? pages[1] : pages[0];
        double height = 842;
        StringBuilder content = new StringBuilder();
        StringBuilder xobjects = new StringBuilder();
        List<byte[]> images = new ArrayList<>();
        List<String> heads = new ArrayList<>();
        double x = 0;
        for (BufferedImage page : pages) {
            BufferedImage shown = page == null ? model : page;
            double width = height * shown.getWidth() / shown.getHeight();
            if (page != null) {
                int n = 5 + images.size();
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(scaled(page, page.getWidth(), page.getHeight()), "jpg", jpeg);
                images.add(jpeg.toByteArray());
                heads.add("<< /Type /XObject /Subtype /Image /Width " + page.getWidth() + " /Height " + page.getHeight()
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>");
                xobjects.append(" /I").append(n).append(' ').append(n).append(" 0 R");
                content.append(String.format(Locale.ROOT, "q %.2f 0 0 %.2f %.2f 0 cm /I%d Do Q%n", width, height, x, n));
            }
            x += width;
        }
        byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        List<String> objects = new ArrayList<>(Arrays.asList("<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                String.format(Locale.ROOT, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f]"
                        + " /Resources << /XObject <<%s >> >> /Contents 4 0 R >>", x, height, xobjects),
                "<< /Length " + stream.length + " >>"));
        objects.addAll(heads);
        List<byte[]> streams = new ArrayList<>(Arrays.asList(null, null, null, stream));
        streams.addAll(images);

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            pdf.write(((i + 1) + " 0 obj\n" + objects.get(i) + "\n").getBytes(StandardCharsets.ISO_8859_1));
            if (streams.get(i) != null) {
                pdf.write("stream\n".getBytes(StandardCharsets.ISO_8859_1));
                pdf.write(streams.get(i));
                pdf.write("\nendstream\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            pdf.write("endobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int start = pdf.size();
        pdf.write((xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start
                + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        return pdf.toByteArray();
    }

    /** SET_DISPLAYPROFILE: 108 unreadable, 117 not an ICC profile, 118 not an RGB profile. */
    private static ICC_Profile displayProfile(String path) throws Refusal {
        byte[] icc;
        try {
            icc = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new Refusal(CANNOT_FETCH_FILE, "cannot read the profile " + path);
        }
        if (icc.length < 128 || !new String(icc, 36, 4, StandardCharsets.ISO_8859_1).equals("acsp")) {
            throw new Refusal(ANprotocol.ANExitCode_cannotOpenProfile, "not an ICC profile: " + path);
        }
        if (!new String(icc, 16, 4, StandardCharsets.ISO_8859_1).equals("RGB ")) {
            throw new Refusal(ANprotocol.ANExitCode_noRGBProfile, "not an RGB profile: " + path);
        }
        try {
            return ICC_Profile.getInstance(icc);
        } catch (IllegalArgumentException e) {
            throw new Refusal(ANprotocol.ANExitCode_cannotOpenProfile, "cannot open the profile " + path);
        }
    }

    /** CMYK ink shares 0..1 of an RGB pixel (naive separation, no ink limits). */
    private static double[] cmyk(int rgb) {
        double r = (rgb >> 16 & 255) / 255.0, g = (rgb >> 8 & 255) / 255.0, b = (rgb & 255) / 255.0;
        double k = 1 - Math.max(r, Math.max(g, b));
        if (k >= 1) {
            return new double[] { 0, 0, 0, 1 };
        }
        return new double[] { (1 - r - k) / (1 - k), (1 - g - k) / (1 - k), (1 - b - k) / (1 - k), k };
    }

    /** The image with only the channels of mask (bit n = channel n of C, M, Y, K) inked. */
    private static BufferedImage separated(BufferedImage image, int mask) {
        BufferedImage out = scaled(image, image.getWidth(), image.getHeight());
        if ((mask & 15) == 15) {
            return out;
        }
        for (int y = 0; y < out.getHeight(); y++) {
            for (int x = 0; x < out.getWidth(); x++) {
                double[] ink = cmyk(out.getRGB(x, y));
                for (int channel = 0; channel < 4; channel++) {
                    if ((mask & (1 << channel)) == 0) {
                        ink[channel] = 0;
                    }
                }
                int rgb = 0;
                for (int channel = 0; channel < 3; channel++) {
                    rgb = rgb << 8 | (int) Math.round(255 * (1 - ink[channel]) * (1 - ink[3]));
                }
                out.setRGB(x, y, rgb);
            }
        }
        return out;
    }

    /** The image's sRGB colours in the display profile's RGB, as the monitor has to show them. */
    private static BufferedImage forDisplay(BufferedImage image, ICC_Profile profile) {
        if (profile == null) {
            return image;
        }
        try {
            ComponentColorModel model = new ComponentColorModel(new ICC_ColorSpace(profile), false, false,
                    Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            BufferedImage display = new BufferedImage(model,
                    model.createCompatibleWritableRaster(image.getWidth(), image.getHeight()), false, null);
            new ColorConvertOp(null).filter(image, display);
            BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            out.getRaster().setRect(display.getRaster());
            return out;
        } catch (RuntimeException e) {
            return image;
        }
    }

    /** COPY_PROFILED[DOUBLE]ITEM: info.txt and the high and low resolution images in destdir/&lt;name&gt;/. */
    private void copyProfiled(Connection c, String topic, String leftId, String rightId, String destDir, int mask,
            SReqObj reply) throws Refusal, IOException {
        File dir = topicDir(topic);
        Properties state = load(new File(dir, STATE_FILE));
        BufferedImage image;
        String name;
        String annotations;
        if (rightId == null) {
            Item item = item(dir, leftId);
            image = image(item);
            name = "proof-" + plain(item.id);
            annotations = state.getProperty("anno." + item.id, "");
        } else {
            Item left = itemOrNone(dir, leftId);
            Item right = itemOrNone(dir, rightId);
            if (left == null && right == null) {
                throw new Refusal(CANNOT_FETCH_FILE, "no page for the spread");
            }
            image = spread(left == null ? null : image(left), right == null ? null : image(right));
            name = "proof-" + plain(leftId.isEmpty() ? "blank" : leftId) + "-" + plain(rightId.isEmpty() ? "blank" : rightId);
            annotations = state.getProperty("anno2." + leftId + "/" + rightId, "");
        }
        File folder = new File(destDir, name);
        BufferedImage shown = forDisplay(separated(image, mask), c.profile);
        writeJpeg(shown, new File(folder, "highres-" + mask + ".jpg"));
        writeJpeg(scaled(shown, shown.getWidth() / 2, shown.getHeight() / 2), new File(folder, "lowres-" + mask + ".jpg"));
        String info = "# image info written by the DradaNix server stand-in\n"
                + "PIXEL_X = " + shown.getWidth() + "\nPIXEL_Y = " + shown.getHeight() + "\n"
                + "SIZECM_X = " + (float) shown.getWidth() / PIXELS_PER_CM + "\n"
                + "SIZECM_Y = " + (float) shown.getHeight() / PIXELS_PER_CM + "\n"
                + "CHANNELS = 4\nCOLORNAMES = Cyan,Magenta,Yellow,Black\n";
        Files.write(new File(folder, "info.txt").toPath(), info.getBytes(StandardCharsets.ISO_8859_1));
        reply.setStringElement(name);
        reply.setStringElement(annotations);
    }

    /** GET_ITEMPIXELCOLOR: the ink percentages (C, M, Y, K) of the mean colour around x, y. */
    private void pixelColor(String topic, String id, int x, int y, int radius, SReqObj reply) throws Refusal, IOException {
        BufferedImage image = image(item(topicDir(topic), id));
        long[] sum = new long[3];
        int count = 0;
        for (int py = Math.max(y - radius, 0); py <= Math.min(y + radius, image.getHeight() - 1); py++) {
            for (int px = Math.max(x - radius, 0); px <= Math.min(x + radius, image.getWidth() - 1); px++) {
                int rgb = image.getRGB(px, py);
                sum[0] += rgb >> 16 & 255;
                sum[1] += rgb >> 8 & 255;
                sum[2] += rgb & 255;
                count++;
            }
        }
        if (count == 0) {
            throw new Refusal(1, "point " + x + "," + y + " outside the image");
        }
        double[] ink = cmyk((int) (sum[0] / count) << 16 | (int) (sum[1] / count) << 8 | (int) (sum[2] / count));
        SReqObj values = new SReqObj(ENCODING);
        for (double share : ink) {
            values.setIntElement((int) Math.round(share * 100));
        }
        reply.setElement(values);
    }
}
