/**
 * The game's text: bytes ended by a 0 in {@link #data}. Every change makes a new array that is
 * one byte longer than the text, so the terminator is always there.
 */
public final class TextBuffer {
    public byte[] data;

    public TextBuffer() {
        data = new byte[1];
    }

    public TextBuffer(TextBuffer source) {
        // Only the bytes before the source's terminator are copied, so the copy is exactly the
        // text's length plus one.
        this(source, 0, GameState.cStringLength(source.data));
    }

    // The count bytes of source that start at from.
    public TextBuffer(TextBuffer source, int from, int count) {
        // The extra last byte is left 0 by Java's array init and is the terminator; from + count
        // must stay inside source.data.
        data = new byte[count + 1];
        System.arraycopy(source.data, from, data, 0, count);
    }

    // The decimal text of value, with a '-' in front when negative.
    public TextBuffer(int value) {
        // -42 gives '-', '4', '2' and then 0.
        data = (Integer.toString(value) + "\0").getBytes();
    }

    public static TextBuffer fromByte(byte b) {
        TextBuffer text = new TextBuffer();
        text.data = new byte[] { b, 0 };
        return text;
    }

    public void set(TextBuffer source) {
        data = new TextBuffer(source).data;
    }

    // Takes the text of bytes up to its terminator.
    public TextBuffer load(byte[] bytes) {
        // The text is emptied first, so load replaces rather than appends.
        data = new byte[1];
        return append(bytes);
    }

    public TextBuffer appendBytes(byte[] bytes, int from, int count) {
        int n = GameState.cStringLength(data);
        // One byte more than both texts, left 0 as the terminator; a 0 inside the added bytes ends
        // the text there.
        byte[] joined = new byte[n + count + 1];
        System.arraycopy(data, 0, joined, 0, n);
        System.arraycopy(bytes, from, joined, n, count);
        data = joined;
        return this;
    }

    // Adds the text of bytes, up to its terminator, at the end.
    public TextBuffer append(byte[] bytes) {
        return appendBytes(bytes, 0, GameState.cStringLength(bytes));
    }

    public TextBuffer append(TextBuffer text) {
        return append(text.data);
    }

    // A new text: this one followed by the text of bytes; this one is left as it is.
    public TextBuffer concat(byte[] bytes) {
        return new TextBuffer(this).append(bytes);
    }

    public void insert(int at, byte b) {
        // at must be 0..length: inserting 'x' at 1 in "ab" gives "axb" in a 4-byte array.
        int n = GameState.cStringLength(data);
        byte[] joined = new byte[n + 2];
        System.arraycopy(data, 0, joined, 0, at);
        joined[at] = b;
        System.arraycopy(data, at, joined, at + 1, n - at);
        data = joined;
    }

    public void delete(int at, int count) {
        // at + count must not pass the length, or arraycopy throws: delete(1, 2) on "abcd" leaves
        // "ad".
        int n = GameState.cStringLength(data);
        byte[] rest = new byte[n - count + 1];
        System.arraycopy(data, 0, rest, 0, at);
        System.arraycopy(data, at + count, rest, at, n - at - count);
        data = rest;
    }

    public boolean matches(TextBuffer other) {
        // Only the bytes up to each terminator count; anything after it is ignored.
        int n = GameState.cStringLength(data);
        if (n != GameState.cStringLength(other.data)) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }
}
