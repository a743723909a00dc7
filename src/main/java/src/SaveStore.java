/*
 * Reads '|'-terminated text fields from bundled resources, and keeps such field lists in record
 * stores named "/bluemarble" plus the given path, with the text held as record 1. The load methods
 * open or create the store and use initRecord's defaults when it has no records; otherwise they
 * decode record 1 with decodeRecord. They then split the text on '|'. The save methods encode text
 * with encodeRecord and either add record 1 or overwrite it. Exceptions are caught, so a failed
 * read leaves the text at its starting value before the split.
 */
package src;

import java.io.DataInputStream;
import java.io.InputStreamReader;

import javax.microedition.rms.RecordStore;

public final class SaveStore
{
    /**
     * Holds an open store only while a write runs; each writer sets it back to null after closing.
     */
    private RecordStore store;
    
    public SaveStore() {
        this.store = null;
    }
    
    /**
     * Reads at most n chars of resource s as UTF-8 and cuts n2 fields, each ending at a '|'; e.g.
     * "ab|c|" with n2 = 2 gives {"ab", "c"}. If the read fails the text stays null, and with fewer
     * than n2 bars indexOf returns -1 and substring throws.
     */
    public final String[] readFixedStrings(final String s, final int n, final int n2) {
        final char[] array = new char[n];
        final String[] array2 = new String[n2];
        int n3 = 0;
        String s2 = null;
        try {
            final InputStreamReader in = new InputStreamReader(this.getClass().getResourceAsStream(s), "UTF-8");
            // One read may fill fewer than n chars; unfilled slots stay zero chars and become part
            // of the string.
            in.read(array);
            s2 = new String(array);
            in.close();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        for (int i = 0; i < n2; ++i) {
            final int n4 = s2.indexOf("|", n3);
            array2[i] = s2.substring(n3, n4);
            n3 = n4 + 1;
        }
        return array2;
    }
    
    public final String readText(final String s) {
        String s2 = "";
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(s));
        try {
            // The char buffer is sized from the byte count that available() reports on a second
            // stream over the same resource; with multibyte UTF-8 text that count exceeds the char
            // count, leaving zero chars at the end of the result.
            final int n = dataInputStream.available();
            final InputStreamReader in = new InputStreamReader(this.getClass().getResourceAsStream(s), "UTF-8");
            final char[] array = new char[n];
            in.read(array);
            s2 = new String(array);
            in.close();
            dataInputStream.close();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        return s2;
    }
    
    /**
     * Works like readText, then splits up to n '|'-ended fields and stops at the first field with
     * no closing bar, leaving later entries null; e.g. "a|b" with n = 3 gives {"a", null, null}.
     */
    public final String[] readStrings(final String s, final int n) {
        final String[] array = new String[n];
        int n2 = 0;
        String s2 = null;
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(s));
        try {
            final int n4 = dataInputStream.available();
            final InputStreamReader in = new InputStreamReader(this.getClass().getResourceAsStream(s), "UTF-8");
            final char[] chars = new char[n4];
            in.read(chars);
            s2 = new String(chars);
            in.close();
            dataInputStream.close();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        int i = 0;
        int indexOf;
        while (i < n) {
            indexOf = s2.indexOf("|", n2);
            if (indexOf == -1) {
                break;
            }
            array[i] = s2.substring(n2, indexOf);
            n2 = indexOf + 1;
            ++i;
        }
        return array;
    }
    
    /**
     * Reads n bytes, builds the text with the platform's default charset and parses n2 '|'-ended
     * integer fields; e.g. "12|-3|" gives {12, -3}. A failed read is ignored, so the loop gets
     * null text.
     */
    public final int[] readFixedInts(final String s, final int n, final int n2) {
        final byte[] array = new byte[n];
        final int[] array2 = new int[n2];
        int n3 = 0;
        int n4 = 0;
        String s2 = null;
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(s));
        try {
            dataInputStream.read(array);
            s2 = new String(array, 0, n);
            dataInputStream.close();
        }
        catch (Exception ex) {}
        for (int i = 0; i < n2; ++i) {
            n4 = s2.indexOf("|", n3);
            // A field that is empty or not a decimal integer makes parseInt throw
            // NumberFormatException.
            array2[i] = Integer.parseInt(s2.substring(n3, n4));
            n3 = n4 + 1;
        }
        return array2;
    }
    
