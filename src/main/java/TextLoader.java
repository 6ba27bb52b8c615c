import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.midlet.MIDlet;

/**
 * Reads a UTF-8 text resource of "key=value" lines. A key that stands on several lines makes an
 * array, its elements in the order of the lines.
 */
public class TextLoader {
    private Hashtable values = new Hashtable();

    // Throws when the resource is missing, so that the caller can try another file.
    public TextLoader(MIDlet midlet, String fileName) throws Exception {
        InputStream in = midlet.getClass().getResourceAsStream("/" + fileName);
        if (in == null) {
            throw new Exception("Text file not found: " + fileName);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int equals = line.indexOf('=');
            if (equals > 0) {
                String key = line.substring(0, equals);
                Vector list = (Vector) values.get(key);
                if (list == null) {
                    list = new Vector();
                    values.put(key, list);
                }
                list.addElement(line.substring(equals + 1));
            }
        }
    }

    public String getString(String key) {
        return getStringArray(key)[0];
    }

    public String[] getStringArray(String key) {
        Vector list = (Vector) values.get(key);
        String[] array = new String[list.size()];
        list.copyInto(array);
        return array;
    }
}
