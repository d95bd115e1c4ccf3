/*
 * Part of the backend stand-in (see StubServer): the rows it serves, seeded from stubs/server/seed/<table>.json
 * (each file one JSON array of rows), and the files it serves (seed/files/ and uploads).
 */
package moa.stub;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Db {

    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final File seedDir;

    Db(File seedDir) throws IOException {
        this.seedDir = seedDir;
        reset();
    }

    /** Drops every change and loads the seed again. */
    public synchronized void reset() throws IOException {
        tables.clear();
        files.clear();
        File[] seeds = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
        if (seeds == null) {
            throw new IOException("no seed folder: " + seedDir.getAbsolutePath());
        }
        for (File seed : seeds) {
            List<Map<String, Object>> rows = StubServer.GSON.fromJson(
                    new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, Object>>>() {
                    }.getType());
            tables.put(seed.getName().replace(".json", ""), new CopyOnWriteArrayList<>(rows));
        }
        File[] seedFiles = new File(seedDir, "files").listFiles();
        if (seedFiles != null) {
            for (File f : seedFiles) {
                files.put("files/" + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    /** The rows of a table (empty when none were seeded). */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>());
    }

    /** The first row whose key equals the value (compared as text), or null. */
    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** Rows whose key equals the value (compared as text). */
    public List<Map<String, Object>> where(String table, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    /** One more than the largest numeric value of the key in the table. */
    public synchronized long nextId(String table, String key) {
        long max = 0;
        for (Map<String, Object> row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(String.valueOf(row.get(key))));
            } catch (NumberFormatException ignored) {
                // not numeric
            }
        }
        return max + 1;
    }

    public void add(String table, Map<String, Object> row) {
        table(table).add(row);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** Keeps uploaded bytes under a new name and returns it. */
    public String putFile(String originalName, byte[] bytes) {
        String ext = originalName != null && originalName.contains(".") ? originalName.substring(originalName.lastIndexOf('.')) : "";
        String name = "upload/" + System.nanoTime() + ext;
        files.put(name, bytes);
        return name;
    }

    /** Rows page by page: page 1 is the first; size rows each. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        if (from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }
}
