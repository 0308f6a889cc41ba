/*
 * Keeps a per-installation identifier in a small text file: genInstallUUID reads the file's first
 * kept line and, when none is found, writes a random UUID and reads it back. readFile and
 * write_data map the same relative path in the same way: to the external storage root when it is
 * mounted, otherwise to the app's private files directory. A value written by one is therefore
 * found by the other as long as the storage state does not change between calls. All methods are
 * synchronized on the instance, so the write-then-reread in genInstallUUID does not interleave
 * with other calls on the same object.
 */
package com.velnonor.cbt.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class Installation {
    /**
     * Last identifier read. It is replaced only when a read yields at least one line, so once set
     * it is returned by later calls even if the file has since vanished or become empty.
     */
    private String sID = null;

    /**
     * Must start with "/": the external branch appends it directly to the storage root, and the
     * private branch drops the first character before flattening the rest into a file name.
     */
    private final String srdz_uuid_path = "/srdz/data/srdz_uuid_data.uuid";

    public synchronized String genInstallUUID(Context context) {
        try {
            List<String> file_line_list = readFile(context, srdz_uuid_path);
            // Only the first kept line counts; any further lines in the file are ignored.
            if (file_line_list != null && file_line_list.size() >= 1) sID = file_line_list.get(0);
            // null: the file is there but could not be read, so it is not replaced
            if (StrUtil.isEmpty(sID) && file_line_list != null) {
                // An empty list means the file was absent or held no usable line, so a new UUID is
                // stored and then read back, making the returned value the trimmed text later
                // reads will see.
                writeInstallationFile(srdz_uuid_path, context);
                file_line_list = readFile(context, srdz_uuid_path);
                if (file_line_list != null && file_line_list.size() >= 1) sID = file_line_list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sID;
    }

    public synchronized String readInstallationFile(File installation) throws IOException {
        String ret_str = "";
        try {
            // Reads the whole file in one go into a buffer sized by its length cast to int,
            // decoded with the platform default charset. Any failure is printed and yields an
            // empty string rather than an exception.
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            ret_str = new String(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret_str;
    }

    public synchronized List<String> readFile(Context context, String filePath) {
        // The result holds trimmed lines that are neither blank nor start with "//". It is empty
        // when the file does not exist and null when resolving or reading throws, a difference
        // genInstallUUID relies on.
        List<String> returnVal = new ArrayList<String>();
        try {
            FileInputStream fis = null;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                String targetFilePath = sdCardDir.getCanonicalPath() + filePath;
                File targetFile = new File(targetFilePath);
                if (!targetFile.exists()) return returnVal;
                fis = new FileInputStream(targetFilePath);
            } else {
                // Flattens the path into one private file name, e.g.
                // "/srdz/data/srdz_uuid_data.uuid" becomes "srdz.data.srdz_uuid_data.uuid",
                // because openFileInput takes a bare name without separators.
                String fileName = filePath.substring(1, filePath.length()).replaceAll("/", ".");
                String appFilePath = context.getFilesDir().getAbsolutePath();
                String targetFilePath = appFilePath + "/" + fileName;
                File targetFile = new File(targetFilePath);
                if (!targetFile.exists()) return returnVal;
                fis = context.openFileInput(fileName);
            }
            if (fis != null) {
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        br.close();
                        break;
                    }
                    line = line.trim();
                    if (StrUtil.isEmpty(line) || line.startsWith("//")) continue;
                    returnVal.add(line.trim());
                }
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            returnVal = null;
        }
        return returnVal;
    }

    /**
     * 创建 SID 的文件
     */
    private synchronized void writeInstallationFile(String installation, Context context) {
        try {
            String uuid_str = UUID.randomUUID().toString();
            // Passing false for append makes write_data delete any existing file first, so the
            // file ends up holding just this UUID.
            write_data(installation, context, uuid_str, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入要读取或者保存的数据
     */
    public synchronized void write_data(String filePath, Context context, String content, boolean is_append) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File targetFile = new File(sdCardDir.getCanonicalPath() + filePath);
                // With is_append false an existing file is deleted so content replaces it; with
                // true the content follows what is already there.
                if (!is_append && targetFile.exists()) targetFile.delete();
                if (!targetFile.exists()) {
                    String tmpStr_path = targetFile.getAbsolutePath();
                    // The parent directory is the text before the last "/". It is created before
                    // createNewFile so that a missing folder chain does not make the create fail.
                    String pre_path = tmpStr_path.substring(0, tmpStr_path.lastIndexOf("/"));
                    File pre_file = new File(pre_path);
                    pre_file.mkdirs();
                    targetFile.createNewFile();
                }
                RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
                // Seeking to the current length writes at the end, which is the start of a fresh
                // file after the delete above. No line break is added on this branch.
                raf.seek(targetFile.length());
                raf.write(content.getBytes());
                raf.close();
            } else {
                String fileName = filePath.substring(1, filePath.length()).replaceAll("/", ".");
                String appFilePath = context.getFilesDir().getAbsolutePath();
                String targetFilePath = appFilePath + "/" + fileName;
                File targetFile = new File(targetFilePath);
                if (!is_append && targetFile.exists()) targetFile.delete();
                if (!targetFile.exists()) {
                    String pre_path = targetFilePath.substring(0, targetFilePath.lastIndexOf("/"));
                    File pre_file = new File(pre_path);
                    pre_file.mkdirs();
                    targetFile.createNewFile();
                }
                // MODE_APPEND is used even when replacing, because the delete above already
                // removed the target. The line separator added by println is dropped again when
                // readFile splits the lines.
                FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
                PrintStream ps = new PrintStream(fos);
                ps.println(content);
                ps.flush();
                ps.close();
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
