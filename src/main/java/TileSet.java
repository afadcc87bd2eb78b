import java.io.IOException;
import java.util.Vector;

/*  TileSet – a resource pack: the names of the files it holds */
public final class TileSet {
    String[] names;

    /** listPath: a text resource, one file name a line. */
    public TileSet(String listPath) throws IOException {
        Vector lines = Game.readLines(listPath);
        // An empty list gives an empty pack, where indexOf always returns -1.
        names = new String[lines.size()];
        lines.copyInto(names);
    }

    /** Position of the name in the pack, -1 if absent. */
    public final int indexOf(String name) {
        for (int i = 0; i < names.length; i++) {
            // Exact, case-sensitive match; with duplicate names the first position wins.
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
