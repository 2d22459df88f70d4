package uap.pub.fs.docCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import fendetor.pub.fs.client.FileStorageClient;
import fendetor.pub.fs.domain.basic.FileHeader;
import uap.pub.fs.domain.ext.DocumentFileExt;

/**
 * 附件功能工具类
 *
 */
public class DocumentCenter {

    /**
     * 上传文件
     * @param pk_category 文件种类ID
     * @param filename 文件名称
     * @param description 文件说明
     * @param subject 文件主题
     * @param keyword 关键词
     * @param pk_billtype 单据类型
     * @param pk_billitem 单据ID
     * @param filepath 所在目录
     * @param localfilename 文件名称
     * @return 对应的文件存储路径
     * @throws Exception 异常
     */

    public static String createFile(String pk_category, String filename, String description, String subject,
                                    String keyword, String pk_billtype, String pk_billitem,
                                    String filepath, String localfilename) throws Exception {

        // Delegates with system ID "0" and an empty custom-field map, so no def1 to def5 values
        // are set on the upload.
        return createFile(pk_category, filename, description, subject, keyword, pk_billtype, pk_billitem,
                filepath, localfilename, "0", new HashMap<>());

    }

    /**
     * 上传文件
     * @param pk_category 文件种类ID
     * @param filename 文件名称
     * @param description 文件说明
     * @param subject 文件主题
     * @param keyword 关键词
     * @param pk_billtype 单据类型
     * @param pk_billitem 单据ID
     * @param filepath 所在目录
     * @param localfilename 文件名称
     * @param sysid 系统ID
     * @param defs 自定义项
     * @return 对应的文件存储路径
     * @throws Exception 异常
     */

    public static String createFile(String pk_category, String filename, String description, String subject,
                                    String keyword, String pk_billtype, String pk_billitem,
                                    String filepath, String localfilename, String sysid, Map<String, String> defs) throws Exception {

        DocumentFileExt docCenterExt = new DocumentFileExt();
        docCenterExt.setPk_category(pk_category);
        docCenterExt.setDescription(description);
        docCenterExt.setKeyword(keyword);
        docCenterExt.setPk_billitem(pk_billitem);
        docCenterExt.setPk_billtype(pk_billtype);
        docCenterExt.setSubject(subject);
        docCenterExt.setSysid(sysid);
        // Only the keys "def1" to "def5" are read, and any other keys are ignored. A key that is
        // absent sets that field to null. A null or empty map leaves all five fields untouched.
        if (defs != null && !defs.isEmpty()) {
            docCenterExt.setDef1(defs.get("def1"));
            docCenterExt.setDef2(defs.get("def2"));
            docCenterExt.setDef3(defs.get("def3"));
            docCenterExt.setDef4(defs.get("def4"));
            docCenterExt.setDef5(defs.get("def5"));
        }
        // getFile creates an empty file when none exists at this path, so a wrong path uploads
        // zero bytes instead of failing.
        File docFile = getFile(filepath, localfilename);
        try (InputStream in = new FileInputStream(docFile)) {
            FileHeader fileHeader = FileStorageClient.getInstance().uploadFile(filename,
                    in, false, docCenterExt);
            // The returned storage path is the handle the other methods here take as pk_file.
            return fileHeader.getPath(); // 返回文件路径
        }
    }


    /**
     * 上传文件
     * @param pk_category 文件种类ID
     * @param filename 文件名称
     * @param description 文件说明
     * @param subject 文件主题
     * @param keyword 关键词
     * @param pk_billtype 单据类型
     * @param pk_billitem 单据ID
     * @param filepath 所在目录
     * @param input 输入流
     * @return 对应的文件存储路径
     * @throws Exception 异常
     */

    public static String createFile(String pk_category, String filename, String description, String subject,
                                    String keyword, String pk_billtype, String pk_billitem,
                                    String filepath, InputStream input) throws Exception {

        // Same defaults as the local-file variant: system ID "0" and no custom fields.
        return createFile(pk_category, filename, description, subject, keyword, pk_billtype, pk_billitem,
                filepath, input, "0", new HashMap<>());

    }


    /**
     * 上传文件
     * @param pk_category 文件种类ID
     * @param filename 文件名称
     * @param description 文件说明
     * @param subject 文件主题
     * @param keyword 关键词
     * @param pk_billtype 单据类型
     * @param pk_billitem 单据ID
     * @param filepath 所在目录
     * @param input 输入流
     * @param sysid 系统ID
     * @param defs 自定义项
     * @return 对应的文件存储路径
     * @throws Exception 异常
     */

