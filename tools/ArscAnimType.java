/*
 * Rewrites an .ap_ zip in place by copying each entry to a temp file, patching only resources.arsc
 * in memory, then moving the temp file over the input. swapTypes walks the table's top-level
 * chunks and hands each package chunk to swapInPackage. swapInPackage swaps two name offsets and
 * then relabels the chunk ids.
 */
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Build step: Debian's aapt always gives type id 1 to attr, but R.java has anim at 0x7f01. The anims
 * are pinned at type 12 (public.xml), and this swaps types 1 and 12 in the .ap_'s resources.arsc:
 * the two names in the package's type-string pool and the id of every typeSpec and type chunk.
 */
public class ArscAnimType {
    static final int ATTR = 1, ANIM = 12;

    public static void main(String[] args) throws Exception {
        Path apk = Path.of(args[0]);
        // The temp file is created beside the input, so the final move stays within one directory.
        Path out = Files.createTempFile(apk.getParent(), "app", ".ap_");
        try (ZipFile in = new ZipFile(apk.toFile());
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out.toFile()))) {
            for (ZipEntry e : Collections.list(in.entries())) {
                byte[] data = in.getInputStream(e).readAllBytes();
                // The buffer wraps data itself, so the swap changes the bytes written below.
                if (e.getName().equals("resources.arsc")) swapTypes(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                ZipEntry copy = new ZipEntry(e.getName());
                copy.setMethod(e.getMethod());
                // ZipOutputStream needs size and CRC before a STORED entry is written, so they are
                // computed from the bytes here.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                zip.putNextEntry(copy);
                zip.write(data);
                zip.closeEntry();
            }
        }
        Files.move(out, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapTypes(ByteBuffer b) {
        // The header size at offset 2 places the walk at the first chunk after the table header.
        int chunk = b.getShort(2) & 0xffff;
        while (chunk < b.limit()) {
            if (b.getShort(chunk) == 0x0200) swapInPackage(b, chunk);
            // Each chunk's total size sits at offset 4.
            chunk += b.getInt(chunk + 4);
        }
    }

    static void swapInPackage(ByteBuffer b, int pkg) {
        // Offset 268 in the package header holds the type-string pool's offset from the package
        // start.
        int pool = pkg + b.getInt(pkg + 268);
        int offsets = pool + (b.getShort(pool + 2) & 0xffff);
        // Type ids are 1-based, so id 12's name offset is entry 11 of the array after the pool
        // header. Swapping the offsets swaps the names without moving any string data.
        int first = b.getInt(offsets + 4 * (ATTR - 1));
        b.putInt(offsets + 4 * (ATTR - 1), b.getInt(offsets + 4 * (ANIM - 1)));
        b.putInt(offsets + 4 * (ANIM - 1), first);
        int end = pkg + b.getInt(pkg + 4);
        for (int chunk = pkg + (b.getShort(pkg + 2) & 0xffff); chunk < end; chunk += b.getInt(chunk + 4)) {
            int type = b.getShort(chunk) & 0xffff;
            if (type == 0x0201 || type == 0x0202) {
                // The id byte sits at offset 8 in typeSpec (0x0202) and type (0x0201) chunks. A
                // chunk with id 1 becomes 12, and one with id 12 becomes 1.
                int id = b.get(chunk + 8);
                if (id == ATTR) b.put(chunk + 8, (byte) ANIM);
                else if (id == ANIM) b.put(chunk + 8, (byte) ATTR);
            }
        }
    }
}
