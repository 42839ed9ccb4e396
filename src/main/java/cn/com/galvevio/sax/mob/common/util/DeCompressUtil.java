/*
 * Extracts a zip archive to disk, streaming each entry through a 4 KB buffer and creating
 * directories as needed. Entry names are decoded with the given charset. The archive stream and
 * each output file are closed even when a read or write fails.
 */
package cn.com.galvevio.sax.mob.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DeCompressUtil {

    /**
     * 把zip包的每一项（包括目录）解压到 destDir 下
     *
     * @param charsetName 条目名的编码，null 时为 UTF-8
     */
    public static void zipFileRead(String zipFile, String destDir, String charsetName) throws IOException {
        // Charset.forName throws for an unknown or unsupported name, before the archive is opened.
        Charset charset = charsetName == null ? StandardCharsets.UTF_8 : Charset.forName(charsetName);
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile), charset);
        try {
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // This is needed because an archive need not contain separate directory entries
                // for a file's parent folders.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so the outer loop then moves on to the next entry.
                    while ((count = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
