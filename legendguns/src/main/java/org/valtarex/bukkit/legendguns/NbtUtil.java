/*
 * Reflective helpers for native tag compounds, plus file, byte and string utilities. The tag
 * methods share a path: take the root compound from an NbtTag, use a new empty compound when there
 * is none, confirm with hasTag that the tag's path resolves, reach the target compound with
 * resolve, then run an NbtOperation, and for writes hand the root back through setTag. Reflection
 * failures print a stack trace and yield null instead of throwing.
 */
package org.valtarex.bukkit.legendguns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

@SuppressWarnings("all")
public class NbtUtil {
    public static Object getTag(final Object itemStack) {
        final Class<? extends Object> clazz = itemStack.getClass();
        try {
            final Method method = clazz.getMethod("getTag");
            return method.invoke(itemStack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Object getCompound(final Object nbtTag, final String key) {
        final Class<? extends Object> clazz = nbtTag.getClass();
        try {
            final Method method = clazz.getMethod("getCompound", String.class);
            return method.invoke(nbtTag, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A tree with no root compound is tested against a new empty compound, so a root tag counts as
     * present even then.
     */
    public static Boolean hasTag(final NbtTag tag) {
        Object nbtTag = tag.getTag();
        if (nbtTag == null) {
            nbtTag = NmsConstructor.NMS_NBTTAGCOMPOUND.getInstance();
        }
        return resolve(nbtTag, tag) != null;
    }

    // Walks down from the root compound along the tag's parent chain.
    private static Object resolve(Object rootTag, final NbtTag path) {
        // Names are stacked from the innermost tag outward, leaving out the root's own name; for a
        // tag c below b below the root, popping calls getCompound(root, b) and then
        // getCompound(result, c).
        final Stack<String> names = new Stack<>();
        for (NbtTag tag = path; tag.parent != null; tag = tag.parent) {
            names.add(tag.name);
        }
        while (!names.isEmpty()) {
            rootTag = getCompound(rootTag, names.pop());
            if (rootTag == null) {
                return null;
            }
        }
        return rootTag;
    }

    public static String getString(final NbtTag tag, final String key) {
        Object nbtTag = tag.getTag();
        if (nbtTag == null) {
            nbtTag = NmsConstructor.NMS_NBTTAGCOMPOUND.getInstance();
        }
        if (!hasTag(tag)) {
            return null;
        }
        final Object compound = resolve(nbtTag, tag);
        try {
            final Method method = compound.getClass().getMethod("get", String.class);
            // If the key is absent, invoke returns null and toString throws, which is caught, so
            // the result is null after a printed stack trace.
            return method.invoke(compound, key).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Set getKeys(final NbtTag tag) {
        Object nbtTag = tag.getTag();
        if (nbtTag == null) {
            nbtTag = NmsConstructor.NMS_NBTTAGCOMPOUND.getInstance();
        }
        if (!hasTag(tag)) {
            return null;
        }
        final Object compound = resolve(nbtTag, tag);
        return (Set) NbtOperation.COMPOUND_GET_KEYS.run(compound);
    }

    public static void setValue(final NbtTag tag, final NbtOperation operation, final String key, final Object value) {
        // A null value removes the key instead of storing anything.
        if (value == null) {
            Object nbtTag = tag.getTag();
            if (nbtTag == null) {
                nbtTag = NmsConstructor.NMS_NBTTAGCOMPOUND.getInstance();
            }
            if (!hasTag(tag)) {
                return;
            }
            final Object compound = resolve(nbtTag, tag);
            NbtOperation.COMPOUND_REMOVE_KEY.run(compound, key);
            // The edited root goes back through setTag, which ItemStackNbt uses to rebuild its
            // item, so editing a root whose item has no tag yet stores the new compound.
            tag.setTag(nbtTag);
            return;
        }
        Object nbtTag = tag.getTag();
        if (nbtTag == null) {
            nbtTag = NmsConstructor.NMS_NBTTAGCOMPOUND.getInstance();
        }
        if (!hasTag(tag)) {
            return;
        }
        final Object compound = resolve(nbtTag, tag);
        operation.run(compound, key, value);
        tag.setTag(nbtTag);
    }

    public static Object getValue(final NbtTag tag, final NbtOperation operation, final String key) {
        // Unlike the other readers, a missing root compound gives null here rather than an empty
        // compound.
        final Object nbtTag = tag.getTag();
        if (nbtTag == null) {
            return null;
        }
        if (!hasTag(tag)) {
            return null;
        }
        final Object compound = resolve(nbtTag, tag);
        return operation.run(compound, key);
    }

    public final MinecraftVersion root;
    public final String key;

    public NbtUtil(final MinecraftVersion root, final String key) {
        this.root = root;
        this.key = key;
    }

    /**
     * Keys longer than 255 characters are cut to 255 with the last three replaced by dots, so a
     * 300-character key becomes 252 characters plus three dots. Control characters, characters in
     * no Unicode block and the Specials block become question marks.
     */
    public static String sanitize(final String key) {
        char[] array = key.toCharArray();
        char[] shortKey = (array.length > 255) ? Arrays.copyOf(array, 255) : array;
        if (array.length > 255) {
            for (int i = 252; i < 255; ++i) {
                shortKey[i] = '.';
            }
        }
        final StringBuilder sb = new StringBuilder();
        for (final char chr : shortKey) {
            if ((!Character.isISOControl(chr)) && Character.UnicodeBlock.of(chr) != null && Character.UnicodeBlock.of(chr) != Character.UnicodeBlock.SPECIALS) {
                sb.append(chr);
            } else {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    /**
     * Reads size bytes little-endian, the first byte lowest; bytes 0x34, 0x12 with size 2 give
     * 0x1234. Each byte is masked to 0..255 so sign bits do not spread.
     */
    public static long readLong(final byte[] buffer, final int offset, final int size) {
        long value = 0L;
        if (size > 8) {
            throw new IllegalArgumentException("can't read more than eight bytes into a long value");
        }
        for (int i = 0; i < size; ++i) {
            value |= (buffer[offset + i] & 0xFFL) << 8 * i;
        }
        return value;
    }

    /**
     * Inverse of readLong: writes the low byte first, so 0x1234 with length 2 gives 0x34, 0x12;
     * bytes past length are untouched.
     */
    public static void writeLong(final byte[] buffer, final long value, final int offset, final int length) {
        long remainingValue = value;
        for (int i = 0; i < length; ++i) {
            buffer[offset + i] = (byte) (remainingValue & 0xFF);
            remainingValue >>= 8;
        }
    }

    /**
     * Keys drop the extension and prefix the lowercased folder path below parent, joined by dots:
     * parent/Guns/Rifles/ak.yml with extension .yml gives guns.rifles.ak, and files directly in
     * parent get no prefix. When two files give the same key, the one visited later wins; the
     * returned map cannot be modified.
     */
    public static Map findFiles(final File parent, final String startAt, final String extName) {
        if (parent == null) {
            throw new IllegalArgumentException();
        }
        final Map ret = new HashMap();
        final Deque<Object[]> deque = new ArrayDeque<>();
        // Each entry pairs a folder with its dotted prefix, null for parent itself; push and poll
        // both use the front, so folders are handled last-in first-out.
        deque.add(new Object[]{parent, null});
        while (deque.size() > 0) {
            final Object[] next = deque.poll();
            for (final File sub : ((File) next[0]).listFiles()) {
                if (sub.isFile() && sub.getName().endsWith(extName)) {
                    String name = sub.getName().substring(0, sub.getName().length() - extName.length());
                    if (next[1] != null) {
                        name = String.format("%s.%s", next[1], name);
                    }
                    ret.put(name, sub);
                } else {
                    if (!sub.isDirectory()) {
                        continue;
                    }
                    deque.push(new Object[]{sub, (next[1] != null) ? String.format("%s.%s", next[1], sub.getName().toLowerCase()) : sub.getName().toLowerCase()});
                }
            }
        }
        return Collections.unmodifiableMap(ret);
    }

    /**
     * Extracts archive into outDir, creating outDir and the folders of its entries if needed. A
     * missing archive does nothing. Paths that already exist are skipped unless overwrite is set.
     */
    public static void extract(final File archive, final File outDir, final boolean overwrite) throws IOException {
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        if (!archive.exists()) {
            return;
        }
        final InputStream fis = new FileInputStream(archive);
        final ZipArchiveInputStream zis = new ZipArchiveInputStream(fis);
        final String basePath = outDir.getCanonicalPath();
        final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        try {
            ArchiveEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                final String fileName = entry.getName();
                final String filePath = outDir.getAbsolutePath() + File.separator + fileName;
                FileOutputStream fos = null;
                try {
                    final File file = new File(filePath);
                    final String canonicalPath = file.getCanonicalPath();
                    // Entries whose resolved path falls outside outDir are skipped, for example a
                    // name beginning with ../.
                    if (!canonicalPath.equals(basePath) && !canonicalPath.startsWith(basePrefix)) {
                        continue;
                    }
                    if (file.exists() && !overwrite) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        file.getParentFile().mkdirs();
                        fos = new FileOutputStream(file);
                        final byte[] buffer = new byte[2048];
                        int len;
                        // The archive stream returns only the current entry's data, reaching -1
                        // when that entry ends.
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                } catch (IOException ex) {
                    // Any I/O failure while writing an entry is wrapped and ends the whole
                    // extraction; the output stream is still closed.
                    throw new IOException(ex);
                } finally {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                }
            }
        } finally {
            // Errors while closing are swallowed so they don't replace an exception from the loop.
            try {
                zis.close();
                fis.close();
            } catch (IOException ex2) {
            }
        }
    }
}
