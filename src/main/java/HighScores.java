import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * The high-score table: ranked slots, best first, null while empty. The table is kept as one
 * record in the record store "Cra_scores", written again on every added score.
 */
public class HighScores {
    public static class Entry {
        public String name;
        public short score;

        public Entry(String name, short score) {
            this.name = name;
            this.score = score;
        }
    }

    private static final String STORE_NAME = "Cra_scores";

    public Entry[] entries = new Entry[5];

    public HighScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                for (int i = 0; i < entries.length; i++) {
                    // Each slot is a flag, then the name and score of a filled slot.
                    if (in.readBoolean()) {
                        entries[i] = new Entry(in.readUTF(), in.readShort());
                    }
                }
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            // The table stays empty.
            e.printStackTrace();
        }
    }

    // A score qualifies when a slot is free or it beats the lowest entry.
    public boolean isHighScore(short score) {
        Entry last = entries[entries.length - 1];
        return last == null || score > last.score;
    }

    /**
     * Inserts the score below the entries that are as good or better; the lowest entry drops off.
     */
    public void addScore(String name, short score) {
        int rank = 0;
        while (rank < entries.length && entries[rank] != null && entries[rank].score >= score) {
            rank++;
        }
        if (rank == entries.length) {
            return;
        }
        for (int i = entries.length - 1; i > rank; i--) {
            entries[i] = entries[i - 1];
        }
        entries[rank] = new Entry(name, score);
        save();
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < entries.length; i++) {
                out.writeBoolean(entries[i] != null);
                if (entries[i] != null) {
                    out.writeUTF(entries[i].name);
                    out.writeShort(entries[i].score);
                }
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                }
                else {
                    rs.setRecord(1, data, 0, data.length);
                }
            }
            finally {
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {
            // The score stays only in memory.
            e.printStackTrace();
        }
    }
}
