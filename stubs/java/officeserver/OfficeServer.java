/*
 * Stand-in for the office server: the desktop program on the farm office's computer that the
 * launcher syncs with, which can't be had here. It is written from the launcher's side of the
 * protocol (SocketFind, SocketConnection, SyncActivity) and does the server's side of it for
 * real, on this machine only:
 *  - UDP 8002: answers the launcher's discovery broadcast;
 *  - HTTP 8003: the web look-up of a licence number's server address (R.string.format_get_ip);
 *  - TCP 8001: the sync session - registers new devices, takes usage.zip, stores its rows in the
 *    dataset's database, and sends back the databases and any newer program files.
 * Its data folder holds control_database.db, database_one.db .. database_five.db and office.db
 * (the registered devices and the EIDs received); a missing folder is built from
 * stubs/data/*_schema.sql and stubs/data/seed.sql.
 *
 * Start: OfficeServer <data folder> [<updates folder>]. The updates folder holds program files
 * and versions.properties, a line for each: <program>=<version> <file name>, where program is
 * app, bovine, field, cd, sheep, eid or piece_worker as the launcher's IDENTIFY lists them.
 */
package officeserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class OfficeServer {

    static final String NAME = "Farm Office";
    static final int TCP_PORT = 8001;
    static final int UDP_PORT = 8002;
    static final int HTTP_PORT = 8003;
    static final int CHUNK_SIZE = 8000;
    /** Before a message the launcher does not answer, as it reads 100 bytes at a time. */
    static final int PAUSE_MS = 300;
    /** How long a message from the launcher may go quiet before it is taken as whole. */
    static final int QUIET_MS = 50;
    static final String DATA_SQL = "stubs/data/";
    static final String CONTROL = "control_database.db";
    static final String[] DATASET_FILES = {"database_one.db", "database_two.db", "database_three.db",
            "database_four.db", "database_five.db"};
    /** Programs in the order of their versions in IDENTIFY, from field 3 on. */
    static final List<String> PROGRAMS = Arrays.asList("app", "bovine", "field", "cd", "sheep", "eid", "piece_worker");

    final InetAddress host = InetAddress.getLoopbackAddress();
    final File data;
    final File updates;

    OfficeServer(File data, File updates) {
        this.data = data;
        this.updates = updates;
    }

    public static void main(String[] args) throws Exception {
        OfficeServer server = new OfficeServer(new File(args.length > 0 ? args[0] : "target/office-server"),
                args.length > 1 ? new File(args[1]) : null);
        server.start();
        System.out.println("ready");
    }

    void start() throws Exception {
        if (!new File(data, "office.db").exists()) {
            build();
        }
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress(host, UDP_PORT));
        daemon(() -> discovery(udp));
        HttpServer http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        http.createContext("/ip", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String licence = query == null ? "" : query.replaceFirst("^licence=", "");
            byte[] answer = (licence.equals(licence()) ? host.getHostAddress() : "ERROR:NOT_FOUND")
                    .getBytes(StandardCharsets.US_ASCII);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        http.start();
        ServerSocket tcp = new ServerSocket(TCP_PORT, 5, host);
        daemon(() -> {
            while (true) {
                Socket socket = tcp.accept();
                daemon(() -> new Session(socket).run());
            }
        });
    }

    interface Job {
        void run() throws Exception;
    }

    static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    /** "HELLO-TOTAL|<brand>" from a launcher gets "HELLO-MOBILE|<name>" back. */
    void discovery(DatagramSocket udp) throws IOException {
        byte[] buffer = new byte[100];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            udp.receive(packet);
            String message = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            if (message.startsWith("HELLO-TOTAL")) {
                byte[] answer = ("HELLO-MOBILE|" + NAME).getBytes(StandardCharsets.US_ASCII);
                udp.send(new DatagramPacket(answer, answer.length, packet.getAddress(), packet.getPort()));
            }
        }
    }

    // ---- data ----

    Connection open(String file) throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + new File(data, file).getPath());
    }

    static void runSql(Connection db, String file) throws IOException, SQLException {
        String sql = new String(Files.readAllBytes(Paths.get(DATA_SQL + file)), StandardCharsets.UTF_8)
                .replaceAll("(?m)^--.*$", "");
        try (Statement statement = db.createStatement()) {
            for (String part : sql.split(";")) {
                if (!part.trim().isEmpty()) {
                    statement.execute(part);
                }
            }
        }
    }

    /** Makes the data folder: the databases from their schemas, filled by the seed. */
    void build() throws IOException, SQLException {
        data.mkdirs();
        try (Connection db = open(CONTROL)) {
            runSql(db, "control_schema.sql");
        }
        for (String file : DATASET_FILES) {
            try (Connection db = open(file)) {
                runSql(db, "dataset_schema.sql");
            }
        }
        try (Connection db = open("office.db"); Statement statement = db.createStatement()) {
            statement.execute("CREATE TABLE device (device_id PRIMARY KEY, licence_no)");
            statement.execute("CREATE TABLE eid (dataset_no INTEGER, eid, eid_group, eid_date_time)");
            attach(db, CONTROL, "control_db");
            for (int i = 0; i < DATASET_FILES.length; i++) {
                attach(db, DATASET_FILES[i], "ds" + (i + 1));
            }
            runSql(db, "seed.sql");
        }
    }

    void attach(Connection db, String file, String name) throws SQLException {
        try (PreparedStatement statement = db.prepareStatement("ATTACH DATABASE ? AS " + name)) {
            statement.setString(1, new File(data, file).getPath());
            statement.execute();
        }
    }

    static List<String[]> rows(Connection db, String sql, Object... values) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet result = statement.executeQuery()) {
                int columns = result.getMetaData().getColumnCount();
                while (result.next()) {
                    String[] row = new String[columns];
                    for (int c = 0; c < columns; c++) {
                        row[c] = result.getString(c + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    static int execute(Connection db, String sql, Object... values) throws SQLException {
        try (PreparedStatement statement = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }

    /** The licence this office holds, from its control row. */
    String licence() {
        try (Connection db = open(CONTROL)) {
            List<String[]> rows = rows(db, "SELECT licence_no FROM control");
            return rows.isEmpty() ? null : rows.get(0)[0];
        } catch (SQLException e) {
            return null;
        }
    }

    /** Inserts the row, or replaces the given columns of the row that has its _id. */
    static void upsert(Connection db, String table, String[] columns, Object[] values) throws SQLException {
        StringBuilder update = new StringBuilder();
        for (String column : columns) {
            update.append(update.length() == 0 ? "" : ", ").append(column).append(" = excluded.").append(column);
        }
        String marks = String.join(", ", Collections.nCopies(columns.length, "?"));
        execute(db, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks
                + ") ON CONFLICT(_id) DO UPDATE SET " + update, values);
    }

    static final String[] USAGE = {"_id", "dsid", "lsid", "lsid_type", "edit_code", "date", "qty_per_day", "qty_1",
            "qty_2", "qty_3", "qty_4", "cost", "no_days", "comment", "batch_no", "stock_loc_id", "qtr_fl", "qtr_fr",
            "qtr_bl", "qtr_br", "follow_up", "size", "status", "date_est", "qty_est", "no_days_est", "size_est"};
    static final String[] FEPA = {"_id", "weather", "wind", "g_stage", "time_in", "time_out", "app_rate"};
    static final String[] CUSTOMER = {"_id", "sort_seq", "name", "c_type", "c_group", "bus_name", "add_1", "add_2",
            "village", "town", "county", "postcode", "work_tel", "home_tel", "mobile_tel", "fax_tel", "email_add",
            "discount", "parent", "comment", "c_user_ref"};
    static final String[] ORDER = {"_id", "cd_dsid", "cd_naid", "cd_id_type", "cd_edit_code", "cd_status",
            "cd_enter_date", "cd_action_date", "cd_ref", "cd_cust_ref", "cd_discount", "cd_ord_price", "cd_qty",
            "cd_location", "cd_comment", "cd_batchno", "cd_del_naid"};

    /** The launcher writes a null column as the text "null". */
    static Object[] values(String[] fields, int from, int count) {
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = "null".equals(fields[from + i]) ? null : fields[from + i];
        }
        return values;
    }

    /**
     * Stores the usage, FEPA, customer and order lines of usage.csv in the dataset's database,
     * marked synced with edit code Z, and stamps the sync time. Lines are told apart by their
     * number of fields; the header and hours lines are not stored.
     */
    void storeUsage(int datasetNo, String csv) throws SQLException {
        try (Connection db = open(DATASET_FILES[datasetNo - 1])) {
            db.setAutoCommit(false);
            for (String line : csv.split("\r")) {
                String[] fields = line.split("\\|", -1);
                switch (fields.length) {
                    case 27:
                        Object[] usage = values(fields, 0, 27);
                        if ("D".equals(usage[4])) {
                            execute(db, "DELETE FROM usage WHERE _id = ?", usage[0]);
                        } else {
                            usage[4] = "Z";
                            upsert(db, "usage", USAGE, usage);
                        }
                        break;
                    case 10:
                        Object[] fepa = values(fields, 3, 7);
                        fepa[0] = fields[0];
                        upsert(db, "fepa", FEPA, fepa);
                        break;
                    case 25:
                        Object[] customer = values(fields, 4, 21);
                        customer[0] = fields[2];
                        upsert(db, "customer", CUSTOMER, customer);
                        Object[] change = values(fields, 0, 5);
                        change[4] = "Z";
                        upsert(db, "orders", Arrays.copyOf(ORDER, 5), change);
                        break;
                    case 17:
                        Object[] order = values(fields, 0, 17);
                        order[4] = "Z";
                        upsert(db, "orders", ORDER, order);
                        break;
                    default:
                        break;
                }
            }
            execute(db, "UPDATE settings SET l_sync = ?", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.UK).format(new Date()));
            db.commit();
        }
    }

    /** Keeps the EID lines (eid|group|date time); false when there are none. */
    boolean storeEids(int datasetNo, String csv) throws SQLException {
        int stored = 0;
        try (Connection db = open("office.db")) {
            for (String line : csv.split("\r")) {
                String[] fields = line.split("\\|", -1);
                if (fields.length == 3) {
                    stored += execute(db, "INSERT INTO eid (dataset_no, eid, eid_group, eid_date_time) VALUES (?, ?, ?, ?)",
                            datasetNo, fields[0], fields[1], fields[2]);
                }
            }
        }
        return stored > 0;
    }

    static byte[] zip(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static String unzip(byte[] bytes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            if (zip.getNextEntry() == null) {
                throw new IOException("empty zip");
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            zip.transferTo(text);
            return text.toString(StandardCharsets.UTF_8);
        }
    }

    /** Dotted versions compared number by number; a program not installed ("null") is not older. */
    static boolean older(String installed, String offered) {
        if (installed == null || !installed.matches("\\d+(\\.\\d+)*")) {
            return false;
        }
        String[] a = installed.split("\\.");
        String[] b = offered.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    // ---- a sync session ----

    final class Session {
        final Socket socket;
        InputStream in;
        OutputStream out;

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() throws Exception {
            try (Socket s = socket) {
                s.setSoTimeout(60000);
                in = s.getInputStream();
                out = s.getOutputStream();
                // one session at a time works on the office's data
                synchronized (OfficeServer.this) {
                    serve();
                }
            }
        }

        void serve() throws Exception {
            String message = receive();
            if (message.startsWith("HELLO-TOTAL")) {
                send("HELLO-MOBILE|" + NAME);
                message = receive();
            }
            String[] fields = message.split("\\|", -1);
            if (!fields[0].equals("IDENTIFY") || (fields.length != 13 && fields.length != 16)) {
                deny("INVALID_REQUEST");
                return;
            }
            String device = fields[1];
            if (!fields[fields.length - 1].equals(licence())) {
                deny("ID_NOT_FOUND");
                return;
            }
            if (fields.length == 13) {
                newDevice(device, fields);
                return;
            }
            int datasetNo;
            try {
                datasetNo = Integer.parseInt(fields[12]);
            } catch (NumberFormatException e) {
                deny("INVALID_REQUEST");
                return;
            }
            try (Connection office = open("office.db"); Connection control = open(CONTROL)) {
                if (rows(office, "SELECT 1 FROM device WHERE device_id = ? AND licence_no = ?", device, fields[15]).isEmpty()) {
                    deny("ID_NOT_FOUND");
                    return;
                }
                if (rows(control, "SELECT 1 FROM dataset WHERE _id = ? AND total_database_name = ?",
                        Math.abs(datasetNo), fields[14]).isEmpty() || Math.abs(datasetNo) > DATASET_FILES.length) {
                    deny("DATASET_NOT_FOUND");
                    return;
                }
            }
            // opening the dataset
            pause();
            send("GIVE_ME_DATA");
            String csv = unzip(receiveFile());
            if (datasetNo < 0) {
                deny(storeEids(-datasetNo, csv) ? "EIDsync_SUCCESSFUL" : "EIDsync_FAILED");
                return;
            }
            storeUsage(datasetNo, csv);
            send("FILE_PROCESSED");
            pause();
            File database = new File(data, DATASET_FILES[datasetNo - 1]);
            sendFile(database.getName().replace(".db", ".zip"), zip(database));
            sendUpdates(fields);
            deny("NO_MORE_DATA");
        }

        /** Registers the device under the licence and sends it the control and dataset databases. */
        void newDevice(String device, String[] fields) throws Exception {
            List<String[]> datasets;
            try (Connection office = open("office.db"); Connection control = open(CONTROL)) {
                execute(office, "INSERT OR IGNORE INTO device (device_id, licence_no) VALUES (?, ?)", device, fields[12]);
                datasets = rows(control, "SELECT _id FROM dataset ORDER BY _id");
            }
            sendFile(CONTROL.replace(".db", ".zip"), zip(new File(data, CONTROL)));
            for (String[] dataset : datasets) {
                File database = new File(data, DATASET_FILES[Integer.parseInt(dataset[0]) - 1]);
                sendFile(database.getName().replace(".db", ".zip"), zip(database));
            }
            sendUpdates(fields);
            deny("NO_MORE_DATA");
        }

        /** Sends each program file of the updates folder that is newer than the launcher's version. */
        void sendUpdates(String[] fields) throws IOException {
            if (updates == null) {
                return;
            }
            Properties versions = new Properties();
            try (InputStream file = new FileInputStream(new File(updates, "versions.properties"))) {
                versions.load(file);
            }
            for (int i = 0; i < PROGRAMS.size(); i++) {
                String[] update = versions.getProperty(PROGRAMS.get(i), "").trim().split("\\s+");
                if (update.length == 2 && older(fields[3 + i], update[0])) {
                    sendFile(update[1], Files.readAllBytes(new File(updates, update[1]).toPath()));
                }
            }
        }

        void pause() throws InterruptedException {
            Thread.sleep(PAUSE_MS);
        }

        void send(String message) throws IOException {
            out.write(message.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        void deny(String reason) throws IOException {
            send("REQUEST_DENIED|" + reason);
        }

        /** A message of unknown length: what arrives until the launcher goes quiet. */
        String receive() throws IOException {
            byte[] buffer = new byte[4096];
            int count = in.read(buffer);
            if (count < 0) {
                throw new IOException("connection closed");
            }
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            message.write(buffer, 0, count);
            socket.setSoTimeout(QUIET_MS);
            try {
                while ((count = in.read(buffer)) > 0) {
                    message.write(buffer, 0, count);
                }
            } catch (SocketTimeoutException quiet) {
                // whole
            } finally {
                socket.setSoTimeout(60000);
            }
            return message.toString(StandardCharsets.US_ASCII).trim();
        }

        void expect(String message) throws IOException {
            byte[] answer = new byte[message.length()];
            new DataInputStream(in).readFully(answer);
            if (!message.equals(new String(answer, StandardCharsets.US_ASCII))) {
                throw new IOException("expected " + message + ", got " + new String(answer, StandardCharsets.US_ASCII));
            }
        }

        /** DATA_START|<name>|<chunk size>|<size>, then a chunk after each NEXT_CHUNK. */
        byte[] receiveFile() throws IOException {
            String[] start = receive().split("\\|");
            if (start.length != 4 || !start[0].equals("DATA_START")) {
                throw new IOException("expected DATA_START, got " + String.join("|", start));
            }
            int chunk = Integer.parseInt(start[2]);
            byte[] file = new byte[Integer.parseInt(start[3])];
            for (int received = 0; received < file.length; ) {
                send("NEXT_CHUNK");
                int count = Math.min(chunk, file.length - received);
                new DataInputStream(in).readFully(file, received, count);
                received += count;
            }
            return file;
        }

        void sendFile(String name, byte[] file) throws IOException {
            send("DATA_START|" + name + "|" + CHUNK_SIZE + "|" + file.length);
            expect("NEXT_CHUNK");
            for (int sent = 0; ; ) {
                int count = Math.min(CHUNK_SIZE, file.length - sent);
                out.write(file, sent, count);
                out.flush();
                sent += count;
                if (sent == file.length) {
                    break;
                }
                expect("NEXT_CHUNK");
            }
            expect("MORE_DATA");
        }
    }
}
