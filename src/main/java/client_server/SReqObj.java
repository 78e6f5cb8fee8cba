/*
 * Holds one message of a framed binary protocol. Callers append typed elements with the set
 * methods, send serializes exit code, exit message and elements into one length-prefixed frame,
 * and receive rebuilds all three from the next frame. Nested SReqObj elements carry only their
 * element list on the wire, and strings use the object's encoding, which both sides must share.
 * Failures never throw: they return false, null or 0 and leave a reason for gibErklaerung.
 */
package client_server;

import base.BITSET;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A request or reply of the DradaNix protocol: an exit code, an exit message and a list of typed
 * elements (strings, ints, booleans, bit sets and nested lists). Setters append; getters read by
 * index. On the wire a frame is
 * <pre>
 * int32 frameLen, int32 exitCode, STR exitMsg, ARRAY elements
 * ARRAY   := int32 count, (uint8 tag, payload) * count
 *            tag 0 null, 1 int32, 2 boolean, 3 STR, 4 ARRAY, 5 int32 bit mask
 * STR     := int32 byteLen (-1 = null), bytes in the object's encoding
 * </pre>
 */
public class SReqObj {

    private static final int TAG_NULL = 0;
    private static final int TAG_INT = 1;
    private static final int TAG_BOOL = 2;
    private static final int TAG_STRING = 3;
    private static final int TAG_ARRAY = 4;
    private static final int TAG_BITSET = 5;

    /** Upper bound of a frame; anything larger is taken as garbage. */
    private static final int MAX_FRAME = 64 * 1024 * 1024;

    /**
     * Charset name used for every string of this object and, on receive, of all its nested lists.
     */
    private String encoding;

    private ArrayList<Object> elements = new ArrayList<Object>();

    private int exitCode = 0;

    private String exitMsg = "";

    /**
     * Set by element on a missing index, and by send and receive on every call, so it describes
     * only the latest of those.
     */
    private String erklaerung = "";

    public SReqObj(String encoding) {
        this.encoding = (encoding == null) ? ANprotocol.DEFAULT_ENCODING : encoding;
    }

    public String getEncoding() {
        return encoding;
    }

    /** Starts an empty element list; n is only a capacity hint. */
    public void setArray(int n) {
        // Replaces the element list, so anything appended before is dropped.
        elements = new ArrayList<Object>(Math.max(n, 0));
    }

    public void setStringElement(String s) {
        // A null string is stored as "", so send never writes the null length -1 for an element
        // set here.
        elements.add(s == null ? "" : s);
    }

    public void setIntElement(int i) {
        elements.add(Integer.valueOf(i));
    }

    public void setBoolElement(boolean b) {
        elements.add(Boolean.valueOf(b));
    }

    public void setBitSetElement(BITSET b) {
        elements.add(b);
    }

