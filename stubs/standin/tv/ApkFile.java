/*
 * Part of the TV stand-in (see TvStandin): what the stand-in TV box's package installer reads
 * from an APK it is given - the package name, version and label in its AndroidManifest.xml,
 * either Android's compiled (binary) XML or plain XML text - and a maker of a minimal APK
 * (a zip whose AndroidManifest.xml is plain text) for the stand-in's own app store and for
 * placeholder APKs that other stand-ins serve.
 */
package standin.tv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Reads the package name, version and label from the AndroidManifest.xml entry of a zip. A
 * manifest whose first two bytes are 3 and 0 is parsed as compiled XML, and any other manifest as
 * plain text. Unlike Android's package manager, which needs the compiled manifest and a valid
 * signature, this also accepts the plain-text manifests that make writes and never checks a
 * signature.
 */
public final class ApkFile {

    public final String packageName;
    public final int versionCode;
    public final String versionName;
    /** the application label, or null when the manifest names it by a resource */
    public final String label;

    private ApkFile(String packageName, int versionCode, String versionName, String label) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.label = label;
    }

    /** @return the manifest's facts, or null when the bytes are not an APK with a readable manifest */
    public static ApkFile read(byte[] apk) {
        try {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk));
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if ("AndroidManifest.xml".equals(entry.getName())) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    byte[] manifest = out.toByteArray();
                    return manifest.length > 4 && manifest[0] == 3 && manifest[1] == 0
                            ? readBinary(manifest) : readText(new String(manifest, StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** a zip holding a plain-text AndroidManifest.xml with these facts, and a classes.dex marker */
    public static byte[] make(String packageName, int versionCode, String versionName, String label) {
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\">\n"
                + "  <application android:label=\"" + label + "\"/>\n</manifest>\n";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(("dex\n035\0" + packageName).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ApkFile readText(String xml) {
        String pkg = attribute(xml, "manifest", "package");
        if (pkg == null) {
            return null;
        }
        String code = attribute(xml, "manifest", "android:versionCode");
        return new ApkFile(pkg, code == null ? 0 : Integer.parseInt(code.trim()),
                attribute(xml, "manifest", "android:versionName"), attribute(xml, "application", "android:label"));
    }

    private static String attribute(String xml, String element, String name) {
        Matcher tag = Pattern.compile("<" + element + "\\b[^>]*>", Pattern.DOTALL).matcher(xml);
        if (!tag.find()) {
            return null;
        }
        Matcher value = Pattern.compile("\\s" + Pattern.quote(name) + "\\s*=\\s*\"([^\"]*)\"").matcher(tag.group());
        return value.find() ? value.group(1) : null;
    }

    /** Android's compiled XML: the string pool, then the start tags of manifest and application */
    private static ApkFile readBinary(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        String[] strings = new String[0];
        String pkg = null;
        String versionName = null;
        String label = null;
        int versionCode = 0;
        int at = in.getShort(2) & 0xffff; // past the document header
        while (at + 8 <= data.length) {
            int type = in.getShort(at) & 0xffff;
            int headerSize = in.getShort(at + 2) & 0xffff;
            int size = in.getInt(at + 4);
            if (size <= 0) {
                break;
            }
            if (type == 0x0001) {
                strings = stringPool(in, at, headerSize);
            } else if (type == 0x0102) {
                String element = string(strings, in.getInt(at + 20));
                int attrStart = in.getShort(at + 24) & 0xffff;
                int attrSize = in.getShort(at + 26) & 0xffff;
                int attrCount = in.getShort(at + 28) & 0xffff;
                for (int i = 0; i < attrCount; i++) {
                    int a = at + 16 + attrStart + i * attrSize;
                    String name = string(strings, in.getInt(a + 4));
                    String raw = string(strings, in.getInt(a + 8));
                    int dataType = data[a + 15] & 0xff;
                    int value = in.getInt(a + 16);
                    if ("manifest".equals(element)) {
                        if ("package".equals(name)) {
                            pkg = raw;
                        } else if ("versionCode".equals(name)) {
                            versionCode = dataType == 0x03 && raw != null ? Integer.parseInt(raw) : value;
                        } else if ("versionName".equals(name)) {
                            versionName = raw;
                        }
                    } else if ("application".equals(element) && "label".equals(name)) {
                        label = raw;
                    }
                }
                if ("application".equals(element)) {
                    break;
                }
            }
            at += size;
        }
        return pkg == null ? null : new ApkFile(pkg, versionCode, versionName, label);
    }

    private static String[] stringPool(ByteBuffer in, int chunk, int headerSize) {
        int count = in.getInt(chunk + 8);
        boolean utf8 = (in.getInt(chunk + 16) & 0x100) != 0;
        int stringsStart = chunk + in.getInt(chunk + 20);
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            int at = stringsStart + in.getInt(chunk + headerSize + i * 4);
            if (utf8) {
                at += (in.get(at) & 0x80) != 0 ? 2 : 1; // length in characters
                int length = in.get(at) & 0xff;
                if ((length & 0x80) != 0) {
                    length = ((length & 0x7f) << 8) | (in.get(at + 1) & 0xff);
                    at++;
                }
                at++;
                byte[] bytes = new byte[length];
                for (int b = 0; b < length; b++) {
                    bytes[b] = in.get(at + b);
                }
                strings[i] = new String(bytes, StandardCharsets.UTF_8);
            } else {
                int length = in.getShort(at) & 0xffff;
                if ((length & 0x8000) != 0) {
                    length = ((length & 0x7fff) << 16) | (in.getShort(at + 2) & 0xffff);
                    at += 2;
                }
                at += 2;
                char[] chars = new char[length];
                for (int c = 0; c < length; c++) {
                    chars[c] = in.getChar(at + c * 2);
                }
                strings[i] = new String(chars);
            }
        }
        return strings;
    }

    private static String string(String[] strings, int index) {
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    @Override
    public String toString() {
        return packageName + " " + versionName + " (" + versionCode + ")" + (label != null ? " \"" + label + "\"" : "");
    }
}