    public static String createFile(String pk_category, String filename, String description, String subject,
                                    String keyword, String pk_billtype, String pk_billitem,
                                    String filepath, InputStream input, String sysid, Map<String, String> defs) throws Exception {
        DocumentFileExt docCenterExt = new DocumentFileExt();
        docCenterExt.setPk_category(pk_category);
        docCenterExt.setDescription(description);
        docCenterExt.setKeyword(keyword);
        docCenterExt.setPk_billitem(pk_billitem);
        docCenterExt.setPk_billtype(pk_billtype);
        docCenterExt.setSubject(subject);
        docCenterExt.setSysid(sysid);
        // Same rule as the local-file variant: only def1 to def5 are copied, and only from a
        // non-empty map.
        if (defs != null && !defs.isEmpty()) {
            docCenterExt.setDef1(defs.get("def1"));
            docCenterExt.setDef2(defs.get("def2"));
            docCenterExt.setDef3(defs.get("def3"));
            docCenterExt.setDef4(defs.get("def4"));
            docCenterExt.setDef5(defs.get("def5"));
        }
        FileHeader fileHeader = FileStorageClient.getInstance().uploadFile(filename,
                input, false, docCenterExt);
        return fileHeader.getPath(); // 返回文件路径
    }


    /**
     * 上传文件
     * @param sysid 系统ID
     * @param pk_file 文件存储路径
     * @param filepath 所在目录
     * @param fileName 文件名称
     * @throws Exception 异常
     */

    public static void uploadFile(String pk_file, String filepath, String fileName, String sysid) throws Exception {
        // A missing local file is created empty, so the new version may be zero bytes long.
        File docFile = getFile(filepath, fileName);
        try (InputStream in = new FileInputStream(docFile)) {
            // Stores the content as a new version of the existing pk_file rather than creating a new
            // storage entry.
            FileStorageClient.getInstance().uploadNewVersionFile(null, pk_file, in);
        }
    }


    /**
     * 上传文件
     * @param pk_file 文件存储路径
     * @param filepath 所在目录
     * @param fileName 文件名称
     * @throws Exception 异常
     */

    public static void uploadFile(String pk_file, String filepath, String fileName) throws Exception {
        // Uses the default system ID "0".
        uploadFile(pk_file, filepath, fileName, "0");
    }



    /**
     * 上传文件
     * @param pk_file 文件存储路径
     * @param filepath 所在目录
     * @param filename 文件名称
     * @param input 输入流
     * @throws Exception 异常
     */
    public static void uploadFile(String pk_file,String filepath,String filename,InputStream input)
            throws Exception{
        // Uses the default system ID "0".
        uploadFile(pk_file, filepath, filename, input, "0");
    }


    /**
     * 上传文件
     * @param pk_file 文件存储路径
     * @param filepath 所在目录
     * @param filename 文件名称
     * @param input 输入流
     * @param sysid 系统ID
     * @throws Exception 异常
     */

    public static void uploadFile(String pk_file, String filepath, String filename, InputStream input, String sysid)
            throws Exception {
        FileStorageClient.getInstance().uploadNewVersionFile(null, pk_file, input);
    }


    /**
     * 直接打开指定文件
     * @param sysid 系统ID
     * @param pk_file 文件存储路径
     * @throws Exception 异常
     */
    public static void openFileDirectly(String sysid, String pk_file) throws Exception {
        //NO NEED TO DO ANYTHING
    }



    /**
     * 直接打开指定文件
     * @param pk_file 文件存储路径
     * @throws Exception 异常
     */

    public static void openFileDirectly(String pk_file) throws Exception {
        // Uses the default system ID "0".
        openFileDirectly("0", pk_file);
    }


    /**
     * 生成指定文件到本地
     * @param sysid 系统ID
     * @param pk_file 文件存储路径
     * @param filepath 生成目录
     * @param fileName 生成文件名称
     * @throws Exception 异常
     */
    public static void downloadByFilePK(String sysid, String pk_file, String filepath, String fileName) throws Exception {
        // The target file and any missing parent directories are created before the download
        // starts.
        File docFile = getFile(filepath, fileName);

        try (OutputStream output = new FileOutputStream(docFile)) {

            FileStorageClient.getInstance().downloadByFilePath(pk_file, output);
        }
    }

    /**
     * 生成指定文件到本地
     * @param pk_file 文件存储路径
     * @param filepath 生成目录
     * @param fileName 生成文件名称
     * @throws Exception 异常
     */

    public static void downloadByFilePK(String pk_file, String filepath, String fileName) throws Exception {
        // Uses the default system ID "0".
        downloadByFilePK("0", pk_file, filepath, fileName);
    }

    /**
     * 生成指定文件到本地
     * @param sysid 系统ID
     * @param pk_file 文件存储路径
     * @param output 输出流
     * @throws Exception 异常
     */
    public static void downloadByFilePK(String sysid, String pk_file, OutputStream output) throws Exception {

        FileStorageClient.getInstance().downloadByFilePath(pk_file, output);
    }