    /**
     * Only the nested object's elements travel; its exit code, exit message and encoding are not
     * sent.
     */
    public void setElement(SReqObj nested) {
        elements.add(nested);
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public void setExitMsg(String exitMsg) {
        this.exitMsg = exitMsg;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExitMsg() {
        return exitMsg;
    }

    public int getArrayLen() {
        return elements.size();
    }

    private Object element(int i) {
        // An out-of-range index gives null plus a reason. A present element of the wrong type
        // makes the typed getters return their default without a reason.
        if (i < 0 || i >= elements.size()) {
            erklaerung = "element " + i + " not present";
            return null;
        }
        return elements.get(i);
    }

    public SReqObj getElement(int i) {
        Object o = element(i);
        return (o instanceof SReqObj) ? (SReqObj) o : null;
    }

    public String getStringElement(int i) {
        Object o = element(i);
        return (o instanceof String) ? (String) o : null;
    }

    public int getIntElement(int i) {
        Object o = element(i);
        // A missing or non-Integer element reads as 0, which callers can tell from a real 0 only
        // by checking getArrayLen.
        return (o instanceof Integer) ? ((Integer) o).intValue() : 0;
    }

    public boolean getBoolElement(int i) {
        Object o = element(i);
        return (o instanceof Boolean) && ((Boolean) o).booleanValue();
    }

    public BITSET getBitSetElement(int i) {
        Object o = element(i);
        return (o instanceof BITSET) ? (BITSET) o : null;
    }

    /** Reason of the last failure, "" if there was none. */
    public String gibErklaerung() {
        return erklaerung;
    }

    /** Writes the whole frame at once and flushes; false on an I/O error. */
    public boolean send(DataOutputStream out) {
        try {
            // The body is built in memory first because its byte count must precede it. For
            // example, exit code 0, message "" and no elements make a 12-byte body (4 + 4 + 4) and
            // a 16-byte frame that starts with the int 12.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(body);
            d.writeInt(exitCode);
            writeString(d, exitMsg);
            writeArray(d);
            d.flush();
            ByteArrayOutputStream frame = new ByteArrayOutputStream(body.size() + 4);
            new DataOutputStream(frame).writeInt(body.size());
            body.writeTo(frame);
            // Nothing is written to out before the frame is complete, so an encoding error leaves
            // the stream untouched.
            out.write(frame.toByteArray());
            out.flush();
            erklaerung = "";
            return true;
        } catch (IOException e) {
            erklaerung = "send failed: " + e.getMessage();
            return false;
        }
    }

    /** Reads exactly one frame into this object; false on end of stream or a bad frame. */
    public boolean receive(DataInputStream in) {
        // State is reset first, so after a failed receive the object is empty apart from the
        // reason.
        elements = new ArrayList<Object>();
        exitCode = 0;
        exitMsg = "";
        try {
            int len = in.readInt();
            // A zero length is read as the peer closing. Negative lengths, or ones above MAX_FRAME
            // (64 MiB, 67108864 bytes), fail before any allocation.
            if (len <= 0 || len > MAX_FRAME) {
                erklaerung = (len == 0) ? "connection closed by server" : "bad frame length " + len;
                return false;
            }
            byte[] frame = new byte[len];
            // Blocks until the whole frame has arrived; a stream that ends early raises
            // EOFException.
            in.readFully(frame);
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(frame));
            exitCode = d.readInt();
            exitMsg = readString(d);
            // Bytes left in the frame after the element list are ignored.
            readArray(d);
            erklaerung = "";
            return true;
        } catch (EOFException e) {
            erklaerung = "connection closed by server";
        } catch (IOException | RuntimeException e) {
            // Runtime errors while decoding a corrupted frame also end in false rather than
            // escaping.
            erklaerung = "receive failed: " + e;
        }
        return false;
    }

    private void writeString(DataOutputStream d, String s) throws IOException {
        if (s == null) {
            d.writeInt(-1);
            return;
        }
        // The length prefix counts bytes in the encoding, not characters. An unknown encoding name
        // throws UnsupportedEncodingException, an IOException, so send returns false.
        byte[] b = s.getBytes(encoding);
        d.writeInt(b.length);
        d.write(b);
    }

    private String readString(DataInputStream d) throws IOException {
        int len = d.readInt();
        if (len < 0) {
            return null;
        }
        byte[] b = new byte[len];
        d.readFully(b);
        return new String(b, encoding);
    }

    private void writeArray(DataOutputStream d) throws IOException {
        d.writeInt(elements.size());
        for (Object o : elements) {
            if (o instanceof Integer) {
                d.writeByte(TAG_INT);
                d.writeInt((Integer) o);
            } else if (o instanceof Boolean) {
                d.writeByte(TAG_BOOL);
                d.writeBoolean((Boolean) o);
            } else if (o instanceof String) {
                d.writeByte(TAG_STRING);
                writeString(d, (String) o);
            } else if (o instanceof SReqObj) {
                d.writeByte(TAG_ARRAY);
                ((SReqObj) o).writeArray(d);
            } else if (o instanceof BITSET) {
                d.writeByte(TAG_BITSET);
                d.writeInt(((BITSET) o).toInt());
            } else {
                // Any other object, including a null element taken over from receive, is written
                // as tag 0 and read back as null.
                d.writeByte(TAG_NULL);
            }
        }
    }

    private void readArray(DataInputStream d) throws IOException {
        int count = d.readInt();
        // A negative count means a corrupt frame. A count too large for the remaining bytes ends
        // in EOFException while reading.
        if (count < 0) {
            throw new IOException("bad element count " + count);
        }
        for (int i = 0; i < count; i++) {
            int tag = d.readUnsignedByte();
            switch (tag) {
            case TAG_NULL:
                elements.add(null);
                break;
            case TAG_INT:
                elements.add(Integer.valueOf(d.readInt()));
                break;
            case TAG_BOOL:
                elements.add(Boolean.valueOf(d.readBoolean()));
                break;
            case TAG_STRING:
                elements.add(readString(d));
                break;
            case TAG_ARRAY:
                // Nested lists inherit this object's encoding and fill their own fresh element
                // list.
                SReqObj nested = new SReqObj(encoding);
                nested.readArray(d);
                elements.add(nested);
                break;
            case TAG_BITSET:
                elements.add(BITSET.fromInt(d.readInt()));
                break;
            default:
                // An unknown tag stops decoding, because the length of its payload cannot be
                // known.
                throw new IOException("unknown element tag " + tag);
            }
        }
    }

    /** Debug form, e.g. exit=0 "" ["GET_TOPICLIST", 1, true, "anna", 0]. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("exit=").append(exitCode).append(" \"").append(exitMsg).append("\" ");
        appendElements(sb);
        return sb.toString();
    }

    private void appendElements(StringBuilder sb) {
        sb.append('[');
        for (int i = 0; i < elements.size(); i++) {
            Object o = elements.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            // Nested lists print as bracketed lists without exit code or message, strings appear
            // in quotes, and BITSET values use BitSet's {..} form.
            if (o instanceof SReqObj) {
                ((SReqObj) o).appendElements(sb);
            } else if (o instanceof String) {
                sb.append('"').append(o).append('"');
            } else {
                sb.append(o);
            }
        }
        sb.append(']');
    }
}
