package shiva.plugins.filefilters.braingraph.lbl;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Hashtable;
import java.util.Vector;

import shiva.braingraph.BrainGraphDoc;
import shiva.braingraph.BrainLabel;
import shiva.core.Main;
import shiva.interfaces.ShivaPlugin;
import shiva.io.DocFilter;
import shiva.io.DocManager;
import shiva.io.Document;
import shiva.io.ReaderWriter;

/**
 * <p>
 * Title: BrainLabelReader
 * </p>
 * <p>
 * Description: Reader/writer for atlas labels (aka paint labels). The class is
 * a singleton; the single instance is stored as a private static attribute
 * and can be accessed through {@link #getReader()}.
 * </p>
 */
public final class BrainLabelReader implements ShivaPlugin, ReaderWriter {

    // attributes:
    /** An optional description of the plugin. */
    public static final String PLUGIN_DESCRIPTION = "Label Reader";

    public static final String m_descript = "Paint Labels";
    // In order to avoid redundant singleton code, we will simply create one
    // brain label reader, which we will return on request:
    private static final BrainLabelReader m_reader = new BrainLabelReader();
    private static String[] m_exts = {".lbl", ".txt"};
    /** Stands in for a missing colour column until assignColor picks one from its table. */
    private static final Color NO_COLOR = new Color(0);

    public String getFilterName() {
        return m_descript;
    }

    /**
     * The format has one label per line: id, an optional 0x color, tag and description, separated
     * by tabs. Reading stops at the first line that fails to parse or whose id is not greater than
     * the previous id. readLabel has already added such a label to the document, but it is not
     * placed in temp, so it gets no default color.
     */
    public Document open(
            DocManager docManager, File file, InputStream stream, Hashtable aProperties)
            throws IOException {
        Vector temp = new Vector();
        BufferedReader bf = new BufferedReader(new InputStreamReader(stream));
        StreamTokenizer st = new StreamTokenizer(bf);

        // Only tab separates tokens. Characters 14-255, including space, form words, so tags and
        // descriptions may contain spaces.
        st.resetSyntax();
        st.whitespaceChars('\t', '\t');
        st.wordChars(14, 255);
        st.eolIsSignificant(true);

        // read labels until a line fails to parse or the ids stop increasing:
        BrainGraphDoc lf = new BrainGraphDoc(aProperties);
        BrainLabel lastLabel = null;
        for (; ;) {
            BrainLabel label = readLabel(lf, st);
            if (label == null
                    || ((lastLabel != null) && (label.getId() <= lastLabel.getId()))) {
                break;
            }
            lastLabel = label;
            temp.add(label);
        }
        assignColor(temp);
        lf.setWriter(this);
        return lf;
    }

    public Document open(DocManager docManager, File file, Hashtable props)
            throws IOException {
        return open(docManager, file, new FileInputStream(file), props);
    }

    public boolean save(
            DocManager docManager, Document aDoc, File file, Hashtable aProperties)
            throws java.io.IOException {
        // Returns false without writing when the document is not a BrainGraphDoc or the file is
        // null.
        if (!(aDoc instanceof BrainGraphDoc && file != null)) {
            return false;
        }
        BrainGraphDoc doc = (BrainGraphDoc) aDoc;
        int n = doc.size();
        FileOutputStream stream = new FileOutputStream(file);
        try {
            for (int i = 0; i < n; i++) {
                String str = "";
                BrainLabel label = doc.getRow(i);
                // A label without a color is written with three columns, which readLabel accepts
                // because the color column is optional. Labels with a null tag or description are
                // skipped.
                if (label.getColor() == null) {
                    if (label != null && label.getTag() != null
                            && label.getDescription() != null) {
                        str = label.getId() + "\t" + label.getTag() + "\t"
                                + label.getDescription() + "\n";
                        stream.write(str.getBytes());
                    }
                } else {
                    if (label != null && label.getTag() != null
                            && label.getDescription() != null) {
                        str =
                                label.getId() + "\t" + getRGB(label.getColor()) + "\t"
                                + label.getTag() + "\t" + label.getDescription() + "\n";
                        stream.write(str.getBytes());
                    }
                }
            }
        } finally {
            stream.close();
        }
        return true;
    }

    /**
     * Private constructor nullifies the possibility of instantiating outside
     * this class.
     */
    private BrainLabelReader() {
    }

    public static BrainLabelReader getReader() {
        return m_reader;
    }