    /**
     * 生成指定文件到本地
     * @param pk_file 文件存储路径
     * @param output 输出流
     * @throws Exception 异常
     */

    public static void downloadByFilePK(String pk_file, OutputStream output) throws Exception {
        // Uses the default system ID "0".
        downloadByFilePK("0", pk_file, output);
    }

    /**
     * 生成指定文件到本地
     * @param sysid 系统id
     * @param pk_file 文件存储路径
     * @param output 输出流
     * @param begin 起始读取位置
     * @throws Exception 异常
     */

    public static void downloadByFilePK(String sysid, String pk_file, OutputStream output, long begin)
            throws Exception {
        // Starts writing the content at byte offset begin.
        FileStorageClient.getInstance().downloadByFilePath(pk_file, output, begin, 0L);
    }


    /**
     * 批量下载文件
     * @param pk_files 文件存储地址
     * @param filepath 下载目录
     * @throws Exception 异常
     */

    public static void downloadByFilePKs(String[] pk_files, String filepath) throws Exception {
        String fileName = null;
        FileStorageClient fsClient = FileStorageClient.getInstance();

        // Files are downloaded one at a time. If one download throws, the loop stops, and the
        // files already written stay on disk.
        for (String filePath : pk_files) {

            // The local name comes from the stored file's metadata, not from the caller, so it
            // must be validated before use.
            fileName = fsClient.getFileName(filePath);

            // This check must run before getFile, because getFile creates directories and an empty
            // file at whatever path the name resolves to.
            checkInsideDirectory(filepath, fileName);

            try (OutputStream output = new FileOutputStream(getFile(filepath, fileName))) {

                fsClient.downloadByFilePath(filePath, output);
            }
        }
    }


    /**
     * 覆盖文件
     * @param sysid 系统ID
     * @param pk_file 文件存储路径
     * @param filepath 覆盖目录
     * @param fileName 覆盖名称
     * @throws Exception 异常
     */

    public static void overrideByFilePK(String sysid, String pk_file, String filepath, String fileName)
            throws Exception {
        File docFile = getFile(filepath, fileName);

        try (InputStream in = new FileInputStream(docFile)) {

            // Replaces the content stored under pk_file in place, unlike uploadFile, which adds a new
            // version.
            FileStorageClient.getInstance().updateFile(pk_file, in);
        }
    }


    /**
     * 删除文件
     * @param sysid 系统id
     * @param pk_file 文件存储地址
     * @throws Exception 异常
     */

    public static void deleteFile(String sysid, String pk_file) throws Exception {
        FileStorageClient.getInstance().deleteFile(pk_file);
    }

    /**
     * 删除文件
     * @param pk_files 文件存储地址
     * @throws Exception 异常
     */
    public static void deleteFileArray(String[] pk_files) throws Exception {
        FileStorageClient fsClient = FileStorageClient.getInstance();
        // Deletes in array order. The first failure aborts the rest, and earlier deletions remain
        // done.
        for (String pk_file : pk_files) {
            fsClient.deleteFile(pk_file);
        }
    }


    /**
     * 校验文件名称解析后位于指定目录之内
     * @param path 目录
     * @param fileName 文件名称
     * @throws IOException 文件名称指向目录之外
     */
    private static void checkInsideDirectory(String path, String fileName) throws IOException {
        // Resolving the empty child name gives the directory itself in canonical form, with "."
        // and ".." segments and symbolic links resolved.
        File baseDir = new File(path, "").getCanonicalFile();
        File target = new File(path, fileName).getCanonicalFile();
        // Path.startsWith compares whole name elements, so "/a/bc" is not treated as inside
        // "/a/b". A name equal to the directory, such as "" or ".", is rejected as well as any
        // name that escapes through "..".
        if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
            throw new IOException("文件名称无效: " + fileName);
        }
    }


    /**
     * 获取指定目录文件
     * @param path 目录
     * @param fileName 文件名称
     * @return 获取到的文件
     * @throws IOException 异常
     */
    public static File getFile(String path, String fileName) throws IOException {
        File dirFile = new File(path, fileName);
        // An existing regular file is returned as is, and its content is kept until a caller
        // overwrites it.
        if (dirFile.exists() && dirFile.isFile()) {
            return dirFile;
        }
        // Creates the whole missing directory chain, so a new directory tree can appear under
        // path.
        if (!dirFile.getParentFile().exists())
            dirFile.getParentFile().mkdirs();

        // Leaves an empty file on disk, so callers that read from it get zero bytes.
        dirFile.createNewFile();

        return dirFile;
    }
}