    /**
     * Same as readFixedInts, except the byte count comes from available() and not from a size the
     * caller gives.
     */
    public final int[] readInts(final String s, final int n) {
        final int[] array = new int[n];
        int n2 = 0;
        int n4 = 0;
        String s2 = null;
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(s));
        try {
            final byte[] array2 = new byte[n4 = dataInputStream.available()];
            dataInputStream.read(array2);
            s2 = new String(array2, 0, n4);
            dataInputStream.close();
        }
        catch (Exception ex) {}
        for (int i = 0; i < n; ++i) {
            n4 = s2.indexOf("|", n2);
            array[i] = Integer.parseInt(s2.substring(n2, n4));
            n2 = n4 + 1;
        }
        return array;
    }
    
    /**
     * Builds the default text for one of five known paths, stores it as record 1 and returns it;
     * any other path yields "" and stores an empty record.
     */
    private String initRecord(final String s) {
        String str = "";
        if (s.equals("/SAVECARD.RMS")) {
            // Seven fields, then the loop adds 19 zeros (i from 7 to 25), giving 26 fields.
            str = "4000|0|0|2|0|1|0|";
            for (int i = 7; i < 26; ++i) {
                str = new StringBuffer(String.valueOf(str)).append("0|").toString();
            }
        }
        else if (s.equals("/SAVESTAGE.RMS")) {
            str = "0|0|0|";
            // j runs from 3 to 39, so the text ends with 40 fields, all 0 except the one at index
            // 11, which is 1.
            for (int j = 3; j < 40; ++j) {
                if (j < 11) {
                    str = new StringBuffer(String.valueOf(str)).append("0|").toString();
                }
                else if (j == 11) {
                    str = new StringBuffer(String.valueOf(str)).append("1|").toString();
                }
                else {
                    str = new StringBuffer(String.valueOf(str)).append("0|").toString();
                }
            }
        }
        else if (s.equals("/ITEMDATA.RMS")) {
            str = "0|0|0|0|0|0|0|0|0|0|";
        }
        else if (s.equals("/OPENDATA.RMS")) {
            str = "0|0|0|0|0|0|0|0|-1|";
        }
        else if (s.equals("/USERDATA.RMS")) {
            // Seven fields, two of them empty, with -1 at indexes 3 and 6.
            str = "\u84dd\u8272\u9ab0\u5b50|EHP|\ud3f0\ubc88\ud638|-1|||-1|";
        }
        try {
            final byte[] encodeRecord = encodeRecord(str);
            this.store = RecordStore.openRecordStore(new StringBuffer("/bluemarble").append(s).toString(), true);
            // A new store has no records, so addRecord creates the first record, which gets ID 1;
            // later writes replace record 1 in place.
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(encodeRecord, 0, encodeRecord.length);
            }
            else {
                this.store.setRecord(1, encodeRecord, 0, encodeRecord.length);
            }
            this.store.closeRecordStore();
            this.store = null;
        }
        catch (Exception ex) {}
        return str;
    }
    
    /**
     * Parses n '|'-ended integers from record 1, creating the store and its defaults on first use;
     * e.g. a record holding "4000|0|" with n = 2 yields {4000, 0}. If n exceeds the stored field
     * count, indexOf returns -1 and substring throws.
     */
    public final int[] loadInts(final String s, final int n) {
        int n2 = 0;
        int n4 = 0;
        String s2 = "";
        final int[] array = new int[n];
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer("/bluemarble").append(s).toString(), true);
            if (recordStore.getNumRecords() == 0) {
                s2 = this.initRecord(s);
            }
            else {
                recordStore.getRecordSize(1);
                final byte[] rec = recordStore.getRecord(1);
                s2 = decodeRecord(rec);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
        for (int i = 0; i < n; ++i) {
            n4 = s2.indexOf("|", n2);
            array[i] = Integer.parseInt(s2.substring(n2, n4));
            n2 = n4 + 1;
        }
        return array;
    }
    
    /**
     * Does the same lookup as loadInts but returns the raw fields as strings, so empty fields come
     * back as "". It also prints each field's start and end offsets.
     */
    public final String[] loadStrings(final String s, final int n) {
        int n2 = 0;
        int n4 = 0;
        String s2 = "";
        final String[] array = new String[n];
        try {
            final RecordStore recordStore = RecordStore.openRecordStore(new StringBuffer("/bluemarble").append(s).toString(), true);
            if (recordStore.getNumRecords() == 0) {
                s2 = this.initRecord(s);
            }
            else {
                recordStore.getRecordSize(1);
                final byte[] rec = recordStore.getRecord(1);
                s2 = decodeRecord(rec);
            }
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {}
        for (int i = 0; i < n; ++i) {
            n4 = s2.indexOf("|", n2);
            System.out.println(new StringBuffer("focusS = ").append(n2).append(",focusE = ").append(n4).toString());
            array[i] = s2.substring(n2, n4);
            n2 = n4 + 1;
        }
        return array;
    }
    
    /**
     * Joins the values as "v|" pieces, e.g. {5, -1} becomes "5|-1|", the format loadInts parses;
     * an empty array stores an empty record.
     */
    public final void saveInts(final String s, final int[] array) {
        String s2 = "";
        for (int i = 0; i < array.length; ++i) {
            s2 = new StringBuffer(String.valueOf(s2)).append(array[i]).append("|").toString();
        }
        try {
            final byte[] encodeRecord = encodeRecord(s2);
            this.store = RecordStore.openRecordStore(new StringBuffer("/bluemarble").append(s).toString(), true);
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(encodeRecord, 0, encodeRecord.length);
            }
            else {
                this.store.setRecord(1, encodeRecord, 0, encodeRecord.length);
            }
            this.store.closeRecordStore();
            this.store = null;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Stores text as given with no bar added, so text meant for loadInts or loadStrings must
     * already end each field with '|'.
     */
    public final void saveText(final String s, final String text) {
        try {
            final byte[] encodeRecord = encodeRecord(text);
            this.store = RecordStore.openRecordStore(new StringBuffer("/bluemarble").append(s).toString(), true);
            if (this.store.getNumRecords() == 0) {
                this.store.addRecord(encodeRecord, 0, encodeRecord.length);
            }
            else {
                this.store.setRecord(1, encodeRecord, 0, encodeRecord.length);
            }
            this.store.closeRecordStore();
            this.store = null;
        }
        catch (Exception ex) {}
    }
    
    // A byte with the high bit set starts a two-byte character; a 0x80 byte is skipped and the two
    // bytes after it are the character.
    private static String decodeRecord(final byte[] array) {
        int n = 0;
        String str = "";
        for (int i = 0; i < array.length; ++i) {
            if ((array[i] & 0x80) == 0x80) {
                // Hangul chars encode with a high byte from 0xAC to 0xD7, never 0x80, so the
                // marker cannot be taken for one; e.g. 0x80 0x00 0x0A decodes to '\n', and 0xAC
                // 0x00 to U+AC00.
                if (array[i] == (byte)0x80) {
                    ++i;
                }
                // ++i takes the low byte; a record that ends right after a lead byte throws
                // ArrayIndexOutOfBoundsException, which the load methods catch.
                n = ((array[i] & 0xFF) << 8) | (array[++i] & 0xFF);
                str = new StringBuffer(String.valueOf(str)).append((char)n).toString();
            }
            else {
                str = new StringBuffer(String.valueOf(str)).append((char)array[i]).toString();
            }
        }
        return str;
    }
    
    // Keeps printable ASCII as one byte and Hangul syllables as two bytes; any other character is a
    // 0x80 byte and then its two bytes.
    private static byte[] encodeRecord(final String s) {
        // Sized for the worst case of three bytes per char, then trimmed to n bytes below.
        final byte[] array = new byte[s.length() * 3];
        int n = 0;
        for (int i = 0; i < s.length(); ++i) {
            // Only 0x20 through 0x7F take one byte; control chars such as '\n' take the three-byte
            // form.
            if (s.charAt(i) >= ' ' && s.charAt(i) < '\u0080') {
                array[n++] = (byte)s.charAt(i);
            }
            else if ('\uac00' <= s.charAt(i) && s.charAt(i) <= '\ud7a3') {
                final char char1 = s.charAt(i);
                // Division and remainder by 256 split the char into high and low bytes; e.g.
                // U+D7A3 gives 0xD7 then 0xA3.
                array[n++] = (byte)(char1 / '\u0100');
                array[n++] = (byte)(char1 % '\u0100');
            }
            else {
                array[n++] = (byte)0x80;
                array[n++] = (byte)(s.charAt(i) / '\u0100');
                array[n++] = (byte)(s.charAt(i) % '\u0100');
            }
        }
        // Copies only the n bytes written, dropping the unused tail of the worst-case buffer.
        final byte[] array2 = new byte[n];
        for (int j = 0; j < n; ++j) {
            array2[j] = array[j];
        }
        return array2;
    }
}