    private static BrainLabel readLabel(BrainGraphDoc doc, StreamTokenizer st)
            throws IOException {
        int token;
        String str_id = null, str_color = null, str_tag = null, str_descrip = null;
        int id = 0;
        Color color = null;

        token = st.nextToken();
        if (token != StreamTokenizer.TT_WORD) {
            return null;
        }
        str_id = st.sval;
        // A non-numeric id throws NumberFormatException out of open.
        id = Integer.parseInt(str_id);

        token = st.nextToken();
        if (token != StreamTokenizer.TT_WORD) {
            return null;
        }
        str_color = st.sval;
        color = parseColor(str_color);

        // the color column is optional; without it the token is the tag
        if (color != null) {
            token = st.nextToken();
            if (token != StreamTokenizer.TT_WORD) {
                return null;
            }
        }
        // When the color column is absent, sval still holds the second token, which is then used
        // as the tag.
        str_tag = st.sval;

        // an empty description leaves nothing after the tag's tab
        str_descrip = "";
        token = st.nextToken();
        if (token == StreamTokenizer.TT_WORD) {
            str_descrip = st.sval;
            token = st.nextToken();
        }
        // '\r' is an ordinary character under this syntax, so CRLF endings yield it before the
        // line end.
        if (token == '\r') {
            token = st.nextToken();
        }
        // '\n' comes back as its own character value, which equals TT_EOL. A last line with no
        // line break ends in TT_EOF instead and is added too.
        if (token != StreamTokenizer.TT_EOL && token != StreamTokenizer.TT_EOF) {
            return null;
        }
        return doc.add(id, color != null ? color : NO_COLOR, str_tag, str_descrip);
    }

    /**
     * Needs a lowercase "0x" prefix; any other digit character gives null. Digits beyond eight
     * shift out the high bits, and "0x" alone yields black.
     */
    private static Color parseColor(String s) {
        int rgb = 0, i = 0, n;
        char c;

        if (!s.startsWith("0x")) {
            return null;
        }
        n = s.length();

        for (i = 2; i < n; i++) {
            c = s.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                rgb = (rgb << 4) | (c - '0');
            } else if ((c >= 'a') && (c <= 'f')) {
                rgb = (rgb << 4) | (10 + (c - 'a'));
            } else if ((c >= 'A') && (c <= 'F')) {
                rgb = (rgb << 4) | (10 + (c - 'A'));
            } else {
                return null;
            }
        }
        return new Color(rgb);
    }

    private static String getRGB(Color c) {
        return "0x" + strInt2Hex(c.getRGB());
    }

    /**
     * The output is lowercase and unpadded, and values below 16 are the base case. Masking before
     * the shift keeps negative inputs from recursing forever but drops the top four bits. For
     * example, opaque red (0xffff0000) becomes "fff0000", and its low 24 bits still read back as
     * (255,0,0).
     */
    public static String strInt2Hex(int num) {
        String s = "";
        int value = (num & 0xf);
        char ch = (char) ((value < 10) ? (value + '0') : (value + 'a' - 10));
        s = String.valueOf(ch);
        if (num == value) {
            return s;
        } else {
            return strInt2Hex((num & 0x0fffffff) >> 4) + s;
        }
    }

    /**
     * assigns a color from a table of 256 colors (8 repetitions of 4
     * brightness levels x 8 primary colors) to labels that have none. The
     * color is picked by the low byte of the label id.
     *
     * @param labels
     */
    private static void assignColor(Vector labels) {
        // Index k = i*32 + j*8 + m, where j sets brightness 31, 63, 127 or 255 and bits of m
        // switch red, green and blue. For example, id 300 & 0xFF = 44 gives j=1, m=4, which is
        // (63,0,0).
        Color color[] = new Color[256];
        for (int i = 0, k = 0, j = 0; i < 8; i++) {
            for (j = 0; j < 4; j++) {
                for (int m = 0; m < 8; m++) {
                    int r = ((m & 4) == 0 ? 0 : 1);
                    int g = ((m & 2) == 0 ? 0 : 1);
                    int b = ((m & 1) == 0 ? 0 : 1);
                    color[k++] =
                            new Color(255 * (r << j) / 8, 255 * (g << j) / 8, 255 * (b << j) / 8);

                }
            }
        }

        for (int a = 0; a < labels.size(); a++) {
            BrainLabel tempLabel = (BrainLabel) labels.get(a);

            if (tempLabel != null && tempLabel.getColor() == NO_COLOR) {
                tempLabel.setColor(color[tempLabel.getId() & 0xFF]);
            }
        }
    }

    /**
     * adds a paint label filter to the doc manager as read and write filter.
     */
    public static void start() {
        DocFilter filter = new DocFilter(m_reader, BrainGraphDoc.class, m_descript, m_exts);
        DocManager docManager = Main.docManager;
        docManager.addReadFilter(filter);
        docManager.addWriteFilter(filter);
    }

    /**
     * Prints each label's fields wrapped in "zz" markers and exits with status 1 unless exactly
     * one file argument is given.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.exit(1);
        }
        File file = new File(args[0]);

        BrainLabelReader reader = new BrainLabelReader();
        BrainGraphDoc doc = (BrainGraphDoc) reader.open(null, file, new Hashtable());
        int size = doc.size();
        for (int a = 0; a < size; a++) {
            BrainLabel label = doc.getRow(a);
            if (label != null) {
                System.out.println("zz" + label.getId() + "zz\tzz" + label.getTag() + "zz\tzz" + label.getDescription());
            }
        }
    }
}
